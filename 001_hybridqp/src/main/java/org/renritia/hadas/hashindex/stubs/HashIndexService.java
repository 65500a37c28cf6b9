package org.renritia.hadas.hashindex.stubs;

import java.net.MalformedURLException;
import java.net.URL;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

/**
 * Client of the per-instance HashIndex service. Every instance has the same WSDL (the server also
 * publishes it at the fixed address below); getPort(EndpointReference, HashIndex.class) reaches the
 * instance at the address carried by the reference that the factory returned.
 */
@WebServiceClient(name = "HashIndexService", targetNamespace = "http://hashindex.hadas.renritia.org/", wsdlLocation = "http://127.0.0.1:9877/hashindex?wsdl")
public class HashIndexService extends Service {

    private static final URL WSDL_LOCATION;

    static {
        try {
            WSDL_LOCATION = new URL("http://127.0.0.1:9877/hashindex?wsdl");
        } catch (MalformedURLException e) {
            throw new WebServiceException(e);
        }
    }

    public HashIndexService() {
        super(WSDL_LOCATION, new QName("http://hashindex.hadas.renritia.org/", "HashIndexService"));
    }
}
