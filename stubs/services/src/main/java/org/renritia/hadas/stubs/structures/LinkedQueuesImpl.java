// Stands in for the LinkedQueues factory web service at http://127.0.0.1:9879/linkedqueues.
package org.renritia.hadas.stubs.structures;

import java.util.HashMap;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.wsaddressing.W3CEndpointReference;

import org.renritia.hadas.linkedqueue.stubs.LinkedQueues;

/**
 * createLinkedQueue(name) publishes a new in-memory LinkedQueue at
 * http://127.0.0.1:9879/linkedqueue/<name> and returns its endpoint reference.
 * Asking again for a name already made returns the same instance.
 */
@WebService(endpointInterface = "org.renritia.hadas.linkedqueue.stubs.LinkedQueues",
		targetNamespace = "http://linkedqueue.hadas.renritia.org/",
		serviceName = "LinkedQueuesService", portName = "LinkedQueuesPort")
public class LinkedQueuesImpl implements LinkedQueues {

	private final Map<String, W3CEndpointReference> instances = new HashMap<>();

	public synchronized W3CEndpointReference createLinkedQueue(String name) {
		return instances.computeIfAbsent(name, n -> Endpoint.publish("http://127.0.0.1:9879/linkedqueue/" + n,
				new LinkedQueueImpl()).getEndpointReference(W3CEndpointReference.class));
	}
}
