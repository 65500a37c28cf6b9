package org.renritia.hadas.hsqlparser;

/**
 * A name defined by the FROM clause, with the symbol of its type (null when it has none).
 */
public class Symbol {

	private String name;
	private Symbol type;

	public Symbol(String name, Symbol type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Symbol getType() {
		return type;
	}
}
