package org.renritia.hadas.hybridqp;

import java.util.ArrayList;
import java.util.List;

/**
 * This class models a node of a Query Evaluation Plan (QEP). A node has a type
 * (i.e., operator) and maintains a list of the node's children.
 * 
 */
public class QEPNode {
	// the children of the node
	private ArrayList<QEPNode> children;
	// the type of the node
	private QEPOperator operator;

	public QEPNode() {

		super();
		// Starts with no children and no operator; getOperator returns null until setOperator is
		// called.
		children = new ArrayList<QEPNode>();
	}

	/**
	 * Sets a QEP operator that can be a relational operation or anything else.
	 * 
	 * @param operator
	 *            The QEP operator to be set
	 */
	public void setOperator(QEPOperator operator) {
		this.operator = operator;
	}

	/**
	 * Gets the operator associated with this node
	 * 
	 * @return The operator associated with this node
	 */
	public QEPOperator getOperator() {
		return operator;
	}

	/**
	 * Adds a child to the node
	 * 
	 * @param child
	 *            A child to be added
	 */
	public void addChild(QEPNode child) {
		children.add(child);
	}

	/**
	 * Gets a child of the current QEP node
	 * 
	 * @param index
	 *            The index of the child to be gathered
	 * @return The requested child
	 */
	public QEPNode getChild(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to getNChildren() - 1.
		return children.get(index);
	}

	/**
	 * Gets the number of children associated with the current QEP node
	 * 
	 * @return The number of children associated with the current QEP node
	 */
	public int getNChildren() {
		return children.size();
	}

	/**
	 * Gets the collection of children of this node.
	 * 
	 * @return the children of the node
	 */
	public List<QEPNode> getChildren() {
		// Returns the live list, so changes made through it alter this node's children.
		return children;
	}
}
