package org.renritia.hadas.linkedqueue.stubs;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.wsaddressing.W3CEndpointReference;

/**
 * Factory of LinkedQueue instances. createLinkedQueue makes a new instance under the given name and returns the
 * reference that LinkedQueueService.getPort(reference, LinkedQueue.class) reaches it by.
 */
@WebService(name = "LinkedQueues", targetNamespace = "http://linkedqueue.hadas.renritia.org/")
public interface LinkedQueues {

    @WebMethod
    @WebResult(name = "return")
    W3CEndpointReference createLinkedQueue(@WebParam(name = "name") String name);
}
