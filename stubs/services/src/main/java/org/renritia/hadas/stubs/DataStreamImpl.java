// Stands in for one stream of the external multistream server: a DataStream SOAP endpoint that
// pushes the lines of its data file, over and over, to every subscribed gateway.
package org.renritia.hadas.stubs;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jws.WebService;

import org.renritia.hadas.datastream.DataStream;

@WebService(endpointInterface = "org.renritia.hadas.datastream.DataStream",
        targetNamespace = "http://multistreamserver.hadas.renritia.org/",
        serviceName = "DataStreamImplService", portName = "DataStreamImplPort")
public class DataStreamImpl implements DataStream {

    private final List<String> tuples;

    DataStreamImpl(List<String> tuples) {
        this.tuples = tuples;
    }

    @Override
    public boolean subscribe(long time, String wsdl, String namespace, String serviceName) {
        AtomicInteger next = new AtomicInteger();
        return GatewayPusher.start(time, wsdl, namespace, serviceName,
                () -> tuples.get(next.getAndIncrement() % tuples.size()));
    }
}
