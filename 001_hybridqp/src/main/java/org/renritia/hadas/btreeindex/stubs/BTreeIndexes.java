package org.renritia.hadas.btreeindex.stubs;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.wsaddressing.W3CEndpointReference;

/**
 * Factory of BTreeIndex instances. createBTreeIndex makes a new instance under the given name and returns the
 * reference that BTreeIndexService.getPort(reference, BTreeIndex.class) reaches it by.
 */
@WebService(name = "BTreeIndexes", targetNamespace = "http://btreeindex.hadas.renritia.org/")
public interface BTreeIndexes {

    @WebMethod
    @WebResult(name = "return")
    W3CEndpointReference createBTreeIndex(@WebParam(name = "name") String name);
}
