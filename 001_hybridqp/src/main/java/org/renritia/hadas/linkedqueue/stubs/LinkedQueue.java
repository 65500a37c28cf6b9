package org.renritia.hadas.linkedqueue.stubs;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * One FIFO queue of strings; dequeue returns null when it is empty.
 */
@WebService(name = "LinkedQueue", targetNamespace = "http://linkedqueue.hadas.renritia.org/")
public interface LinkedQueue {

    @WebMethod
    void enqueue(@WebParam(name = "value") String value);

    @WebMethod
    @WebResult(name = "return")
    String dequeue();
}
