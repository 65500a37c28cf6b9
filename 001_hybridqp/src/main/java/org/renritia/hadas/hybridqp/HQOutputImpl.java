/*
 * Serves HQOutput's data call by passing each request to the output operator given at construction
 * and returning its retrieveData result.
 */
package org.renritia.hadas.hybridqp;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService(endpointInterface="org.renritia.hadas.hybridqp.HQOutput")
public class HQOutputImpl {
	
	private OutputQEPOp operator;

	public HQOutputImpl(OutputQEPOp operator) {
		this.operator = operator;
	}
	
	@WebMethod
	public String data()  {
		return operator.retrieveData();
	}

}
