/*
 * Runs QEPExecutor on its own thread over a root with one leaf, both RecordingOp, and expects it
 * to execute both until stop is called and then destroy the root before the leaf.
 */
package org.renritia.hadas.hybridqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class QEPExecutorTest {

	/** Records its lifecycle calls. */
	static class RecordingOp extends QEPOperator {
		/**
		 * Shared by both operators and written from the executor thread.
		 */
		final List<String> calls;
		final String name;

		RecordingOp(String name, List<String> calls) {
			super(1, 1);
			this.name = name;
			this.calls = calls;
		}

		public void init() {
			calls.add("init " + name);
		}

		public void execute() {
			// Only the first execute is recorded, so the list stays short while the loop keeps
			// executing.
			if (!calls.contains("execute " + name)) {
				calls.add("execute " + name);
			}
		}

		public void destroy() {
			calls.add("destroy " + name);
		}
	}

	@Test
	public void stopEndsTheThreadAndDestroysEveryOperator() throws Exception {
		// A copy-on-write list, so the test thread can read what the executor thread wrote.
		List<String> calls = new CopyOnWriteArrayList<String>();
		QEPNode root = new QEPNode();
		root.setOperator(new RecordingOp("root", calls));
		QEPNode leaf = new QEPNode();
		leaf.setOperator(new RecordingOp("leaf", calls));
		root.addChild(leaf);

		QEPExecutor executor = new QEPExecutor(root);
		Thread thread = new Thread(executor);
		thread.start();
		// The assertions below rely on the loop having run within this pause.
		Thread.sleep(200);
		assertTrue(thread.isAlive());
		assertTrue(calls.contains("execute leaf") && calls.contains("execute root"));
		assertFalse(calls.contains("destroy root"));

		executor.stop();
		thread.join(2000);
		assertFalse(thread.isAlive());
		// The last two entries give the destroy order.
		assertEquals(calls.subList(calls.size() - 2, calls.size()).toString(), "[destroy root, destroy leaf]");
	}
}
