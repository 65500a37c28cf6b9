/*
 * Gives JAX-WS access to the BTreeIndexes factory. getBTreeIndexesPort returns a proxy through
 * which createBTreeIndex is called, and each reference it returns is then opened through
 * BTreeIndexService.
 */
package org.renritia.hadas.btreeindex.stubs;

import java.net.MalformedURLException;
import java.net.URL;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

/**
 * Client of the BTreeIndexes factory service. The WSDL is read from the server when the service object
 * is created.
 */
@WebServiceClient(name = "BTreeIndexesService", targetNamespace = "http://btreeindex.hadas.renritia.org/", wsdlLocation = "http://127.0.0.1:9880/btreeindexes?wsdl")
public class BTreeIndexesService extends Service {

    private static final URL WSDL_LOCATION;

    static {
        try {
            WSDL_LOCATION = new URL("http://127.0.0.1:9880/btreeindexes?wsdl");
        } catch (MalformedURLException e) {
            // The static initializer cannot throw a checked exception, so the URL error is wrapped
            // in an unchecked WebServiceException.
            throw new WebServiceException(e);
        }
    }

    public BTreeIndexesService() {
        super(WSDL_LOCATION, new QName("http://btreeindex.hadas.renritia.org/", "BTreeIndexesService"));
    }

    @WebEndpoint(name = "BTreeIndexesPort")
    public BTreeIndexes getBTreeIndexesPort() {
        // The QName must match the port named in the WSDL under this namespace for JAX-WS to build
        // the proxy.
        return super.getPort(new QName("http://btreeindex.hadas.renritia.org/", "BTreeIndexesPort"), BTreeIndexes.class);
    }
}
