package org.renritia.hadas.btreeindex.stubs;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * One B-tree index of values under int keys, each tagged with an id and a field value. findMax and
 * findMin return the value with the largest / smallest field value, or null when the index is empty.
 */
@WebService(name = "BTreeIndex", targetNamespace = "http://btreeindex.hadas.renritia.org/")
public interface BTreeIndex {

    @WebMethod
    @WebResult(name = "return")
    String getId();

    @WebMethod
    void insert(@WebParam(name = "key") int key, @WebParam(name = "value") String value,
            @WebParam(name = "id") String id, @WebParam(name = "fieldValue") double fieldValue);

    @WebMethod
    void remove(@WebParam(name = "key") int key, @WebParam(name = "id") String id);

    @WebMethod
    @WebResult(name = "return")
    String findMax();

    @WebMethod
    @WebResult(name = "return")
    String findMin();
}
