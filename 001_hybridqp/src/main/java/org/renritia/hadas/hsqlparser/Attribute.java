package org.renritia.hadas.hsqlparser;

/**
 * An attribute reference, either bare (a) or qualified (p.a).
 */
public abstract class Attribute implements Term {

	/**
	 * @return the attribute name without any qualifier
	 */
	public abstract String simpleAttValue();
}
