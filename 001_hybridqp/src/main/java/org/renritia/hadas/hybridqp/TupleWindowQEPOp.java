/*
 * Implements a count-based window over the last rows tuples: every input tuple is forwarded at
 * once and stored in a remote linked queue created in init, and count tracks how many are stored.
 */
package org.renritia.hadas.hybridqp;

import javax.xml.ws.WebServiceFeature;

import org.json.JSONException;
import org.json.JSONObject;
import org.renritia.hadas.hybridqp.Log.Log;
import org.renritia.hadas.linkedqueue.stubs.LinkedQueue;
import org.renritia.hadas.linkedqueue.stubs.LinkedQueueService;
import org.renritia.hadas.linkedqueue.stubs.LinkedQueues;
import org.renritia.hadas.linkedqueue.stubs.LinkedQueuesService;

public class TupleWindowQEPOp extends QEPOperator {

	private int rows;
	private int count;
	private LinkedQueue linkedQueue;
	
	public TupleWindowQEPOp(int rows) {
		super(1,1);
		this.rows = rows;
	}

	@Override
	public void init() {
		Log.out.println("init called in TupleWindowQEPOp");
		LinkedQueues linkedQueues = new LinkedQueuesService().getLinkedQueuesPort();
		LinkedQueueService service = new LinkedQueueService();
		linkedQueue = service.getPort(
    			linkedQueues.createLinkedQueue(getId() + "_linked_queue_id"), 
    			LinkedQueue.class, new WebServiceFeature[0]);
		count = 0;
	}

	@Override
	public void execute() {
		JSONObject tuple = getUnaryInputQueue().poll();
		if(tuple != null) {
			// forward tuple
			getUnaryOutputQueue().add(tuple);
			// enqueue the tuple in the linked queue
			linkedQueue.enqueue(tuple.toString());
			// increment count
			count++;
			// if we have more than n tuples, dequeue an old one and send expired version
			if(count == rows + 1) {
				// Reaching rows + 1 removes the oldest stored tuple, emits it with sign -1 and
				// brings count back to rows; with rows 2 the third tuple expires the first, and
				// with rows 0 every tuple is expired right after it is forwarded.
				JSONObject outTuple;
				try {
					outTuple = new JSONObject(linkedQueue.dequeue());
					count--;
					outTuple.remove("tuple_sign");
					outTuple.put("tuple_sign", -1);
					outTuple.remove("timestamp");
					// The expired tuple is stamped with the arriving tuple's time, the moment it
					// leaves the window.
					outTuple.put("timestamp", tuple.getLong("timestamp"));
					getUnaryOutputQueue().add(outTuple);		
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		}
	}

	@Override
	public void destroy() {
		Log.out.println("destroy called  in TupleWindowQEPOp");
	}

	@Override
	public String toString() {
		return "TUPLE_WINDOW [" + rows + "]";
	}
	
}
