package org.renritia.hadas.linkedqueue.stubs;

import java.net.MalformedURLException;
import java.net.URL;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

/**
 * Client of the per-instance LinkedQueue service. Every instance has the same WSDL (the server also
 * publishes it at the fixed address below); getPort(EndpointReference, LinkedQueue.class) reaches the
 * instance at the address carried by the reference that the factory returned.
 */
@WebServiceClient(name = "LinkedQueueService", targetNamespace = "http://linkedqueue.hadas.renritia.org/", wsdlLocation = "http://127.0.0.1:9879/linkedqueue?wsdl")
public class LinkedQueueService extends Service {

    private static final URL WSDL_LOCATION;

    static {
        try {
            WSDL_LOCATION = new URL("http://127.0.0.1:9879/linkedqueue?wsdl");
        } catch (MalformedURLException e) {
            throw new WebServiceException(e);
        }
    }

    public LinkedQueueService() {
        super(WSDL_LOCATION, new QName("http://linkedqueue.hadas.renritia.org/", "LinkedQueueService"));
    }
}
