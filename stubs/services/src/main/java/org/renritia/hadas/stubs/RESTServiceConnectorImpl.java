// Stands in for the REST connector of the external multistream server: it registers REST sources
// and turns one into a pushed stream by polling it and sending each answer to a gateway.
package org.renritia.hadas.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.jws.WebService;

import org.renritia.hadas.datastream.RESTServiceConnector;

@WebService(endpointInterface = "org.renritia.hadas.datastream.RESTServiceConnector",
        targetNamespace = "http://multistreamserver.hadas.renritia.org/",
        serviceName = "RESTServiceConnectorImplService", portName = "RESTServiceConnectorImplPort")
public class RESTServiceConnectorImpl implements RESTServiceConnector {

    private final List<String> sources = new ArrayList<>();

    /**
     * Checks with a HEAD request (which does not advance the source) that the source answers.
     */
    @Override
    public synchronized int connectToRESTService(String address, String name) {
        String url = address + "/" + name;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            int code = con.getResponseCode();
            con.disconnect();
            if (code != HttpURLConnection.HTTP_OK) {
                return -3;
            }
        } catch (IOException e) {
            return -3;
        }
        sources.add(url);
        return sources.size() - 1;
    }

    @Override
    public synchronized boolean subscribeToRESTService(long time, String wsdl, String namespace, String serviceName, int id) {
        if (id < 0 || id >= sources.size()) {
            return false;
        }
        String url = sources.get(id);
        return GatewayPusher.start(time, wsdl, namespace, serviceName, () -> get(url));
    }

    private static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
