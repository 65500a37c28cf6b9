/*
 * Lets operators call SOAP or REST services alike and receive rows as JSON arrays.
 */
package org.renritia.hadas.hybridqp;

import org.json.JSONArray;

public interface DataAccessHandler {

	public void configure();

	public JSONArray retrieve(Object[] args);

	public JSONArray flush();
	
	public void close();

	public DataServiceInst getDataServiceInstance();
}
