package org.renritia.hadas.hashindex.stubs;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.wsaddressing.W3CEndpointReference;

/**
 * Factory of HashIndex instances. createHashIndex makes a new instance under the given name and returns the
 * reference that HashIndexService.getPort(reference, HashIndex.class) reaches it by.
 */
@WebService(name = "HashIndexes", targetNamespace = "http://hashindex.hadas.renritia.org/")
public interface HashIndexes {

    @WebMethod
    @WebResult(name = "return")
    W3CEndpointReference createHashIndex(@WebParam(name = "name") String name);
}
