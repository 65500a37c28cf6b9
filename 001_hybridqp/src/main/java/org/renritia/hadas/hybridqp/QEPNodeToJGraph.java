package org.renritia.hadas.hybridqp;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.JGraphLayout;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;

/**
 * This class builds a graphical representation of a query evaluation plan based
 * on the JGraph library.
 * 
 */
public class QEPNodeToJGraph {

	// The graph to be created
	private JGraph graph;

	// For graph presentation
	private Object[] roots;
	/**
	 * Filled by buildCells and read by mergeLeaves, which must run afterwards.
	 */
	ArrayList<Object> leaves;
	ArrayList<Object> cells;

	/**
	 * Gets the JGraph associated with the current object
	 * 
	 * @return the JGraph associated with the current object
	 */
	protected JGraph getJGraph() {
		return graph;
	}

	/**
	 * Walks the tree breadth-first to create the nodes of the graph
	 * 
	 * @param tree The tree to be converted
	 * @return The list of cells associated with the nodes and their edges
	 */
	private ArrayList<Object> buildCells(QEPNode tree) {

		// prepare breadth-first traversal
		ArrayList<QEPNode> bfsQueue = new ArrayList<QEPNode>();

		// prepare a collection of cells in the QEP
		ArrayList<Object> cells = new ArrayList<Object>();

		// prepare a collection of leaf cells in the QEP
		leaves = new ArrayList<Object>();

		// prepare a collection for edges (playing the role of auxiliary table)
		ArrayList<DefaultEdge> edgeQueue = new ArrayList<DefaultEdge>();

		// edge style: arrow type
		int arrow = GraphConstants.ARROW_CLASSIC;

		// initialize breadth-first traversal
		bfsQueue.add(tree);
		// Only the first node taken from the queue, the tree's root, is drawn gray.
		boolean isRoot = true;

		// walk the tree breadth-first
		while (!bfsQueue.isEmpty()) {

			// pop a node out of the tree
			QEPNode node = bfsQueue.remove(0);
			// Edges are queued in the same breadth-first order as the children they belong to, so
			// the edge taken here points from this node. Its target is already the parent's port,
			// so arrows run from child to parent.
			DefaultEdge parentEdge = null;

			if (!edgeQueue.isEmpty()) {
				parentEdge = edgeQueue.remove(0);
			}
			// get the operation
			String text = node.getOperator().toString();

			// create a vertex for it
			DefaultGraphCell cell = null;

			// define some colors
			Color blue = new Color(102, 102, 153); // blue
			Color yellowGreen = new Color(163, 161, 1); // yellow (leaf)
			Color gray = new Color(180, 180, 180); // gray (root)

			if (!isRoot) {

				if (node.getNChildren() == 0) {// the node is a leaf

					// Vertex width is the text width plus 10 pixels of padding; height is fixed at
					// 20.
					cell = createVertex(text, 0, 0, calculateWidth(text) + 10, 20, yellowGreen, false);

				} else {// the node is an inner node

					cell = createVertex(text, 0, 0, calculateWidth(text) + 10, 20, blue, false);

				}

			} else {// the node is the root of the tree

				isRoot = false;
				cell = createVertex(text, 0, 0, calculateWidth(text) + 10, 20, gray, false);

			}

			if (parentEdge != null) {

				parentEdge.setSource(cell.getChildAt(0));

			}

			// add it to the list of cells
			cells.add(cell);

			// check whether it is a leaf
			if (node.getNChildren() == 0) {

				// add it to the list of leaves
				leaves.add(cell);
			}

			// for all children, generate a new edge and queue children
			for (int i = 0; i < node.getNChildren(); i++) {

				// get the current child
				QEPNode child = node.getChild(i);

				// create a new edge
				DefaultEdge edge = new DefaultEdge();

				// set the target of the edge
				edge.setTarget(cell.getChildAt(0));

				// add edge to the edge queue
				edgeQueue.add(edge);

				// set the edge decorations
				GraphConstants.setLineEnd(edge.getAttributes(), arrow);
				GraphConstants.setEndFill(edge.getAttributes(), true);

				// add the edge to the set of cells
				cells.add(edge);

				// enqueue child
				bfsQueue.add(child);
			}
		}

		return cells;

	}

	/**
	 * Creates a JGraph based on the input QEP
	 * 
	 * @param tree
	 *            The QEP that needs to be converted into a JGraph
	 */
	public void createJGraph(QEPNode tree) {

		// create a JGraphModel
		GraphModel model = new DefaultGraphModel();

		// create a graph based on the model
		graph = new JGraph(model);

		// set various graph properties
		graph.setCloneable(true);
		graph.setInvokesStopCellEditing(true);
		graph.setJumpToDefaultPort(true);

		// walk the tree in a breadth-first fashion and create cells
		cells = buildCells(tree);

		// merge leaves to a custom artificial operator
		mergeLeaves();

		// insert cells and edges in the graph
		graph.getGraphLayoutCache().insert(cells.toArray(new Object[0]));
	}

	/**
	 * Adds an artificial "init" vertex with an edge to every leaf and makes it the single layout
	 * root. Needs leaves from buildCells.
	 */
	private void mergeLeaves() {

		// create a custom operation
		String text = "init";

		// edge style: arrow type
		int arrow = GraphConstants.ARROW_CLASSIC;

		// create a vertex for it
		DefaultGraphCell cell = null;

		// define some colors
		Color gray = new Color(180, 180, 180); // gray (root)

		cell = createVertex(text, 0, 0, calculateWidth(text) + 10, 20, gray, false);

		// add it to the list of cells
		cells.add(cell);

		// for all leaves, generate an edge from the artificial cell
		for (Object leaf : leaves) {

			// create a new edge
			DefaultEdge edge = new DefaultEdge();

			// set the source and target of the edge
			edge.setSource(cell.getChildAt(0));
			edge.setTarget(((DefaultGraphCell) leaf).getChildAt(0));

			// set the edge decorations
			GraphConstants.setLineEnd(edge.getAttributes(), arrow);
			GraphConstants.setEndFill(edge.getAttributes(), true);

			// add the edge to the set of cells
			cells.add(edge);
		}

		// use the artificial cell as the root of the layout
		roots = new Object[1];
		// drawJGraph lays the graph out from this root, so createJGraph must be called before it.
		roots[0] = cell;
	}

	/**
	 * Simple method for drawing a JGraph.
	 */
	public void drawJGraph() {

		// wrap the facade
		JGraphFacade facade = new JGraphFacade(graph, roots);

		// create a layout
		JGraphLayout layout = new JGraphHierarchicalLayout();

		// set the orientation option
		((JGraphHierarchicalLayout) layout).setOrientation(SwingConstants.WEST);

		// run the layout
		layout.run(facade);

		// Create a nested map (of the changes)
		Map nested = facade.createNestedMap(true, true);

		// Apply the results to the actual graph
		graph.getGraphLayoutCache().edit(nested);

	}

	private int calculateWidth(String str) {

		int width = 0;

		// Uses the graph's font metrics, so graph must exist before any cell is built.
		FontMetrics fm = graph.getFontMetrics(GraphConstants.DEFAULTFONT);
		width += fm.stringWidth(str);

		return width;
	}

	/**
	 * Each vertex gets exactly one port, which edges attach to through getChildAt(0).
	 */
	public static DefaultGraphCell createVertex(String name, double x, double y, double w, double h, Color bg,
			boolean raised) {
		// Create vertex with the given name
		DefaultGraphCell cell = new DefaultGraphCell(name);
		// Set bounds
		GraphConstants
				.setBounds(cell.getAttributes(), new Rectangle2D.Double(x, y, w, h));
		// Set fill color
		if (bg != null) {
			GraphConstants.setGradientColor(cell.getAttributes(), bg);
			GraphConstants.setOpaque(cell.getAttributes(), true);
		}
		// Set raised border
		if (raised)
			GraphConstants.setBorder(cell.getAttributes(),
					BorderFactory.createRaisedBevelBorder());
		else
			// Set black border
			GraphConstants.setBorderColor(cell.getAttributes(), Color.black);
		// Add a port
		cell.addPort();
		return cell;
	}

}
