package org.renritia.hadas.servicecatalog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An operation of a service, as declared by "relation|function name : service (parameters)".
 * Its qualified name is service:name.
 */
public class Operation {
	protected String name;
	protected boolean relation;
	protected List<Parameter> parameters;
	protected String servName;

	/**
	 * servName is the ID after ':' in the definition (Signature passes it as the result type).
	 */
	public Operation(String name, boolean relation, List<Parameter> parameters, String servName) {
		this.name = name;
		this.relation = relation;
		this.parameters = parameters;
		this.servName = servName;
	}

	public String getName() {
		return name;
	}

	public String getServName() {
		return servName;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public Iterator<Parameter> getParametersIterator() {
		return parameters.iterator();
	}

	public boolean hasBoundParameters() {
		for (Parameter param : parameters) {
			if (param.isBound())
				return true;
		}
		return false;
	}

	/**
	 * Deep copy: renaming or freeing the copy's parameters leaves this operation unchanged.
	 */
	public Operation copy() {
		return new Operation(name, relation, copyParameters(parameters), servName);
	}

	/**
	 * Position of the first parameter with that name, or -1 if there is none.
	 */
	public int getParameterPosition(String paramName) {
		for (int i = 0; i < parameters.size(); i++) {
			if (parameters.get(i).getName().equals(paramName))
				return i;
		}
		return -1;
	}

	public Parameter getParameterAt(int i) {
		return parameters.get(i);
	}

	public void setParametersFree() {
		for (Parameter param : parameters)
			param.setFree();
	}

	/**
	 * A new relation holding copies of the parameters of a followed by those of b. Its name and
	 * service name are a's and b's joined by '_'.
	 */
	public static Operation createMergedOperation(Operation a, Operation b) {
		List<Parameter> merged = copyParameters(a.parameters);
		merged.addAll(copyParameters(b.parameters));
		return new Operation(a.name + "_" + b.name, true, merged, a.servName + "_" + b.servName);
	}

	private static List<Parameter> copyParameters(List<Parameter> params) {
		List<Parameter> copies = new ArrayList<Parameter>();
		for (Parameter param : params)
			copies.add(new Parameter(param.name, param.type, param.bound ? "?" : "!"));
		return copies;
	}

	/**
	 * The definition in catalog syntax, e.g. "relation profile : profile (STRING nickname ?, INT age !)".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(relation ? "relation " : "function ").append(name).append(" : ").append(servName).append(" (");
		for (int i = 0; i < parameters.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(parameters.get(i));
		}
		return sb.append(")").toString();
	}
}
