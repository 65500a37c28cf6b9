/*
 * Gives JAX-WS access to the CalendarQueues factory. getCalendarQueuesPort returns a proxy for
 * createCalendarQueue, whose endpoint references are opened through CalendarQueueService to reach
 * each queue.
 */
package org.renritia.hadas.calendarqueue.stubs;

import java.net.MalformedURLException;
import java.net.URL;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

/**
 * Client of the CalendarQueues factory service. The WSDL is read from the server when the service object
 * is created.
 */
@WebServiceClient(name = "CalendarQueuesService", targetNamespace = "http://calendarqueue.hadas.renritia.org/", wsdlLocation = "http://127.0.0.1:9878/calendarqueues?wsdl")
public class CalendarQueuesService extends Service {

    private static final URL WSDL_LOCATION;

    static {
        try {
            WSDL_LOCATION = new URL("http://127.0.0.1:9878/calendarqueues?wsdl");
        } catch (MalformedURLException e) {
            // The static initializer cannot throw a checked exception, so the URL error is wrapped
            // in an unchecked WebServiceException.
            throw new WebServiceException(e);
        }
    }

    public CalendarQueuesService() {
        super(WSDL_LOCATION, new QName("http://calendarqueue.hadas.renritia.org/", "CalendarQueuesService"));
    }

    @WebEndpoint(name = "CalendarQueuesPort")
    public CalendarQueues getCalendarQueuesPort() {
        // The port QName must match the port the WSDL declares under this namespace for the proxy
        // to be created.
        return super.getPort(new QName("http://calendarqueue.hadas.renritia.org/", "CalendarQueuesPort"), CalendarQueues.class);
    }
}
