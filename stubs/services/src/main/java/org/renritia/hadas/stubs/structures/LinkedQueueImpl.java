// Stands in for one instance of the LinkedQueue web service, at
// http://127.0.0.1:9879/linkedqueue/<name>.
package org.renritia.hadas.stubs.structures;

import java.util.ArrayDeque;

import javax.jws.WebService;

import org.renritia.hadas.linkedqueue.stubs.LinkedQueue;

@WebService(endpointInterface = "org.renritia.hadas.linkedqueue.stubs.LinkedQueue",
		targetNamespace = "http://linkedqueue.hadas.renritia.org/", serviceName = "LinkedQueueService",
		portName = "LinkedQueuePort")
public class LinkedQueueImpl implements LinkedQueue {

	private final ArrayDeque<String> queue = new ArrayDeque<>();

	public synchronized void enqueue(String value) {
		queue.addLast(value);
	}

	public synchronized String dequeue() {
		return queue.pollFirst();
	}
}
