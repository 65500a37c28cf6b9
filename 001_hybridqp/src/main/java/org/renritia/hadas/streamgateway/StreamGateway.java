package org.renritia.hadas.streamgateway;

import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * Endpoint interface of StreamGatewayImpl, the one-way receiver of stream tuples. It shares the
 * namespace of the published StreamGatewayImplService so its WSDL is a single document.
 */
@WebService(name = "StreamGateway", targetNamespace = "http://hybridqp.hadas.renritia.org/")
public interface StreamGateway {

    /**
     * Receives one tuple as a JSON object string.
     */
    @WebMethod
    @Oneway
    public void data(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0);

}
