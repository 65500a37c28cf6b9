/*
 * Subscribes a stream operator to a REST data source through a SOAP connector service at a fixed
 * local address. subscribe first asks the connector to connect to the REST service given by
 * serviceAddress and serviceName, which returns a numeric id. Unless that id is -3, it then asks
 * the connector to push data for that id to this operator's published gateway. Each request
 * carries a WS-Addressing Message-ID that holds a new UUID, kept in subscriptionUUID. Outcomes are
 * only logged, so a failed subscription leaves the operator running with no input.
 */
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

import org.renritia.hadas.datastream.RESTServiceConnector;
import org.renritia.hadas.hybridqp.Log.Log;

/**
 * <p>Description: StreamDataServiceOpREST</p>
 */
public class StreamDataServiceQEPOpREST extends StreamDataServiceQEPOp {

    public StreamDataServiceQEPOpREST(String gatewayAddress, String serviceAddress, String serviceName) {
        super(gatewayAddress, serviceAddress, serviceName);

        Log.out.println("StreamDataServiceQEPOpREST.StreamDataServiceQEPOpREST()");
    }

    public StreamDataServiceQEPOpREST(String gatewayAddress, String serviceAddress, String serviceName,
            boolean addTupleId, boolean addTimestamp, boolean addTupleSign) {
        super(gatewayAddress, serviceAddress, serviceName, addTupleId, addTimestamp, addTupleSign);
    }

    /**
     * The method is synchronized on this operator, so overlapping calls on one instance run one at
     * a time.
     */
    @Override
    protected synchronized void subscribe() {
        RESTServiceConnector connector = null;
        //get a proxy to the soap endpoint
        try {
            // The connector's WSDL URL is fixed to the local host and does not depend on
            // serviceAddress.
            URL url = new URL("http://127.0.0.1:9876/restServiceConnector?wsdl");
            QName qname = new QName("http://multistreamserver.hadas.renritia.org/", "RESTServiceConnectorImplService");
            Service service = Service.create(url, qname);
            connector = service.getPort(RESTServiceConnector.class);

            // Get WS-* handshake done correctly.
            // WS-* handshake is nothing but sending uuid in the
            // outbound message, which is very easily done.
            AddressingVersion av = AddressingVersion.W3C;
            //request is the outbound message.
            //make it WSBindingProvider so we
            //can configure outbound headers.
            WSBindingProvider wsbp = (WSBindingProvider) connector;
            //this will add UUID inside Message-ID header.
            subscriptionUUID = UUID.randomUUID();
            String uuid = "uuid:" + subscriptionUUID;
            //add outbound header.
            wsbp.setOutboundHeaders(new Header[]{Headers.create(av.messageIDTag, uuid)});

            Log.out.println("Subscribing to RESTServiceConnectorImplService "
                    + " with uuid: " + uuid);

            String serviceAddress = this.serviceAddress;
            String serviceName = this.serviceName;

            Log.out.println("[CML] [" + System.currentTimeMillis() + "] StreamDataServiceQEPOpREST.subscribe: connector.connectToRESTService("
                    + serviceAddress + ", "
                    + serviceName + ")");

            // This is a remote call. A transport failure arrives as an unchecked exception that
            // the MalformedURLException catch does not handle, so it propagates out to init.
            int serviceID = connector.connectToRESTService(serviceAddress, serviceName);

            Log.out.println("[CML] [" + System.currentTimeMillis() + "] StreamDataServiceQEPOpREST.subscribe: connector.connectToRESTService("
                    + serviceAddress + ", "
                    + serviceName + ")=" + serviceID);
            Log.out.println("===========================================================================================");

            // Only -3 is treated as failure; any other id, negative or not, goes on to the
            // subscribe request.
            if (serviceID != -3) {
                // Passed to the connector unchanged.
                long time = 500000;
                // Matches the path that createEndpoint publishes. proxyURI and proxyName are the
                // JAX-WS default namespace and service name derived from StreamGatewayImpl's
                // package and class.
                String proxyWSDL = gatewayAddress + "/streamgateway?wsdl";
                String proxyURI = "http://hybridqp.hadas.renritia.org/";
                String proxyName = "StreamGatewayImplService";

                Log.out.println("[CML] [" + System.currentTimeMillis() + "] StreamDataServiceQEPOpREST.subscribe connector.subscribeToRESTService("
                        + time + ", "
                        + proxyWSDL + ","
                        + proxyURI + ", "
                        + proxyName + ", "
                        + serviceID + ")");

                boolean valid = connector.subscribeToRESTService(time, proxyWSDL, proxyURI, proxyName, serviceID);

                if (valid) {
                    Log.out.println("[CML] [" + System.currentTimeMillis() + "] StreamDataServiceQEPOpREST.subscribe connector.subscribeToRESTService("
                            + time + ", "
                            + proxyWSDL + ","
                            + proxyURI + ", "
                            + proxyName + ", "
                            + serviceID + ") OK");

                    Log.out.println("Subscription succesful.");
                } else {
                    Log.out.println("[CML] [" + System.currentTimeMillis() + "] StreamDataServiceQEPOpREST.subscribe connector.subscribeToRESTService("
                            + time + ", "
                            + proxyWSDL + ","
                            + proxyURI + ", "
                            + proxyName + ", "
                            + serviceID + ") FAIL");

                    Log.out.println("Subscription failed.");
                }
            } else {
                Log.out.println("REST connection failed. [" + serviceAddress + "/" + serviceName + "]");
            }

        } catch (MalformedURLException e) {
            // Covers only a malformed URL; the subscription is then skipped and init still returns
            // normally.
            e.printStackTrace();
        }
    }
}
