// Stands in for the external distance computation service (DistanceService, port DistancePort).
package org.renritia.hadas.stubs;

import javax.jws.WebService;

import org.renritia.hadas.simplecompservices.stubs.distance.Distance;

@WebService(endpointInterface = "org.renritia.hadas.simplecompservices.stubs.distance.Distance",
        targetNamespace = "http://server.distanceservice.hadas.renritia.org/",
        serviceName = "DistanceService", portName = "DistancePort")
public class DistanceImpl implements Distance {

    private static final double EARTH_RADIUS_KM = 6371;

    /**
     * Great-circle (haversine) distance in kilometres between two points given in degrees.
     */
    @Override
    public double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }
}
