// Stands in for the CalendarQueues factory web service at http://127.0.0.1:9878/calendarqueues.
package org.renritia.hadas.stubs.structures;

import java.util.HashMap;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.wsaddressing.W3CEndpointReference;

import org.renritia.hadas.calendarqueue.stubs.CalendarQueues;

/**
 * createCalendarQueue(name) publishes a new in-memory CalendarQueue at
 * http://127.0.0.1:9878/calendarqueue/<name> and returns its endpoint reference.
 * Asking again for a name already made returns the same instance.
 */
@WebService(endpointInterface = "org.renritia.hadas.calendarqueue.stubs.CalendarQueues",
		targetNamespace = "http://calendarqueue.hadas.renritia.org/",
		serviceName = "CalendarQueuesService", portName = "CalendarQueuesPort")
public class CalendarQueuesImpl implements CalendarQueues {

	private final Map<String, W3CEndpointReference> instances = new HashMap<>();

	public synchronized W3CEndpointReference createCalendarQueue(String name) {
		return instances.computeIfAbsent(name, n -> Endpoint.publish("http://127.0.0.1:9878/calendarqueue/" + n,
				new CalendarQueueImpl()).getEndpointReference(W3CEndpointReference.class));
	}
}
