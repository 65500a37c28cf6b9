package org.renritia.hadas.btreeindex.stubs;

import java.net.MalformedURLException;
import java.net.URL;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

/**
 * Client of the per-instance BTreeIndex service. Every instance has the same WSDL (the server also
 * publishes it at the fixed address below); getPort(EndpointReference, BTreeIndex.class) reaches the
 * instance at the address carried by the reference that the factory returned.
 */
@WebServiceClient(name = "BTreeIndexService", targetNamespace = "http://btreeindex.hadas.renritia.org/", wsdlLocation = "http://127.0.0.1:9880/btreeindex?wsdl")
public class BTreeIndexService extends Service {

    private static final URL WSDL_LOCATION;

    static {
        try {
            WSDL_LOCATION = new URL("http://127.0.0.1:9880/btreeindex?wsdl");
        } catch (MalformedURLException e) {
            throw new WebServiceException(e);
        }
    }

    public BTreeIndexService() {
        super(WSDL_LOCATION, new QName("http://btreeindex.hadas.renritia.org/", "BTreeIndexService"));
    }
}
