package org.renritia.hadas.simplecompservices.stubs.distance;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * Port type of the distance computation service (port DistancePort of DistanceService).
 */
@WebService(name = "Distance", targetNamespace = "http://server.distanceservice.hadas.renritia.org/")
public interface Distance {

    /**
     * Returns the distance in kilometres between (arg0, arg1) and (arg2, arg3), latitudes and
     * longitudes in degrees.
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    public double distance(
        @WebParam(name = "arg0", targetNamespace = "")
        double arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        double arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        double arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        double arg3);

}
