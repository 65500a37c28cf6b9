package org.renritia.hadas.datastream;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * Client interface of a stream server's DataStream endpoint (service DataStreamImplService).
 */
@WebService(name = "DataStream", targetNamespace = "http://multistreamserver.hadas.renritia.org/")
public interface DataStream {

    /**
     * Asks the stream to push its tuples for time ms to the data operation of the gateway
     * described by wsdl, namespace and serviceName.
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    public boolean subscribe(
        @WebParam(name = "arg0", targetNamespace = "")
        long arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3);

}
