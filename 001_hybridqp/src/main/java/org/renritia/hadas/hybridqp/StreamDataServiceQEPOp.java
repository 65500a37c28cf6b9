/*
 * Source operator that gets stream messages pushed to it instead of reading an input queue. init
 * publishes a web service gateway that hands each incoming message to data, then has the subclass
 * subscribe that gateway to the remote stream. data parses each message, optionally stamps an id,
 * a sign of 1 and an arrival time, and appends it to the single output queue, which is why execute
 * does nothing. destroy stops the published gateway.
 */
package org.renritia.hadas.hybridqp;

import java.util.UUID;

import javax.xml.ws.Endpoint;

import org.json.JSONException;
import org.json.JSONObject;
import org.renritia.hadas.hybridqp.Log.Log;

/**
 * <p>Description: StreamDataServiceOp</p>
 */
public abstract class StreamDataServiceQEPOp extends QEPOperator {

    protected final String gatewayAddress;
    protected final String serviceAddress;
    protected final String serviceName;
    protected UUID subscriptionUUID;

    protected boolean addTupleId = false;
    protected boolean addTimestamp = false;
    protected boolean addTupleSign = false;
    /**
     * Wall-clock milliseconds of the first timestamped tuple; stays -1 until one arrives, or for
     * good when timestamps are off.
     */
    protected long initTime = -1;
    /**
     * Null until init runs, which is why destroy checks it.
     */
    private Endpoint endpoint;

    /**
     * This constructor turns on all three stamps.
     */
    public StreamDataServiceQEPOp(String gatewayAddress, String serviceAddress, String serviceName) {
        super(1, 1);
        this.gatewayAddress = gatewayAddress;
        this.serviceAddress = serviceAddress;
        this.serviceName = serviceName;
        addTupleId = true;
        addTimestamp = true;
        addTupleSign = true;

        Log.out.println("CML StreamDataServiceQEPOp.StreamDataServiceQEPOp(String " + gatewayAddress + ", String "
                + serviceAddress + ", String " + serviceName + ")");
    }

    public StreamDataServiceQEPOp(String gatewayAddress, String serviceAddress, String serviceName,
            boolean addTupleId, boolean addTimestamp, boolean addTupleSign) {
        super(1, 1);
        this.gatewayAddress = gatewayAddress;
        this.serviceAddress = serviceAddress;
        this.serviceName = serviceName;
        this.addTupleId = true;
        this.addTimestamp = true;
        this.addTupleId = addTupleId;
        this.addTimestamp = addTimestamp;
        this.addTupleSign = addTupleSign;

        Log.out.println("CML StreamDataServiceQEPOp.StreamDataServiceQEPOp(String " + gatewayAddress + ", String "
                + serviceAddress + ", String " + serviceName + ",\tboolean " + addTupleId + ", boolean " + addTimestamp
                + ", boolean " + addTupleSign + ")");

    }

    @Override
    public void init() {
        // The gateway must be published before subscribing, because subscribe hands the gateway's
        // WSDL address to the stream, which then pushes to it.
        Log.out.println("init called in " + this.getClass().getName());
        //create stream endpoint
        createEndpoint();
        //subscribe to stream
        subscribe();
    }

    @Override
    public void execute() {
        //do nothing
    }

    @Override
    public void destroy() {
        Log.out.println("destroy called in " + this.getClass().getName());
        // closing the gateway ends the subscription: the stream's next push fails
        if (endpoint != null) {
            endpoint.stop();
        }
    }

    private void createEndpoint() {
        StreamGatewayImpl implObj = new StreamGatewayImpl(this);

        Log.out.println("Stream Gateway service published at address " + gatewayAddress + "/streamgateway");
        // Subclasses build the subscription WSDL address from this same "/streamgateway" path, so
        // the two must stay in step.
        endpoint = Endpoint.publish(gatewayAddress + "/streamgateway", implObj);
        Log.out.println("Stream Gateway service published at address " + gatewayAddress + "/streamgateway");
    }

    /**
     * This method is the one used to handle the events arriving from the data stream
     * The parameter of the method is the message (in JSON format) received;
     *
     * @param data String
     */
    public void data(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);

            if (addTupleId) {
                // A fresh random UUID for each message, so identical payloads still get distinct
                // ids.
                String tupleId = UUID.randomUUID().toString();
                jsonObj.put("tuple_id", tupleId);
            }

            if (addTupleSign) {
                jsonObj.put("tuple_sign", 1);
            }

            if (addTimestamp) {
                //add timestamp based on real time, do not use the timestamp available inside the data stream
                long currentTime = System.currentTimeMillis();

                if (initTime == -1) {
                    initTime = currentTime;
                }
                // put replaces any "timestamp" already in the message with the arrival time.
                jsonObj.put("timestamp", currentTime);
            }

            getUnaryOutputQueue().add(jsonObj);
        } catch (JSONException e) {
            // Malformed JSON is dropped after its stack trace prints, and nothing reaches the
            // queue.
            e.printStackTrace();
        }

    }

    /**
     * subscribe
     */
    protected abstract void subscribe();

    @Override
    public String toString() {
        return "STREAM: " + serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
