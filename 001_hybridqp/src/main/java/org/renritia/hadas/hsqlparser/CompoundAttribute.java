/*
 * Keeps the qualifier and the attribute name as given. simpleAttValue drops the qualifier, and
 * toString rejoins both with a dot, so ("p", "age") prints p.age.
 */
package org.renritia.hadas.hsqlparser;

/**
 * A qualified attribute firstId.secondId, e.g. p.age.
 */
public class CompoundAttribute extends Attribute {

	private String firstId;
	private String secondId;

	public CompoundAttribute(String firstId, String secondId) {
		this.firstId = firstId;
		this.secondId = secondId;
	}

	public String getFirstId() {
		return firstId;
	}

	public String getSecondId() {
		return secondId;
	}

	@Override
	public String simpleAttValue() {
		return secondId;
	}

	@Override
	public String toString() {
		return firstId + "." + secondId;
	}
}
