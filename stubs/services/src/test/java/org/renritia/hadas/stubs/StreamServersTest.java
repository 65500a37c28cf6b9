package org.renritia.hadas.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jws.WebService;
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renritia.hadas.datastream.DataStream;
import org.renritia.hadas.datastream.RESTServiceConnector;
import org.renritia.hadas.streamgateway.StreamGateway;

public class StreamServersTest {

    private static final String STREAM_NS = "http://multistreamserver.hadas.renritia.org/";
    private static final String GATEWAY_NS = "http://hybridqp.hadas.renritia.org/";

    /** Published like the processor's StreamGatewayImpl; collects the pushed tuples. */
    @WebService(endpointInterface = "org.renritia.hadas.streamgateway.StreamGateway",
            targetNamespace = GATEWAY_NS, serviceName = "StreamGatewayImplService")
    public static class Gateway implements StreamGateway {
        final BlockingQueue<String> tuples = new LinkedBlockingQueue<>();

        @Override
        public void data(String tuple) {
            tuples.add(tuple);
        }
    }

    @BeforeClass
    public static void startServers() {
        StreamServers.start();
    }

    private static Gateway publishGateway(String address) {
        Gateway gateway = new Gateway();
        Endpoint.publish(address, gateway);
        return gateway;
    }

    /** The gateway must receive the file's lines in order, then start over. */
    private static void assertReceivesCycling(Gateway gateway, String file) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("data", file));
        for (int i = 0; i <= lines.size(); i++) {
            assertEquals(lines.get(i % lines.size()), gateway.tuples.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void pushesStreamTuplesToSubscribedGateways() throws Exception {
        Gateway soapGateway = publishGateway("http://127.0.0.1:9894/streamgateway");
        DataStream stream = Service.create(new URL("http://127.0.0.1:9881/location?wsdl"),
                new QName(STREAM_NS, "DataStreamImplService")).getPort(DataStream.class);
        assertTrue(stream.subscribe(10000, "http://127.0.0.1:9894/streamgateway?wsdl", GATEWAY_NS, "StreamGatewayImplService"));
        assertReceivesCycling(soapGateway, "location.txt");

        Gateway restGateway = publishGateway("http://127.0.0.1:9895/streamgateway");
        RESTServiceConnector connector = Service.create(new URL("http://127.0.0.1:9876/restServiceConnector?wsdl"),
                new QName(STREAM_NS, "RESTServiceConnectorImplService")).getPort(RESTServiceConnector.class);
        assertEquals(-3, connector.connectToRESTService("http://127.0.0.1:9885/streams", "nothere"));
        int id = connector.connectToRESTService("http://127.0.0.1:9885/streams", "status");
        assertTrue(connector.subscribeToRESTService(10000, "http://127.0.0.1:9895/streamgateway?wsdl", GATEWAY_NS, "StreamGatewayImplService", id));
        assertReceivesCycling(restGateway, "status.txt");
    }

    /** Ports are made and called reflectively, as DataAccessHandlerSOAP and GenericHandler do. */
    private static Object call(String pkg, String name, String ns, Class<?>[] types, Object... args) throws Exception {
        String prefix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Class<?> wrapperClass = Class.forName(pkg + "." + name + "." + prefix);
        Service service = (Service) Class.forName(pkg + "." + name + "." + prefix + "Service").getDeclaredConstructor().newInstance();
        Object port = service.getPort(new QName(ns, prefix + "Port"), wrapperClass);
        Method method = wrapperClass.getMethod(name, types);
        return method.invoke(port, args);
    }

    @Test
    public void answersProfileAndDistanceCalls() throws Exception {
        String pkg = "org.renritia.hadas.dataservices.stubs";
        String ns = "http://server.profiledataservice.hadas.renritia.org/";
        Class<?>[] one = {String.class};
        JSONArray aaron = new JSONArray((String) call(pkg, "profile", ns, one, "Aaron"));
        assertEquals(1, aaron.length());
        JSONObject profile = aaron.getJSONObject(0);
        assertEquals("Aaron", profile.getString("nickname"));
        assertEquals(25, profile.getInt("age"));
        assertEquals("Paris", profile.getString("city"));
        assertEquals(0, new JSONArray((String) call(pkg, "profile", ns, one, "Nobody")).length());

        pkg = "org.renritia.hadas.simplecompservices.stubs";
        ns = "http://server.distanceservice.hadas.renritia.org/";
        Class<?>[] four = {double.class, double.class, double.class, double.class};
        // Paris to Lyon, and the Eiffel Tower to a point about 100 m away
        assertEquals(391.5, (Double) call(pkg, "distance", ns, four, 48.8566, 2.3522, 45.7640, 4.8357), 0.1);
        assertEquals(0.1115, (Double) call(pkg, "distance", ns, four, 48.8584, 2.2945, 48.85889, 2.29583), 0.001);
    }
}
