/*
 * Implements a count-based window operator with one input and one output. Its behaviour comes from
 * an interpreter script loaded in init and advanced one step per execute call, with this object as
 * the script's environment. init also creates a linked queue on a remote service, named from the
 * operator id. The row count and that queue are exposed through getters.
 */
package org.renritia.hadas.hybridqp;

import java.io.FileInputStream;

import org.json.JSONObject;
import org.renritia.hadas.asminterpreter.Interpreter;
import org.renritia.hadas.hybridqp.Log.Log;
import org.renritia.hadas.linkedqueue.stubs.LinkedQueue;
import org.renritia.hadas.linkedqueue.stubs.LinkedQueueService;
import org.renritia.hadas.linkedqueue.stubs.LinkedQueues;
import org.renritia.hadas.linkedqueue.stubs.LinkedQueuesService;

public class ASMTupleWindowQEPOp extends QEPOperator {
		
		private int rows;
		
		private LinkedQueue linkedQueue;
		
		private Interpreter interpreter;

		public ASMTupleWindowQEPOp(int rows) {
			super(1, 1);
			this.rows=rows;
		}
		
		@Override
	    public void init() {
			Log.out.println("init called in TupleWindowQEPOp");
			// Create LinkedQueues Instance
			LinkedQueues linkedQueues = new LinkedQueuesService().getLinkedQueuesPort();
			LinkedQueueService service = new LinkedQueueService();
			// Create Linked Queue for operator
			this.linkedQueue = service.getPort(linkedQueues.createLinkedQueue(this.getId()
			      +"_linked_queue_id"), LinkedQueue.class);
			
			interpreter= new Interpreter();
		    interpreter.setEnvironment(this);
			try {
				   // Script loading failures are only printed, so init still returns normally.
				   interpreter.initInterpreter(new FileInputStream("tupleBasedWindow.txt"));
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
			Log.out.println("destroy called  in TupleWindowQEPOp");
		}
		
		public String toString() { 
			return "TUPLE_WINDOW ["+ rows+"]";
		}

		public int getRows() {
			return this.rows;
		}
		
		public LinkedQueue getLinkedQueue() {
			return this.linkedQueue;
		}
		
	}
