package org.renritia.hadas.calendarqueue.stubs;

import java.net.MalformedURLException;
import java.net.URL;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

/**
 * Client of the per-instance CalendarQueue service. Every instance has the same WSDL (the server also
 * publishes it at the fixed address below); getPort(EndpointReference, CalendarQueue.class) reaches the
 * instance at the address carried by the reference that the factory returned.
 */
@WebServiceClient(name = "CalendarQueueService", targetNamespace = "http://calendarqueue.hadas.renritia.org/", wsdlLocation = "http://127.0.0.1:9878/calendarqueue?wsdl")
public class CalendarQueueService extends Service {

    private static final URL WSDL_LOCATION;

    static {
        try {
            WSDL_LOCATION = new URL("http://127.0.0.1:9878/calendarqueue?wsdl");
        } catch (MalformedURLException e) {
            throw new WebServiceException(e);
        }
    }

    public CalendarQueueService() {
        super(WSDL_LOCATION, new QName("http://calendarqueue.hadas.renritia.org/", "CalendarQueueService"));
    }
}
