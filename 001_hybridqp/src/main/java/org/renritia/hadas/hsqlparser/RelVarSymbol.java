package org.renritia.hadas.hsqlparser;

/**
 * An alias given with AS in the FROM clause; its type is the relation it names.
 */
public class RelVarSymbol extends Symbol {

	public RelVarSymbol(String name, RelTypeSymbol type) {
		super(name, type);
	}
}
