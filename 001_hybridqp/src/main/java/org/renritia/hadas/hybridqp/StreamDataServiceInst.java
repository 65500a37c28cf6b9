/*
 * Data service descriptor that adds a changeable gateway address to the communication, service
 * address and name held by its parent.
 */
package org.renritia.hadas.hybridqp;

public class StreamDataServiceInst extends DataServiceInst {

    private String gatewayAddress;

    public StreamDataServiceInst(String communication, String gatewayAddress, String serviceAddress, String serviceName) {
        super(communication, serviceAddress, serviceName);
        this.gatewayAddress = gatewayAddress;
    }

    public void setGatewayAddress(String gatewayAddress) {
        this.gatewayAddress = gatewayAddress;
    }

    public String getGatewayAddress() {
        return gatewayAddress;
    }
}
