/*
 * Builds the JAX-WS client of the LinkedQueues factory. The constructor hands the WSDL address and
 * service QName to Service. getLinkedQueuesPort returns a proxy whose createLinkedQueue calls give
 * the references that LinkedQueueService reaches each queue by.
 */
package org.renritia.hadas.linkedqueue.stubs;

import java.net.MalformedURLException;
import java.net.URL;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

/**
 * Client of the LinkedQueues factory service. The WSDL is read from the server when the service object
 * is created.
 */
@WebServiceClient(name = "LinkedQueuesService", targetNamespace = "http://linkedqueue.hadas.renritia.org/", wsdlLocation = "http://127.0.0.1:9879/linkedqueues?wsdl")
public class LinkedQueuesService extends Service {

    private static final URL WSDL_LOCATION;

    static {
        try {
            WSDL_LOCATION = new URL("http://127.0.0.1:9879/linkedqueues?wsdl");
        } catch (MalformedURLException e) {
            // Raised inside the static initializer, so a malformed address surfaces as
            // ExceptionInInitializerError when the class first loads, not from the constructor.
            throw new WebServiceException(e);
        }
    }

    public LinkedQueuesService() {
        super(WSDL_LOCATION, new QName("http://linkedqueue.hadas.renritia.org/", "LinkedQueuesService"));
    }

    @WebEndpoint(name = "LinkedQueuesPort")
    public LinkedQueues getLinkedQueuesPort() {
        // The QName has to match a port named in the WSDL; each call returns a new proxy.
        return super.getPort(new QName("http://linkedqueue.hadas.renritia.org/", "LinkedQueuesPort"), LinkedQueues.class);
    }
}
