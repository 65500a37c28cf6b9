/*
 * Web service endpoint tied to one stream operator. Each one-way data call sends no reply and
 * forwards the pushed tuple string to the operator's data method.
 */
package org.renritia.hadas.hybridqp;

import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebService;

/**
 * <p>Description: StreamGatewayImpl</p>
 */

@WebService(endpointInterface = "org.renritia.hadas.streamgateway.StreamGateway")
public class StreamGatewayImpl {

    StreamDataServiceQEPOp op;

    public StreamGatewayImpl(StreamDataServiceQEPOp op) {
        this.op = op;
    }

    @Oneway
    @WebMethod
    public void data(String tuple) {
        op.data(tuple);
    }

}
