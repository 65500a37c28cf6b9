package org.renritia.hadas.hybridqp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Runs a plan as QEPExecutor does, without its thread: the executor wires the queues and inits the
 * operators, then each round executes the enabled scheduled operators from last to first.
 */
class PlanRunner {

	private final QEPNode root;
	private final ArrayList<QEPOperator> scheduled = new ArrayList<QEPOperator>();

	PlanRunner(QEPNode root) {
		this.root = root;
		QEPExecutor executor = new QEPExecutor(root);
		ArrayList<QEPOperator> all = new ArrayList<QEPOperator>();
		executor.addQueues(root, all);
		executor.initializeOperators(all, scheduled);
	}

	static QEPNode node(QEPOperator operator, QEPNode... children) {
		QEPNode node = new QEPNode();
		node.setOperator(operator);
		for (QEPNode child : children)
			node.addChild(child);
		return node;
	}

	/** Adds tuples, given as JSON text, to the input queue of a leaf. */
	static void offer(QEPOperator leaf, String... tuples) {
		for (String tuple : tuples)
			leaf.getUnaryInputQueue().add(new JSONObject(tuple));
	}

	void run(int rounds) {
		for (int r = 0; r < rounds; r++)
			for (int i = scheduled.size() - 1; i >= 0; i--)
				if (scheduled.get(i).isEnabled())
					scheduled.get(i).execute();
	}

	/** Takes everything out of the root's output queue. */
	List<JSONObject> output() {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject tuple; (tuple = root.getOperator().getUnaryOutputQueue().poll()) != null;)
			out.add(tuple);
		return out;
	}

	/** A leaf standing for any producer: it moves one input tuple to its output per call. */
	static class Pass extends QEPOperator {
		Pass() {
			super(1, 1);
		}

		public void init() {
		}

		public void execute() {
			JSONObject tuple = getUnaryInputQueue().poll();
			if (tuple != null)
				getUnaryOutputQueue().add(tuple);
		}

		public void destroy() {
		}
	}

	/**
	 * Compares tuples as maps, so key order does not matter; both sides go through JSON text, so
	 * 25, 25L and 25.0 are alike.
	 */
	static void assertTuples(List<JSONObject> actual, String... expected) {
		List<Object> want = new ArrayList<Object>(), got = new ArrayList<Object>();
		for (String tuple : expected)
			want.add(new JSONObject(new JSONObject(tuple).toString()).toMap());
		for (JSONObject tuple : actual)
			got.add(new JSONObject(tuple.toString()).toMap());
		assertEquals(want, got);
	}
}
