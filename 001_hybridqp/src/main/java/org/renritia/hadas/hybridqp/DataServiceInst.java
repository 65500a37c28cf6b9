/*
 * Holds how to reach one data service. The communication kind decides the handler: "SOAP" selects
 * the SOAP handler and anything else REST. The address is what the REST proxy connects to, and the
 * name is what both handlers start from as the method name. The constructor logs all three values.
 */
package org.renritia.hadas.hybridqp;

import org.renritia.hadas.hybridqp.Log.Log;

public class DataServiceInst{

	private String communication;
	
	private String serviceAddress;
		
	private String serviceName;

	public DataServiceInst(String communication,String serviceAddress,String serviceName){
		Log.out.println("DataServiceInst.DataServiceInst()");
		Log.out.println("\t  communication:"+communication);
		Log.out.println("\t serviceAddress:"+serviceAddress);
		Log.out.println("\t    serviceName:"+serviceName);
		this.communication = communication;
		this.serviceAddress = serviceAddress;
		this.serviceName = serviceName;
	}
	
	public void setCommunication(String communication){
		this.communication = communication;
	}
	
	public String getCommunication(){
		return communication;
	}
	
	public void setServiceAddress(String serviceAddress){
		this.serviceAddress = serviceAddress;
	}
	
	public String getServiceAddress(){
		return serviceAddress;
	}
	
	public void setServiceName(String serviceName){
		this.serviceName = serviceName;
	}
	
	public String getServiceName(){
		return serviceName;
	}
	
	
}
