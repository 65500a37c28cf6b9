package org.renritia.hadas.hsqlparser;

import java.util.HashMap;
import java.util.Map;

/**
 * The names defined by a query's FROM clause.
 */
public class SymbolTable {

	private Map<String, Symbol> symbols = new HashMap<String, Symbol>();

	public void define(Symbol sym) {
		symbols.put(sym.getName(), sym);
	}

	/**
	 * @return the symbol with this name, or null when none is defined
	 */
	public Symbol resolve(String name) {
		return symbols.get(name);
	}
}
