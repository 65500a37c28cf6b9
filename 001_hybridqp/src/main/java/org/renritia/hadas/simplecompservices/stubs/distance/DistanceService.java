/*
 * Builds a JAX-WS client for the distance service. The WSDL address is parsed once when the class
 * loads. A parse failure is kept in a static field instead of being thrown then. Each constructor
 * call goes through __getWsdlLocation, which rethrows that stored WebServiceException or returns
 * the URL for Service to read the WSDL from.
 */
package org.renritia.hadas.simplecompservices.stubs.distance;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

/**
 * Client of the distance service. The no-argument constructor reads the WSDL at
 * http://127.0.0.1:9883/distance?wsdl.
 */
@WebServiceClient(name = "DistanceService", targetNamespace = "http://server.distanceservice.hadas.renritia.org/", wsdlLocation = "http://127.0.0.1:9883/distance?wsdl")
public class DistanceService extends Service {

    private final static URL DISTANCESERVICE_WSDL_LOCATION;
    private final static WebServiceException DISTANCESERVICE_EXCEPTION;
    private final static QName DISTANCESERVICE_QNAME = new QName("http://server.distanceservice.hadas.renritia.org/", "DistanceService");

    static {
        URL url = null;
        // Stays null when the address parses; __getWsdlLocation uses that null to tell success
        // from failure.
        WebServiceException e = null;
        try {
            url = new URL("http://127.0.0.1:9883/distance?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        DISTANCESERVICE_WSDL_LOCATION = url;
        DISTANCESERVICE_EXCEPTION = e;
    }

    public DistanceService() {
        super(__getWsdlLocation(), DISTANCESERVICE_QNAME);
    }

    private static URL __getWsdlLocation() {
        // Every construction rethrows the same stored exception, so a bad address fails each new
        // client and never yields a Service with a null location.
        if (DISTANCESERVICE_EXCEPTION != null) {
            throw DISTANCESERVICE_EXCEPTION;
        }
        return DISTANCESERVICE_WSDL_LOCATION;
    }

}
