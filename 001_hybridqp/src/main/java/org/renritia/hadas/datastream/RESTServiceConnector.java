package org.renritia.hadas.datastream;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * Client interface of the connector that turns a REST source into a pushed stream (service
 * RESTServiceConnectorImplService).
 */
@WebService(name = "RESTServiceConnector", targetNamespace = "http://multistreamserver.hadas.renritia.org/")
public interface RESTServiceConnector {

    /**
     * Registers the REST source at arg0 + "/" + arg1 and returns its id, or -3 when the source
     * does not answer.
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    public int connectToRESTService(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1);

    /**
     * Pushes what the source registered as arg4 returns to the gateway described by arg1 (WSDL),
     * arg2 (namespace) and arg3 (service name) for arg0 ms.
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    public boolean subscribeToRESTService(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        int arg4);

}
