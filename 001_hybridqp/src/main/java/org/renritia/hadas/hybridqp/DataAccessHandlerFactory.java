/*
 * Picks the handler by the exact, case-sensitive string "SOAP"; any other communication value
 * gives a REST handler.
 */
package org.renritia.hadas.hybridqp;

public class DataAccessHandlerFactory {

	public static DataAccessHandler getDataAccessHandler(DataServiceInst dataServiceInst){

		if(dataServiceInst.getCommunication().equals("SOAP"))
			return new DataAccessHandlerSOAP(dataServiceInst);
		else
			return new DataAccessHandlerREST(dataServiceInst);

	}
}
