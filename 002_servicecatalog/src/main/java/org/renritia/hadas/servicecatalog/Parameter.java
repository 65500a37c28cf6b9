package org.renritia.hadas.servicecatalog;

/**
 * A parameter of an operation signature, e.g. "STRING nickname ?". The marker '?' makes it bound
 * (an input the caller must supply), '!' makes it free (an output).
 */
public class Parameter {
	protected String name;
	protected String type; // STRING, INT or REAL
	protected boolean bound;

	public Parameter(String name, String type, String marker) {
		this.name = name;
		this.type = type;
		this.bound = "?".equals(marker);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isBound() {
		return bound;
	}

	public boolean isFree() {
		return !bound;
	}

	public void setFree() {
		bound = false;
	}

	/**
	 * int.class for INT, double.class for REAL and String.class for STRING. Reflective look-ups of
	 * stub methods and Utilities.objectValueFromString rely on these exact classes.
	 */
	public Class getTypeClass() {
		if ("INT".equals(type))
			return int.class;
		if ("REAL".equals(type))
			return double.class;
		return String.class;
	}

	public String toString() {
		return type + " " + name + " " + (bound ? "?" : "!");
	}
}
