// Stands in for one instance of the CalendarQueue web service, at
// http://127.0.0.1:9878/calendarqueue/<name>.
package org.renritia.hadas.stubs.structures;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.TreeMap;

import javax.jws.WebService;

import org.renritia.hadas.calendarqueue.stubs.CalendarQueue;

/**
 * A TreeMap from timestamp to the values with that timestamp, in insertion order.
 */
@WebService(endpointInterface = "org.renritia.hadas.calendarqueue.stubs.CalendarQueue",
		targetNamespace = "http://calendarqueue.hadas.renritia.org/", serviceName = "CalendarQueueService",
		portName = "CalendarQueuePort")
public class CalendarQueueImpl implements CalendarQueue {

	private final TreeMap<Long, ArrayDeque<String>> queue = new TreeMap<>();

	public synchronized boolean isEmpty() {
		return queue.isEmpty();
	}

	public synchronized String peekFirst() {
		return queue.isEmpty() ? null : queue.firstEntry().getValue().peekFirst();
	}

	public synchronized String removeFirst() {
		Map.Entry<Long, ArrayDeque<String>> first = queue.firstEntry();
		if (first == null)
			return null;
		String value = first.getValue().pollFirst();
		if (first.getValue().isEmpty())
			queue.remove(first.getKey());
		return value;
	}

	public synchronized void insert(String value, long timestamp) {
		queue.computeIfAbsent(timestamp, t -> new ArrayDeque<>()).addLast(value);
	}
}
