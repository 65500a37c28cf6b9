// Stands in for the external servers the processor talks to: the multistream server (SOAP streams
// and REST connector), a REST stream source, and the profile and distance SOAP services.
package org.renritia.hadas.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.ws.Endpoint;

/**
 * Publishes, all on 127.0.0.1:
 * <ul>
 * <li>http://127.0.0.1:9881/location and /status: DataStream endpoints (DataStreamImplService)</li>
 * <li>http://127.0.0.1:9885/streams/location and /status: REST stream source</li>
 * <li>http://127.0.0.1:9876/restServiceConnector: RESTServiceConnectorImplService</li>
 * <li>http://127.0.0.1:9882/profile: ProfileService (ProfilePort)</li>
 * <li>http://127.0.0.1:9883/distance: DistanceService (DistancePort)</li>
 * </ul>
 * Data files are read from data/ relative to the working directory (stubs/services).
 */
public final class StreamServers {

    private static final String[] STREAMS = {"location", "status"};

    private static boolean started = false;

    private StreamServers() {
    }

    /**
     * Publishes every server once; later calls in the same JVM do nothing.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        Map<String, List<String>> streams = new LinkedHashMap<>();
        for (String name : STREAMS) {
            streams.put(name, readLines(name + ".txt"));
            Endpoint.publish("http://127.0.0.1:9881/" + name, new DataStreamImpl(streams.get(name)));
        }
        try {
            RestStreamSource.start(9885, streams);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Endpoint.publish("http://127.0.0.1:9876/restServiceConnector", new RESTServiceConnectorImpl());
        Endpoint.publish("http://127.0.0.1:9882/profile", new ProfileImpl(readLines("profiles.txt")));
        Endpoint.publish("http://127.0.0.1:9883/distance", new DistanceImpl());
        started = true;
    }

    private static List<String> readLines(String fileName) {
        try {
            return Files.readAllLines(Paths.get("data", fileName)).stream()
                    .filter(line -> !line.trim().isEmpty()).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
