/*
 * Builds a JAX-WS client for the profile service. The class initializer parses the WSDL address
 * once. If that address is malformed, the error is not thrown while the class loads; it is stored
 * and rethrown each time the constructor runs. Otherwise the constructor passes the address and
 * the service QName to Service, which reads the WSDL at that point.
 */
package org.renritia.hadas.dataservices.stubs.profile;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

/**
 * Client of the profile service. The no-argument constructor reads the WSDL at
 * http://127.0.0.1:9882/profile?wsdl.
 */
@WebServiceClient(name = "ProfileService", targetNamespace = "http://server.profiledataservice.hadas.renritia.org/", wsdlLocation = "http://127.0.0.1:9882/profile?wsdl")
public class ProfileService extends Service {

    private final static URL PROFILESERVICE_WSDL_LOCATION;
    private final static WebServiceException PROFILESERVICE_EXCEPTION;
    private final static QName PROFILESERVICE_QNAME = new QName("http://server.profiledataservice.hadas.renritia.org/", "ProfileService");

    static {
        URL url = null;
        // Stays null when the address parses, and __getWsdlLocation tests that null to decide
        // between throwing and returning the URL.
        WebServiceException e = null;
        try {
            url = new URL("http://127.0.0.1:9882/profile?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        PROFILESERVICE_WSDL_LOCATION = url;
        PROFILESERVICE_EXCEPTION = e;
    }

    public ProfileService() {
        super(__getWsdlLocation(), PROFILESERVICE_QNAME);
    }

    private static URL __getWsdlLocation() {
        // The same stored exception is thrown on every construction, so a bad address fails each
        // new client as a WebServiceException and not as a class-initialization error.
        if (PROFILESERVICE_EXCEPTION != null) {
            throw PROFILESERVICE_EXCEPTION;
        }
        return PROFILESERVICE_WSDL_LOCATION;
    }

}
