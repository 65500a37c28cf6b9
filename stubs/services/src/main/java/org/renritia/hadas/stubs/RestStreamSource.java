// Stands in for an external REST data source: GET /streams/<name> returns the next line of
// data/<name>.txt (cycling) as a JSON object.
package org.renritia.hadas.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

final class RestStreamSource {

    private RestStreamSource() {
    }

    /**
     * Serves each stream of tuplesByName at http://127.0.0.1:port/streams/<name>. A HEAD request
     * answers 200 without advancing the stream; unknown names get 404.
     */
    static void start(int port, Map<String, List<String>> tuplesByName) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (Map.Entry<String, List<String>> stream : tuplesByName.entrySet()) {
            List<String> tuples = stream.getValue();
            AtomicInteger next = new AtomicInteger();
            server.createContext("/streams/" + stream.getKey(), exchange -> {
                if (!exchange.getRequestURI().getPath().equals("/streams/" + stream.getKey())) {
                    send(exchange, 404, "");
                } else if (exchange.getRequestMethod().equals("HEAD")) {
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                } else {
                    send(exchange, 200, tuples.get(next.getAndIncrement() % tuples.size()));
                }
            });
        }
        server.start();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
