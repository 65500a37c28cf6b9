// Stands in for the four data-structure web services the operators use (hash indexes, calendar
// queues, linked queues, B-tree indexes), each a factory endpoint plus one endpoint per instance.
package org.renritia.hadas.stubs;

import javax.xml.ws.Endpoint;

import org.renritia.hadas.stubs.structures.BTreeIndexImpl;
import org.renritia.hadas.stubs.structures.BTreeIndexesImpl;
import org.renritia.hadas.stubs.structures.CalendarQueueImpl;
import org.renritia.hadas.stubs.structures.CalendarQueuesImpl;
import org.renritia.hadas.stubs.structures.HashIndexImpl;
import org.renritia.hadas.stubs.structures.HashIndexesImpl;
import org.renritia.hadas.stubs.structures.LinkedQueueImpl;
import org.renritia.hadas.stubs.structures.LinkedQueuesImpl;

/**
 * Publishes the factories at http://127.0.0.1:98xx/hashindexes, /calendarqueues, /linkedqueues and
 * /btreeindexes (ports 9877 to 9880). Each also gets an unnamed instance at /hashindex (etc.), whose
 * only purpose is to serve the instance WSDL that HashIndexService (etc.) is built from; the
 * instances the factories create live at /hashindex/<name>.
 */
public class DataStructureServers {

	private static boolean started;

	public static synchronized void start() {
		if (started)
			return;
		started = true;
		// operators make several calls per tuple: answer each at once rather than after the
		// client's delayed acknowledgement
		System.setProperty("sun.net.httpserver.nodelay", "true");
		Endpoint.publish("http://127.0.0.1:9877/hashindexes", new HashIndexesImpl());
		Endpoint.publish("http://127.0.0.1:9877/hashindex", new HashIndexImpl(""));
		Endpoint.publish("http://127.0.0.1:9878/calendarqueues", new CalendarQueuesImpl());
		Endpoint.publish("http://127.0.0.1:9878/calendarqueue", new CalendarQueueImpl());
		Endpoint.publish("http://127.0.0.1:9879/linkedqueues", new LinkedQueuesImpl());
		Endpoint.publish("http://127.0.0.1:9879/linkedqueue", new LinkedQueueImpl());
		Endpoint.publish("http://127.0.0.1:9880/btreeindexes", new BTreeIndexesImpl());
		Endpoint.publish("http://127.0.0.1:9880/btreeindex", new BTreeIndexImpl(""));
	}
}
