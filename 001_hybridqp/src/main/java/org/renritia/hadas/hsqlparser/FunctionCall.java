/*
 * Holds the function name as an Attribute and the argument terms in order. toString rebuilds the
 * call text, so a qualified name prints with its dot, as in s.f(x).
 */
package org.renritia.hadas.hsqlparser;

import java.util.ArrayList;

/**
 * A call f(term, ...); the function name is held as an attribute.
 */
public class FunctionCall implements Term {

	private Attribute function;
	private ArrayList<Term> parameters;

	public FunctionCall(Attribute function, ArrayList<Term> parameters) {
		this.function = function;
		this.parameters = parameters;
	}

	public Attribute getFunction() {
		return function;
	}

	public ArrayList<Term> getParameters() {
		return parameters;
	}

	public void setParameters(ArrayList<Term> parameters) {
		this.parameters = parameters;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(function).append('(');
		// The separator goes before every argument except the first, so [x, 3] prints f(x, 3), and
		// an empty list prints f().
		for (int i = 0; i < parameters.size(); i++) {
			if (i > 0) {
				buf.append(", ");
			}
			buf.append(parameters.get(i));
		}
		return buf.append(')').toString();
	}
}
