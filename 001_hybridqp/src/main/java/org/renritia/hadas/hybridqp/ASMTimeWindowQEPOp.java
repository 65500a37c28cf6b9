/*
 * Implements a time-based window operator with one input and one output. Its per-step behaviour
 * comes from an interpreter script loaded in init and advanced one step per execute call. The
 * interpreter is handed this object as its environment. init must run before execute, because
 * execute uses the interpreter created there.
 */
package org.renritia.hadas.hybridqp;

import java.io.FileInputStream;

import org.json.JSONObject;
import org.renritia.hadas.asminterpreter.Interpreter;
import org.renritia.hadas.calendarqueue.stubs.CalendarQueue;
import org.renritia.hadas.calendarqueue.stubs.CalendarQueueService;
import org.renritia.hadas.calendarqueue.stubs.CalendarQueues;
import org.renritia.hadas.calendarqueue.stubs.CalendarQueuesService;
import org.renritia.hadas.hybridqp.Log.Log;

public class ASMTimeWindowQEPOp extends QEPOperator {
		
		private int seconds;
		
		private CalendarQueue calendarQueue;
		
		private Interpreter interpreter;

		public ASMTimeWindowQEPOp(int seconds) {
			super(1, 1);
			this.seconds=seconds;
		}
		
		@Override
	    public void init()  {
			Log.out.println("init called in TimeWindowQEPOp");
			// Create CalendarQueues Instance
			CalendarQueues calendarQueues = new CalendarQueuesService().getCalendarQueuesPort();
			CalendarQueueService service = new CalendarQueueService();
			// Create Calendar Queue for operator
			this.calendarQueue = service.getPort(calendarQueues.createCalendarQueue(this.getId()
			      +"_calendar_queue_id"), CalendarQueue.class);
			interpreter= new Interpreter();
		    interpreter.setEnvironment(this);
			// Failures opening or loading the script are only printed, so init still returns
			// normally.
			try {
				   interpreter.initInterpreter(new FileInputStream("timeBasedWindow.txt"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void execute() {
			interpreter.executeStep();
		}
		
		public String input()
	     {
			 String tuple= null;
			 // poll returns null on an empty queue, and the method then returns null.
			 JSONObject jsonObj= this.getUnaryInputQueue().poll();
			 if (jsonObj!=null)
				tuple=jsonObj.toString();
			 return tuple;
	     }

		@Override
		public void destroy() {
			Log.out.println("destroy called  in TimeWindowQEPOp");
			
		}
		
		public String toString() { 
			return "TIME_WINDOW ["+ seconds+"]";
		}

		public int getSeconds() {
			return this.seconds;
		}
		
		public CalendarQueue getCalendarQueue() {
			return this.calendarQueue;
		}
		
		public Long addRangeToTimestamp(long timestamp,int range){
        	// The range is in seconds and timestamps in milliseconds. Casting before multiplying
        	// keeps large ranges from overflowing int. For example, timestamp 5000 with range 3
        	// gives 8000.
        	return timestamp + ((long) range*1000);
        }
        
        public boolean tupleExpired(String oldTuple,String inTuple, int range) {
        	boolean retVal=false;
        	try {

        		JSONObject old=new JSONObject(oldTuple);
        		JSONObject in=new JSONObject(inTuple);
        		// Expiry is strict. With old timestamp 1000 and range 2, an incoming 3000 gives
        		// 3000 < 3000, which is false, while 3001 gives true.
        		if (old.getLong("timestamp")+((long) range*1000)<in.getLong("timestamp")) {
        			retVal=true;
        		}
        	} catch (Exception e) {
				e.printStackTrace();
			}
        	return retVal;
        }
	}
