package org.renritia.hadas.servicecatalog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.antlr.runtime.ANTLRFileStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

/**
 * The operations offered by services, read from a catalog file of definitions such as
 * "relation profile : profile (STRING nickname ?, INT age !)". One Signature is kept per service,
 * and operations are named by qualified names "service:operation".
 */
public class ServiceCatalog {
	protected Map<String, Signature> signatures = new HashMap<String, Signature>();

	/**
	 * Parses the catalog file. Syntax errors are reported on stderr by the parser, which recovers
	 * and goes on with the next definitions.
	 */
	public void initialize(String fileName) {
		try {
			ServiceSignatureLexer lexer = new ServiceSignatureLexer(new ANTLRFileStream(fileName));
			ServiceSignatureParser parser = new ServiceSignatureParser(new CommonTokenStream(lexer), this);
			parser.catalog();
		} catch (IOException e) {
			throw new RuntimeException("Cannot read service catalog " + fileName, e);
		} catch (RecognitionException e) {
			throw new RuntimeException("Cannot parse service catalog " + fileName, e);
		}
	}

	/**
	 * Called by the parser for each definition. After a recovered syntax error the list may hold
	 * nulls, which are dropped; a definition without a name or service is skipped.
	 */
	public void processOpDef(String name, String type, String kind, List parameters) {
		if (name == null || type == null)
			return;
		List<Parameter> params = new ArrayList<Parameter>();
		for (Object param : parameters) {
			if (param != null)
				params.add((Parameter) param);
		}
		Signature signature = signatures.get(type);
		if (signature == null) {
			signature = new Signature(type);
			signatures.put(type, signature);
		}
		signature.addOpDef(name, kind, params, type);
	}

	/**
	 * Prints each service, sorted by name, and under it its operations, sorted by name, in catalog
	 * syntax.
	 */
	public void print() {
		for (Signature signature : new TreeMap<String, Signature>(signatures).values()) {
			System.out.println("Service " + signature.getName());
			Map<String, Operation> ops = new TreeMap<String, Operation>();
			Iterator it = signature.getOperationsIterator();
			while (it.hasNext()) {
				Map.Entry<String, Operation> entry = (Map.Entry<String, Operation>) it.next();
				ops.put(entry.getKey(), entry.getValue());
			}
			for (Operation op : ops.values())
				System.out.println("\t" + op);
		}
	}

	public boolean opInSigHasParam(String serviceName, String opName, String paramName) {
		Signature signature = signatures.get(serviceName);
		if (signature == null)
			return false;
		Operation op = signature.getOperationByName(opName);
		return op != null && op.getParameterPosition(paramName) != -1;
	}

	/**
	 * qName is "service:operation". Returns the catalog's own operation, or null if there is none.
	 */
	public Operation getOperationByQName(String qName) {
		int colon = qName.indexOf(':');
		if (colon == -1)
			return null;
		Signature signature = signatures.get(qName.substring(0, colon));
		return signature == null ? null : signature.getOperationByName(qName.substring(colon + 1));
	}

	/**
	 * The operation with that name in any service, or null when no service or more than one offers it.
	 */
	public Operation getUniqueOperationByName(String name) {
		Operation found = null;
		for (Signature signature : signatures.values()) {
			Operation op = signature.getOperationByName(name);
			if (op != null) {
				if (found != null)
					return null;
				found = op;
			}
		}
		return found;
	}

	public boolean operationHasBoundParameters(String qName) {
		return getOperationByQName(qName).hasBoundParameters();
	}

	public Iterator<Parameter> getOpParametersIterator(String qName) {
		return getOperationByQName(qName).getParametersIterator();
	}

	public boolean paramInOpIsFree(String qName, String param) {
		Operation op = getOperationByQName(qName);
		return op.getParameterAt(op.getParameterPosition(param)).isFree();
	}

	public void setOperationParameterFree(String qName, String param) {
		Operation op = getOperationByQName(qName);
		op.getParameterAt(op.getParameterPosition(param)).setFree();
	}

	public void setOperationParametersFree(String qName) {
		getOperationByQName(qName).setParametersFree();
	}
}
