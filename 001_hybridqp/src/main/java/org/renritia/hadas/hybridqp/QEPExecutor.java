package org.renritia.hadas.hybridqp;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;
import org.renritia.hadas.hybridqp.Log.Log;

/**
 * Class that iterates a query evaluation plan and runs each of its operators.
 * 
 */
public class QEPExecutor implements Runnable {

	// The root of the query evaluation
	// that needs to be processed repeatedly
	private QEPNode qep;

	// Cleared by stop, which ends the scheduling loop
	private volatile boolean running = true;

	/**
	 * Constructor for the executor
	 * 
	 * @param qep
	 *            The query evaluation plan to be executed
	 */
	public QEPExecutor(QEPNode qep) {
		this.qep = qep;
	}

	/**
	 * Returns once stop has been called, after destroying every operator.
	 */
	@Override
	public void run() {

		// Initialize a list containing all the operators of the QEP
		ArrayList<QEPOperator> allOperators = new ArrayList<QEPOperator>();

		// Add all the operators of the QEP to the previous list
		addQueues(qep, allOperators);

		// Create a list of operators to be scheduled
		ArrayList<QEPOperator> schedulableOperators = new ArrayList<QEPOperator>();

		/* Initialize the operators and fill the
		 * list of operators to be scheduled
		 */

		// Initialize operators
		initializeOperators(allOperators, schedulableOperators);

		// Execute the operators in a cyclic fashion
		scheduleOperators(schedulableOperators);

		// Release what the operators hold, such as published endpoints
		for (QEPOperator operator : allOperators) {
			operator.destroy();
		}
	}

	/**
	 * Ends the scheduling loop; run then destroys the operators and returns.
	 */
	public void stop() {
		running = false;
	}

	/**
	 * Walks the QEP tree breadth-first in order to connect each operator with
	 * its children through queues.
	 * 
	 * @param logicalPlan
	 *            The query evaluation plan to be walked over
	 * @param allOperators
	 *            the list of all operators in the QEP
	 */
	public void addQueues(QEPNode logicalPlan, ArrayList<QEPOperator> allOperators) {

		// The root has no parent, so its output queue is created here. Every other operator's
		// output queue is the queue its parent reads at that child's index.
		ArrayList<QEPNode> bfsQueue = new ArrayList<QEPNode>();

		ConcurrentLinkedQueue<JSONObject> outQueue = new ConcurrentLinkedQueue<JSONObject>();
		logicalPlan.getOperator().setUnaryOutputQueue(outQueue);
		bfsQueue.add(logicalPlan);

		while (!bfsQueue.isEmpty()) {

			// remove the element at the front of the queue
			QEPNode node = bfsQueue.remove(0);
			allOperators.add(node.getOperator());

			// Add the children of the node to the queue
			for (int i = 0; i < node.getNChildren(); i++) {
				QEPNode child = node.getChild(i);

				// Create the queue connecting parent and child
				ConcurrentLinkedQueue<JSONObject> queue = new ConcurrentLinkedQueue<JSONObject>();
				node.getOperator().setInputQueue(queue, i);
				child.getOperator().setUnaryOutputQueue(queue);
				bfsQueue.add(child);
			}

			// Leaves get their own input queue
			if (node.getNChildren() == 0) {
				ConcurrentLinkedQueue<JSONObject> queue = new ConcurrentLinkedQueue<JSONObject>();
				// Leaves have no child to feed them, so each gets an input queue of its own.
				node.getOperator().setUnaryInputQueue(queue);
			}
		}
	}

	/**
	 * Initializes each operator in the QEP.
	 * 
	 * @param allOperators
	 *            The collection of all operators in the QEP
	 * @param schedulableOperators
	 *            The collection of operators to be scheduled
	 */
	public void initializeOperators(ArrayList<QEPOperator> allOperators,
			ArrayList<QEPOperator> schedulableOperators) {

		for (int i = 0; i < allOperators.size(); i++) {

			QEPOperator operator = allOperators.get(i);
			operator.init();

			// StreamDataServiceQEPOpSOAP operators are initialized but never polled by the loop.
			if (!(operator instanceof StreamDataServiceQEPOpSOAP)) {

				schedulableOperators.add(operator);
			}
		}
	}

	/**
	 * Schedules operators for execution.
	 * 
	 * @param schedulableOperators
	 *            The collection of operators to be scheduled
	 */
	public void scheduleOperators(ArrayList<QEPOperator> schedulableOperators) {

		// The list is scanned from last to first. Operators were collected breadth-first from the
		// root, so every child is visited before its parent in a round.
		while (running) {

			// until stopped, for each of the schedulable operators, check if enabled, if yes execute
			for (int i = schedulableOperators.size() - 1; i >= 0; i--) {

				QEPOperator operator = schedulableOperators.get(i);
				Log.out.println("[CML] " + operator.getClass().getSimpleName());

				// check if operator is enabled, if yes execute the operator
				if (operator.isEnabled()) {

					// Call the execute operator's method that
					// processes tuples
					operator.execute();
				}

				if (operator instanceof OnDemandDataServiceQEPOp) {
					String name = ((OnDemandDataServiceQEPOp) operator).getQOpName();

					Log.out.println("[CML] operator " + i
							+ "\t" + operator.getId()
							+ "\t" + operator.getClass().getSimpleName()
							+ "\t" + name);
				}
			}

			// Pause before the next iteration
			try {
				// A 10 ms pause between rounds keeps the loop from spinning. An interrupt is only
				// printed and the loop goes on until stop is called.
				Thread.sleep(10);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}
}
