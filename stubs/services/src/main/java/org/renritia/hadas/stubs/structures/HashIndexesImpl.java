// Stands in for the HashIndexes factory web service at http://127.0.0.1:9877/hashindexes.
package org.renritia.hadas.stubs.structures;

import java.util.HashMap;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.wsaddressing.W3CEndpointReference;

import org.renritia.hadas.hashindex.stubs.HashIndexes;

/**
 * createHashIndex(name) publishes a new in-memory HashIndex at
 * http://127.0.0.1:9877/hashindex/<name> and returns its endpoint reference.
 * Asking again for a name already made returns the same instance.
 */
@WebService(endpointInterface = "org.renritia.hadas.hashindex.stubs.HashIndexes",
		targetNamespace = "http://hashindex.hadas.renritia.org/",
		serviceName = "HashIndexesService", portName = "HashIndexesPort")
public class HashIndexesImpl implements HashIndexes {

	private final Map<String, W3CEndpointReference> instances = new HashMap<>();

	public synchronized W3CEndpointReference createHashIndex(String name) {
		return instances.computeIfAbsent(name, n -> Endpoint.publish("http://127.0.0.1:9877/hashindex/" + n,
				new HashIndexImpl(n)).getEndpointReference(W3CEndpointReference.class));
	}
}
