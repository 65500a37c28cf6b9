package org.renritia.hadas.asmworkflow;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.renritia.hadas.asminterpreter.AsmException;
import org.renritia.hadas.asminterpreter.AsmNode;
import org.renritia.hadas.asminterpreter.AsmParser;
import org.renritia.hadas.hybridqp.QEPNodeToJGraph;

/**
 * Parses an ASM program and draws its control flow as a JGraph: a "start" vertex, a vertex per
 * state declaration and per statement (if and while vertices carry their guard), and an "end"
 * vertex. Edges join statements in sequence; an if has a "true" edge into its then branch and a
 * "false" edge into its else branch or on to the next statement; a while has a "true" edge into
 * its body, an edge from the end of the body back to the while, and a "false" edge on to the next
 * statement. The graph is laid out top-down with the hierarchical layout from the start vertex.
 */
public class ParserAndWalkerExecutor {

	private static final Color GRAY = new Color(180, 180, 180);
	private static final Color BLUE = new Color(102, 102, 153);
	private static final Color YELLOW_GREEN = new Color(163, 161, 1);

	private JGraph graph;

	private ArrayList<Object> cells;

	/** A pending edge: it leaves from, with label (null for plain sequence), to the next vertex. */
	private static class Exit {
		final DefaultGraphCell from;
		final String label;

		Exit(DefaultGraphCell from, String label) {
			this.from = from;
			this.label = label;
		}
	}

	/**
	 * Builds and lays out the graph of the program in fileName. An unreadable file or a syntax
	 * error throws AsmException.
	 */
	public void processASM(String fileName) {
		AsmNode program;
		try (InputStream in = new FileInputStream(fileName)) {
			program = AsmParser.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new AsmException("cannot read ASM program " + fileName + ": " + e.getMessage(), e);
		}

		graph = new JGraph(new DefaultGraphModel());
		graph.setCloneable(true);
		graph.setInvokesStopCellEditing(true);
		graph.setJumpToDefaultPort(true);
		cells = new ArrayList<Object>();

		DefaultGraphCell start = vertex("start", GRAY);
		List<Exit> exits = walk(program.children, Collections.singletonList(new Exit(start, null)));
		connect(exits, vertex("end", GRAY));

		graph.getGraphLayoutCache().insert(cells.toArray(new Object[0]));

		JGraphFacade facade = new JGraphFacade(graph, new Object[] { start });
		JGraphHierarchicalLayout layout = new JGraphHierarchicalLayout();
		layout.setOrientation(SwingConstants.NORTH);
		layout.run(facade);
		Map nested = facade.createNestedMap(true, true);
		graph.getGraphLayoutCache().edit(nested);
	}

	public JGraph getJGraph() {
		return graph;
	}

	/** Draws the statements in sequence after the incoming exits and returns their exits. */
	private List<Exit> walk(List<AsmNode> statements, List<Exit> incoming) {
		List<Exit> exits = incoming;
		for (AsmNode statement : statements) {
			switch (statement.kind) {
			case IF: {
				DefaultGraphCell cell = vertex(statement.toString(), BLUE);
				connect(exits, cell);
				exits = new ArrayList<Exit>(walk(statement.child(1).children,
						Collections.singletonList(new Exit(cell, "true"))));
				List<Exit> otherwise = Collections.singletonList(new Exit(cell, "false"));
				if (statement.children.size() > 2) {
					AsmNode other = statement.child(2);
					otherwise = walk(other.kind == AsmNode.Kind.BLOCK ? other.children : Collections.singletonList(other),
							otherwise);
				}
				exits.addAll(otherwise);
				break;
			}
			case WHILE: {
				DefaultGraphCell cell = vertex(statement.toString(), BLUE);
				connect(exits, cell);
				connect(walk(statement.child(1).children, Collections.singletonList(new Exit(cell, "true"))), cell);
				exits = Collections.singletonList(new Exit(cell, "false"));
				break;
			}
			default: {
				DefaultGraphCell cell = vertex(statement.toString(), YELLOW_GREEN);
				connect(exits, cell);
				exits = Collections.singletonList(new Exit(cell, null));
			}
			}
		}
		return exits;
	}

	private DefaultGraphCell vertex(String text, Color color) {
		int width = graph.getFontMetrics(GraphConstants.DEFAULTFONT).stringWidth(text) + 10;
		DefaultGraphCell cell = QEPNodeToJGraph.createVertex(text, 0, 0, width, 20, color, false);
		cells.add(cell);
		return cell;
	}

	private void connect(List<Exit> exits, DefaultGraphCell to) {
		for (Exit exit : exits) {
			DefaultEdge edge = new DefaultEdge(exit.label);
			edge.setSource(exit.from.getChildAt(0));
			edge.setTarget(to.getChildAt(0));
			GraphConstants.setLineEnd(edge.getAttributes(), GraphConstants.ARROW_CLASSIC);
			GraphConstants.setEndFill(edge.getAttributes(), true);
			cells.add(edge);
		}
	}
}
