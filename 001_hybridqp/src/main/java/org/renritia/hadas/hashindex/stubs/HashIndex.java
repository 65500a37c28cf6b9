package org.renritia.hadas.hashindex.stubs;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * One hash index: string values stored under a key, each tagged with an id. beforeFirst(key) puts
 * the key's cursor before its first value; next(key) returns the following value, or null after the
 * last.
 */
@WebService(name = "HashIndex", targetNamespace = "http://hashindex.hadas.renritia.org/")
public interface HashIndex {

    @WebMethod
    @WebResult(name = "return")
    String getId();

    @WebMethod
    void insert(@WebParam(name = "key") String key, @WebParam(name = "value") String value,
            @WebParam(name = "id") String id);

    @WebMethod
    void removeById(@WebParam(name = "key") String key, @WebParam(name = "id") String id);

    @WebMethod
    void beforeFirst(@WebParam(name = "key") String key);

    @WebMethod
    @WebResult(name = "return")
    String next(@WebParam(name = "key") String key);
}
