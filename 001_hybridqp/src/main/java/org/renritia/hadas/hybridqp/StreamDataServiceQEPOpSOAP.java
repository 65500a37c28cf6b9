package org.renritia.hadas.hybridqp;

import com.sun.xml.ws.api.addressing.AddressingVersion;
import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.api.message.Headers;
import com.sun.xml.ws.developer.WSBindingProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.renritia.hadas.datastream.DataStream;
import org.renritia.hadas.hybridqp.Log.Log;

/**
 * <p>Description: StreamDataServiceOpSOAP</p>
 */
public class StreamDataServiceQEPOpSOAP extends StreamDataServiceQEPOp {

    public StreamDataServiceQEPOpSOAP(String gatewayAddress, String serviceAddress, String serviceName) {
        super(gatewayAddress, serviceAddress, serviceName);
    }

    public StreamDataServiceQEPOpSOAP(String gatewayAddress, String serviceAddress, String serviceName,
            boolean addTupleId, boolean addTimestamp, boolean addTupleSign) {
        super(gatewayAddress, serviceAddress, serviceName, addTupleId, addTimestamp, addTupleSign);
    }

    @Override
    protected void subscribe() {
        DataStream proxy = null;
        //get a proxy to the soap endpoint
        try {
            URL url = new URL(serviceAddress + "/" + serviceName + "?wsdl");
            QName qname = new QName("http://multistreamserver.hadas.renritia.org/", "DataStreamImplService");
            Service service = Service.create(url, qname);
            proxy = service.getPort(DataStream.class);

            // Get WS-* handshake done correctly.
            // WS-* handshake is nothing but sending uuid in the
            // outbound message, which is very easily done.
            AddressingVersion av = AddressingVersion.W3C;
            //request is the outbound message.
            //make it WSBindingProvider so we
            //can configure outbound headers.
            WSBindingProvider wsbp = (WSBindingProvider) proxy;
            //this will add UUID inside Message-ID header.
            subscriptionUUID = UUID.randomUUID();
            // The UUID is kept in subscriptionUUID and sent as the WS-Addressing Message-ID on the
            // subscribe request.
            String uuid = "uuid:" + subscriptionUUID;
            //add outbound header.
            wsbp.setOutboundHeaders(new Header[]{Headers.create(av.messageIDTag, uuid)});

            long time = 500000;
            Log.out.println("Subscribing to " + serviceName + " stream with uuid: " + uuid);
            // The callback WSDL, namespace and service name must match the gateway published by
            // createEndpoint. A failed subscription is only logged.
            boolean valid = proxy.subscribe(time, gatewayAddress + "/streamgateway?wsdl", "http://hybridqp.hadas.renritia.org/", "StreamGatewayImplService");
            if (valid) {
                Log.out.println("Subscription succesful.");
            } else {
                Log.out.println("Subscription failed.");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        return "STREAM: " + serviceName;
    }
}
