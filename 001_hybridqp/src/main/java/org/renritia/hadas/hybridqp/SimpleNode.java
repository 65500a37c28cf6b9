/*
 * Tree node holding a text label and a growable list of children kept in insertion order; getChild
 * indexes into that order.
 */
package org.renritia.hadas.hybridqp;

import java.util.ArrayList;

/**
 * <p>Description: A simple node class</p>
 */
public class SimpleNode {

    protected ArrayList<SimpleNode> children;
    protected String text;

    public SimpleNode(String text) {
        // Calls the no-argument constructor first so the child list exists before the text is set.
        this();
        this.text = text;
    }

    public SimpleNode() {
        children = new ArrayList<SimpleNode>();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void addChild(SimpleNode child) {
        children.add(child);
    }

    public SimpleNode getChild(int index) {
        return children.get(index);
    }

    public int getNChildren() {
        return children.size();
    }
}
