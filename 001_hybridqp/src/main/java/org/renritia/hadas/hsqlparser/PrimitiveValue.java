package org.renritia.hadas.hsqlparser;

/**
 * A literal: integer, real number or text string.
 */
public abstract class PrimitiveValue implements Term {

	/**
	 * @return the value as an Integer, a Double or a String
	 */
	public abstract Object getValueAsObject();

	@Override
	public String toString() {
		return getValueAsObject().toString();
	}
}
