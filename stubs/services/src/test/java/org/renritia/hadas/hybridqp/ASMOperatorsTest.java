package org.renritia.hadas.hybridqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renritia.hadas.stubs.DataStructureServers;

/**
 * Each ASM operator, running its program from 001_hybridqp, emits the same tuples in the same order
 * as its plain twin, both using the stand-in data-structure services.
 */
public class ASMOperatorsTest {

	// The ASM operators open their program relative to the working directory (this module).
	private static final String[] PROGRAMS = { "symmetricHashJoin.txt", "timeBasedWindow.txt", "tupleBasedWindow.txt" };

	@BeforeClass
	public static void setUp() throws IOException {
		DataStructureServers.start();
		for (String program : PROGRAMS)
			Files.copy(Paths.get("../../001_hybridqp", program), Paths.get(program), StandardCopyOption.REPLACE_EXISTING);
	}

	@AfterClass
	public static void tearDown() throws IOException {
		for (String program : PROGRAMS)
			Files.deleteIfExists(Paths.get(program));
	}

	private static JSONObject tuple(long timestamp, String att, Object value) {
		return new JSONObject().put("tuple_id", UUID.randomUUID().toString()).put("timestamp", timestamp)
				.put("tuple_sign", 1).put(att, value);
	}

	private static JSONObject retract(JSONObject tuple, long timestamp) {
		return new JSONObject(tuple.toString()).put("tuple_sign", -1).put("timestamp", timestamp);
	}

	/**
	 * Wires op as QEPExecutor does (root of a plan whose children, if any, only stand for its
	 * producers), inits it, then per step adds the step's tuple to each input queue and executes
	 * once. Returns the outputs as sorted-key strings.
	 */
	private static List<String> run(QEPOperator op, List<List<JSONObject>> inputs) {
		QEPNode root = new QEPNode();
		root.setOperator(op);
		for (int i = 0; inputs.size() > 1 && i < inputs.size(); i++) {
			QEPNode producer = new QEPNode();
			producer.setOperator(new TupleWindowQEPOp(1));
			root.addChild(producer);
		}
		new QEPExecutor(root).addQueues(root, new ArrayList<QEPOperator>());
		op.init();
		int steps = 0;
		for (List<JSONObject> input : inputs)
			steps = Math.max(steps, input.size());
		for (int s = 0; s < steps; s++) {
			for (int i = 0; i < inputs.size(); i++)
				if (s < inputs.get(i).size())
					op.getInputQueue(i).add(new JSONObject(inputs.get(i).get(s).toString()));
			op.execute();
		}
		List<String> out = new ArrayList<String>();
		for (JSONObject o : op.getUnaryOutputQueue())
			out.add(new TreeMap<String, Object>(o.toMap()).toString());
		return out;
	}

	@SafeVarargs
	private static void assertSameOutput(QEPOperator plain, QEPOperator asm, int expected, List<JSONObject>... inputs) {
		List<String> plainOut = run(plain, Arrays.asList(inputs));
		assertEquals(plainOut, run(asm, Arrays.asList(inputs)));
		assertEquals(expected, plainOut.size());
		assertTrue(plainOut.toString(), plainOut.toString().contains("tuple_sign=-1"));
	}

	@Test
	public void joinRetractsMergedTuples() {
		JSONObject l1 = tuple(1000, "a", "k1").put("x", 1), l2 = tuple(1100, "a", "k2").put("x", 2);
		JSONObject r3 = tuple(1300, "b", "k2").put("y", 3);
		// Per step: left and right tuple. Step 3 retracts l1 (two matches) and r3 (one match).
		assertSameOutput(new JoinQEPOp("a", "b"), new ASMJoinQEPOp("a", "b"), 9,
				Arrays.asList(l1, l2, tuple(1200, "a", "k1").put("x", 3), retract(l1, 1400)),
				Arrays.asList(tuple(1000, "b", "k1").put("y", 1), tuple(1100, "b", "k1").put("y", 2), r3,
						retract(r3, 1400), tuple(1500, "b", "k1").put("y", 4)));
	}

	@Test
	public void timeWindowExpiresTuplesOlderThanRange() {
		// Range 2 s: 3600 expires 1000 and 1500, 6000 expires 2900 and 3600, 8000 expires nothing
		// (boundary), 8001 expires both 6000s.
		List<JSONObject> in = new ArrayList<JSONObject>();
		for (long ts : new long[] { 1000, 1500, 2900, 3600, 6000, 6000, 8000, 8001 })
			in.add(tuple(ts, "v", ts));
		assertSameOutput(new TimeWindowQEPOp(2), new ASMTimeWindowQEPOp(2), 8 + 6, in);
	}

	@Test
	public void tupleWindowExpiresOldestBeyondRows() {
		List<JSONObject> in = new ArrayList<JSONObject>();
		for (int i = 0; i < 7; i++)
			in.add(tuple(1000 + i * 100, "v", i));
		assertSameOutput(new TupleWindowQEPOp(3), new ASMTupleWindowQEPOp(3), 7 + 4, in);
	}
}
