package org.renritia.hadas.dataservices.stubs.profile;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * Port type of the profile data service (port ProfilePort of ProfileService).
 */
@WebService(name = "Profile", targetNamespace = "http://server.profiledataservice.hadas.renritia.org/")
public interface Profile {

    /**
     * Returns the profiles whose nickname is arg0, as a JSON array string.
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    public String profile(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0);

}
