// Stands in for the BTreeIndexes factory web service at http://127.0.0.1:9880/btreeindexes.
package org.renritia.hadas.stubs.structures;

import java.util.HashMap;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.wsaddressing.W3CEndpointReference;

import org.renritia.hadas.btreeindex.stubs.BTreeIndexes;

/**
 * createBTreeIndex(name) publishes a new in-memory BTreeIndex at
 * http://127.0.0.1:9880/btreeindex/<name> and returns its endpoint reference.
 * Asking again for a name already made returns the same instance.
 */
@WebService(endpointInterface = "org.renritia.hadas.btreeindex.stubs.BTreeIndexes",
		targetNamespace = "http://btreeindex.hadas.renritia.org/",
		serviceName = "BTreeIndexesService", portName = "BTreeIndexesPort")
public class BTreeIndexesImpl implements BTreeIndexes {

	private final Map<String, W3CEndpointReference> instances = new HashMap<>();

	public synchronized W3CEndpointReference createBTreeIndex(String name) {
		return instances.computeIfAbsent(name, n -> Endpoint.publish("http://127.0.0.1:9880/btreeindex/" + n,
				new BTreeIndexImpl(n)).getEndpointReference(W3CEndpointReference.class));
	}
}
