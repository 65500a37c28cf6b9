/*
 * Implements a sliding time window over one input stream: each new tuple first expires the stored
 * tuples that have fallen out of the window, then is stored and forwarded. Stored tuples live in a
 * remote calendar queue created in init, which must run before execute. The queue holds JSON
 * strings keyed by timestamp, and the loop checks only its head to find expired tuples.
 */
package org.renritia.hadas.hybridqp;

import javax.xml.ws.WebServiceFeature;

import org.json.JSONObject;
import org.renritia.hadas.calendarqueue.stubs.CalendarQueue;
import org.renritia.hadas.calendarqueue.stubs.CalendarQueueService;
import org.renritia.hadas.calendarqueue.stubs.CalendarQueues;
import org.renritia.hadas.calendarqueue.stubs.CalendarQueuesService;
import org.renritia.hadas.hybridqp.Log.Log;

public class TimeWindowQEPOp extends QEPOperator {

	/**
	 * Window length in seconds; timestamps are compared in milliseconds, so it is scaled by 1000L
	 * in long arithmetic, which keeps large windows from overflowing int.
	 */
	private int seconds;
	private CalendarQueue calendarQueue;
	
	public TimeWindowQEPOp(int seconds) {
		super(1, 1);
		this.seconds = seconds;
	}

	@Override
	public void init() {
		Log.out.println("init called in TimeWindowQEPOp");
		CalendarQueues calendarQueues = new CalendarQueuesService().getCalendarQueuesPort();
		CalendarQueueService service = new CalendarQueueService();
		calendarQueue = service.getPort(
				calendarQueues.createCalendarQueue(getId() + "_calendar_queue_id"),
				CalendarQueue.class, new WebServiceFeature[0]);
	}

	@Override
	public void execute() {
		
		JSONObject inTuple = getUnaryInputQueue().poll();
		
		if(inTuple != null) {
			
			String oldTupleStr = null;
			
			if(!calendarQueue.isEmpty()) {
				oldTupleStr = calendarQueue.peekFirst();
			}
			
			boolean loopcontinue = (oldTupleStr != null);
			
			try {
				while(loopcontinue) {
					
					JSONObject oldTuple = new JSONObject(oldTupleStr);
					
					// A stored tuple expires once its timestamp plus the window is strictly below
					// the new one: with seconds 10, an old timestamp 1000 and a new 12000, 11000 <
					// 12000 expires it, while a new 11000 keeps it.
					if(oldTuple.getLong("timestamp") + (seconds*1000L) < inTuple.getLong("timestamp")) {
						
						// mark old tuple as expired in hidden column
						oldTuple.remove("tuple_sign");
						oldTuple.put("tuple_sign", -1);
						long oldTimestamp = oldTuple.getLong("timestamp");
						oldTuple.remove("timestamp");
						// The expired copy is stamped just past the window's end, 1000 + 10000 + 1
						// = 11001 in that example, and carries sign -1.
						oldTuple.put("timestamp", oldTimestamp + (seconds*1000L) + 1);
						
						// send old tuple with expired timestamp
						getUnaryOutputQueue().add(oldTuple);
						
						// remove old tuple from calendar queue
						
						calendarQueue.removeFirst();
						
					} else {
						loopcontinue = false;
					}
					
					oldTupleStr = null;
					
					if(!calendarQueue.isEmpty()) {
						oldTupleStr = calendarQueue.peekFirst();	
					} else {
						loopcontinue = false;
					}
					
				}
								
				// insert new tuple in calendar queue
				calendarQueue.insert(inTuple.toString(), inTuple.getLong("timestamp"));
				
				// forward new tuple to output buffer
				// don't modify hidden column (redundant)
				
				getUnaryOutputQueue().add(inTuple);
				
				
			} catch (Exception e) {
				Log.out.println("Exception in time window operator");
				Log.out.println(inTuple.toString());
				e.printStackTrace();
			}
			
		}
		
	}

	@Override
	public void destroy() {
		Log.out.println("destroy called  in TimeWindowQEPOp");
	}

	@Override
	public String toString() {
		return "TIME_WINDOW [" + seconds + "]";
	}
	
}
