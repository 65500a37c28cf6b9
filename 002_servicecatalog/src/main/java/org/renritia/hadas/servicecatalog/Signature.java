/*
 * Holds one service's operations keyed by operation name. addOpDef creates each Operation, and
 * lookups and iteration read from the same map.
 */
package org.renritia.hadas.servicecatalog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Signature {
	protected String name; // ServiceName
	/**
	 * Keyed by operation name, and each name maps to at most one Operation.
	 */
	protected Map<String, Operation> operations;

	public Signature(String name) {
		this();
		this.name = name;
	}

	public Signature() {
		operations = new HashMap<String, Operation>();
	}

	public void addOpDef(String opName, String kind, List<Parameter> parameters,
			String resultType) {
		// The first definition of a name wins, and later calls with the same opName are ignored
		// without any error.
		Operation existing = operations.get(opName);
		if (existing == null) {
			// The "relation" check is case-sensitive. A null kind throws NullPointerException, but
			// only when the name is new.
			Operation op = new Operation(opName, kind.equals("relation"), parameters,
					resultType);
			operations.put(opName, op);
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Yields raw Map.Entry elements in HashMap order, which is unspecified.
	 */
	public Iterator getOperationsIterator() {
		return operations.entrySet().iterator();
	}

	public Operation getOperationByName(String name) {
		return operations.get(name);
	}
}
