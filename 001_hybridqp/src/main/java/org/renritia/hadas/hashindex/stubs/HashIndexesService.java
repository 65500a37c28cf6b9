/*
 * Builds the JAX-WS client of the HashIndexes factory. The constructor passes the WSDL address and
 * service QName to Service. getHashIndexesPort then returns a proxy whose createHashIndex calls
 * give the references used with HashIndexService.
 */
package org.renritia.hadas.hashindex.stubs;

import java.net.MalformedURLException;
import java.net.URL;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

/**
 * Client of the HashIndexes factory service. The WSDL is read from the server when the service object
 * is created.
 */
@WebServiceClient(name = "HashIndexesService", targetNamespace = "http://hashindex.hadas.renritia.org/", wsdlLocation = "http://127.0.0.1:9877/hashindexes?wsdl")
public class HashIndexesService extends Service {

    private static final URL WSDL_LOCATION;

    static {
        try {
            WSDL_LOCATION = new URL("http://127.0.0.1:9877/hashindexes?wsdl");
        } catch (MalformedURLException e) {
            // Thrown from the static initializer, so a malformed address makes class
            // initialization fail with ExceptionInInitializerError before any constructor runs.
            throw new WebServiceException(e);
        }
    }

    public HashIndexesService() {
        super(WSDL_LOCATION, new QName("http://hashindex.hadas.renritia.org/", "HashIndexesService"));
    }

    @WebEndpoint(name = "HashIndexesPort")
    public HashIndexes getHashIndexesPort() {
        // The port QName has to name a port present in the WSDL; each call returns a new proxy for
        // that port.
        return super.getPort(new QName("http://hashindex.hadas.renritia.org/", "HashIndexesPort"), HashIndexes.class);
    }
}
