package org.renritia.hadas.asmworkflow;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphModel;
import org.junit.Test;

public class ParserAndWalkerExecutorTest {

	/** Returns {vertices, edges} of the graph built for the file. */
	private static int[] count(String fileName) {
		ParserAndWalkerExecutor executor = new ParserAndWalkerExecutor();
		executor.processASM(fileName);
		GraphModel model = executor.getJGraph().getModel();
		int[] counts = new int[2];
		for (Object cell : DefaultGraphModel.getRoots(model))
			counts[model.isEdge(cell) ? 1 : 0]++;
		return counts;
	}

	@Test
	public void graphOfSmallProgram() throws Exception {
		File file = File.createTempFile("asm", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), ("state n = 0;\n"
				+ "x = input();\n"
				+ "if (x != null) { output(x); } else { n = n + 1; }\n"
				+ "while (n < 3) { n = n + 1; }\n").getBytes(StandardCharsets.UTF_8));
		// start, state n, x =, if, output, n = n + 1, while, n = n + 1, end
		// start->state->x->if, if->output, if->n, output->while, n->while, while->body, body->while,
		// while->end
		int[] counts = count(file.getPath());
		assertEquals(9, counts[0]);
		assertEquals(10, counts[1]);
	}

	@Test
	public void operatorProgramsParse() {
		// Vertex counts of the three programs (start and end included); a syntax error throws.
		assertEquals(26, count("symmetricHashJoin.txt")[0]);
		assertEquals(20, count("timeBasedWindow.txt")[0]);
		assertEquals(13, count("tupleBasedWindow.txt")[0]);
	}
}
