/*
 * Calls a data service once, with every bound parameter taken from freedParamValues, and emits
 * each returned row as a tuple. init chooses and configures a SOAP or REST handler, so qOpName,
 * operation and the service must be set before it. The first execute call runs the service, tags
 * each row with a fresh random UUID as tuple_id and queues it; the executed flag makes later calls
 * return at once.
 */
package org.renritia.hadas.hybridqp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renritia.hadas.hsqlparser.PrimitiveValue;
import org.renritia.hadas.hybridqp.Log.Log;
import org.renritia.hadas.servicecatalog.Operation;
import org.renritia.hadas.servicecatalog.Parameter;

public class BindSelectionQEPOp extends QEPOperator {

	/**
	 * Set to true by the only constructor, so every emitted row gets a tuple_id.
	 */
	private boolean addTupleId = false;
	
	private Map<String, PrimitiveValue> freedParamValues;
	private String qOpName;
	
	private Operation operation;
	
	/**
	 * Guards execute so that the service is called at most once per operator instance.
	 */
	private boolean executed;
	
	private OnDemandDataServiceInst onDemandDataService;

	private DataAccessHandler dataAccessHandler;

	BindSelectionQEPOp(OnDemandDataServiceInst onDemandDataService) {
		super(1, 1);
		this.onDemandDataService = onDemandDataService;
		addTupleId = true;
		executed = false;
	}

	public void init() {
		dataAccessHandler = DataAccessHandlerFactory.getDataAccessHandler(onDemandDataService);
		if(dataAccessHandler instanceof DataAccessHandlerSOAP){
			// Text after the first colon names the stub package, service class and port; a name
			// with no colon is used whole.
			String simpleOpName = qOpName.substring(qOpName.indexOf(':')+1,qOpName.length());
			String prefix = Utilities.capitalizeFirst(simpleOpName);
			((DataAccessHandlerSOAP)dataAccessHandler).setMethodName(simpleOpName);
			((DataAccessHandlerSOAP)dataAccessHandler).setServiceClass("org.renritia.hadas.dataservices.stubs."+simpleOpName+"."+prefix+"Service");
			((DataAccessHandlerSOAP)dataAccessHandler).setWrapperClass("org.renritia.hadas.dataservices.stubs."+simpleOpName+"."+prefix);
			((DataAccessHandlerSOAP)dataAccessHandler).setQName("http://server."+simpleOpName+"dataservice.hadas.renritia.org/", prefix+"Port");
			((DataAccessHandlerSOAP)dataAccessHandler).setOperation(operation);
			((DataAccessHandlerSOAP)dataAccessHandler).configure();
			
		}
		if(dataAccessHandler instanceof DataAccessHandlerREST){
			((DataAccessHandlerREST)dataAccessHandler).setOperation(operation);
			((DataAccessHandlerREST)dataAccessHandler).configure();
		}
	}

	public void execute() {
		if (executed){
			return;
		}
		Log.out.println("execute called in BindSelectionQEPOp");
		Object[] args = getParameterValues(operation, freedParamValues);
		// retrieve returns null when the call or its parse failed; no tuple is emitted then.
		JSONArray jsonArray= dataAccessHandler.retrieve(args);
		JSONObject jsonObj;
		try{
			for(int i =0; jsonArray != null && i<jsonArray.length();i++){
				jsonObj = jsonArray.getJSONObject(i);
				if (addTupleId) {
					// Replaces any tuple_id the service row already had.
					jsonObj.put("tuple_id", UUID.randomUUID().toString());
				}
			getUnaryOutputQueue().add(jsonObj);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		// Set even when the call failed or a JSONException cut the loop short, so the call is not
		// repeated.
		executed = true;
	}


	/**
	 * Collects the values of bound parameters in operation order, each looked up by parameter name
	 * in freedParamValues; unbound parameters add nothing, so a service with no bound parameters
	 * is called with an empty array.
	 */
	private Object[] getParameterValues(Operation operation,Map<String, PrimitiveValue> freedParamValues) {
		List<Object> objectsList = new ArrayList<Object>();
		
				try {
					for (Parameter param : operation.getParameters()) {
						if (param.isBound()) { //if the parameter is bound we will look in the map for it
							Object paramVal = freedParamValues.get(param.getName()).getValueAsObject();
							objectsList.add(paramVal);	
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return objectsList.toArray(new Object[0]);
			}
	
	public void destroy() {
		Log.out.println("destroy called in BindSelectionQEPOp");
	}
	
	public String toString() {
	    return "BIND-SELECTION: " + onDemandDataService.getServiceName(); 
	}

	public OnDemandDataServiceInst getOnDemandDataService() {
		return onDemandDataService;
	}

	public void setFreedParamValues(Map<String, PrimitiveValue> map) {
		freedParamValues = map;		
	}
	
	public Map<String, PrimitiveValue> getFreedParamValues(){
		return freedParamValues;
	}

	public void setQOpName(String qOpName) {
		this.qOpName = qOpName;
		
	}
	
	public String getQOpName(){
		return qOpName;
	}
	
    public void setOperation(Operation operation) {
    	this.operation = operation;
    }
	public Operation getOperation() {
		return operation;
	}

}
