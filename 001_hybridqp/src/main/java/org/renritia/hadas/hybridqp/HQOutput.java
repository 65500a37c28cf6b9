/*
 * Web-service contract with one call returning the query's output.
 */
package org.renritia.hadas.hybridqp;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService
public interface HQOutput {
	@WebMethod
	public String data();
}
