package org.renritia.hadas.hsqlparser;

/**
 * A relation named in the FROM clause, defined under its own name.
 */
public class RelTypeSymbol extends Symbol {

	public RelTypeSymbol(String name) {
		super(name, null);
	}
}
