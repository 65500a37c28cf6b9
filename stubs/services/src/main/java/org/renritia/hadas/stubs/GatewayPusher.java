// Stands in for the push loop of the external multistream server: it sends tuples one by one to
// the data() operation of a subscribed stream gateway (the processor's StreamGatewayImpl).
package org.renritia.hadas.stubs;

import java.net.URL;
import java.util.concurrent.Callable;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.renritia.hadas.streamgateway.StreamGateway;

final class GatewayPusher {

    /** Pause between two pushed tuples, in ms. */
    static final long PACE_MS = 250;

    private GatewayPusher() {
    }

    /**
     * Makes a client of the gateway and pushes the tuples given by next on a background thread,
     * one every PACE_MS, for time ms or until a call fails. Returns false when the gateway WSDL
     * cannot be used.
     */
    static boolean start(long time, String wsdl, String namespace, String serviceName, Callable<String> next) {
        final StreamGateway gateway;
        try {
            gateway = Service.create(new URL(wsdl), new QName(namespace, serviceName)).getPort(StreamGateway.class);
        } catch (Exception e) {
            System.err.println("GatewayPusher: cannot reach gateway " + wsdl + ": " + e);
            return false;
        }
        Thread pusher = new Thread(() -> {
            long end = System.currentTimeMillis() + time;
            try {
                while (System.currentTimeMillis() < end) {
                    gateway.data(next.call());
                    Thread.sleep(PACE_MS);
                }
            } catch (Exception e) {
                System.err.println("GatewayPusher: stopped pushing to " + wsdl + ": " + e);
            }
        }, "push to " + wsdl);
        pusher.setDaemon(true);
        pusher.start();
        return true;
    }
}
