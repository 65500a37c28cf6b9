/*
 * Tests Interpreter by loading a program text from a UTF-8 byte stream and running it one step at
 * a time against an Env object. The program calls Env's public methods by name. The first test
 * checks if/else chains, a while loop and a state variable that keeps its value across steps. The
 * second checks that run-time and parse errors report the unknown name and the position of the
 * problem.
 */
package org.renritia.hadas.asminterpreter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class InterpreterTest {

	public static class Env {
		/**
		 * Four inputs, one per step: a positive count, null, a negative number, then another
		 * count; each step reads exactly one of them.
		 */
		private final Iterator<Integer> in = Arrays.asList(2, null, -1, 3).iterator();
		private final List<Object> out = new ArrayList<Object>();

		public Integer next() {
			return in.next();
		}

		public void emit(Object o) {
			out.add(o);
		}

		public List<Object> getOut() {
			return out;
		}

		public long scale(long value, int factor) {
			return value * factor;
		}
	}

	private static Interpreter load(Object env, String program) throws Exception {
		Interpreter interpreter = new Interpreter();
		interpreter.setEnvironment(env);
		interpreter.initInterpreter(new ByteArrayInputStream(program.getBytes(StandardCharsets.UTF_8)));
		return interpreter;
	}

	@Test
	public void guardsLoopAndStateAcrossSteps() throws Exception {
		Env env = new Env();
		Interpreter interpreter = load(env, "state total = 0;\n"
				+ "n = next();\n"
				+ "if (n == null) { emit(\"none\"); }\n"
				+ "else if (n < 0) { emit(\"neg\"); }\n"
				+ "else {\n"
				+ "  i = 0;\n"
				+ "  while (i < n) { total = total + 1; i = i + 1; }\n"
				+ "  getOut().add(scale(total, 10));\n"
				+ "}\n");
		for (int step = 0; step < 4; step++)
			interpreter.executeStep();
		// Trace: total starts at 0 and carries over. Step 1 reads 2, loops twice, total 2, and
		// adds scale(2, 10) = 20. Step 2 reads null and emits none. Step 3 reads -1 and emits neg.
		// Step 4 reads 3, total becomes 5, and adds 50. The numbers are Longs because scale
		// returns long.
		assertEquals(Arrays.asList(20L, "none", "neg", 50L), env.getOut());
	}

	@Test
	public void errorsNameTheProblem() throws Exception {
		try {
			load(new Env(), "emit(1);\nfrobnicate(1);\n").executeStep();
			fail();
		} catch (AsmException e) {
			// The message must carry both the unknown function name and the line of the call that
			// used it.
			assertTrue(e.getMessage(), e.getMessage().contains("frobnicate") && e.getMessage().contains("line 2"));
		}
		try {
			load(new Env(), "x = ;");
			fail();
		} catch (AsmException e) {
			// In "x = ;" the semicolon is the fifth character, so positions are reported with
			// columns counted from 1.
			assertTrue(e.getMessage(), e.getMessage().contains("line 1, column 5"));
		}
	}
}
