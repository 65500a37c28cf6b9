/*
 * Unqualified attribute; simpleAttValue and toString both return the bare name, e.g. region.
 */
package org.renritia.hadas.hsqlparser;

public class SimpleAttribute extends Attribute {

	private String id;

	public SimpleAttribute(String id) {
		this.id = id;
	}

	@Override
	public String simpleAttValue() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
