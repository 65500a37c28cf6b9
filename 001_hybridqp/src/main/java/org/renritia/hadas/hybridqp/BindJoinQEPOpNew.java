/*
 * Joins each incoming tuple with the rows a data service returns when called with parameters bound
 * from that tuple. init picks a SOAP or REST access handler and configures it, so qOpName,
 * operation and the service instance must be set first. Each execute call takes at most one tuple
 * from the queue chosen by inputAtLeft and builds the call arguments from freedParamValues and
 * attMappings. It then calls retrieve, keeps the rows that also meet the equality pairs in
 * leftJoinAtts and rightJoinAtts, and queues each merged result.
 */
package org.renritia.hadas.hybridqp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renritia.hadas.hsqlparser.PrimitiveValue;
import org.renritia.hadas.hybridqp.Log.Log;
import org.renritia.hadas.servicecatalog.Operation;
import org.renritia.hadas.servicecatalog.Parameter;

public class BindJoinQEPOpNew extends QEPOperator{
	/**
	 * Maps a bound parameter name to the attribute of the incoming tuple that supplies its value;
	 * it is read only for bound parameters absent from freedParamValues.
	 */
	private Map<String, String> attMappings;
	/**
	 * Fixed values for bound parameters; an entry here wins over any mapping in attMappings.
	 */
	private Map<String, PrimitiveValue> freedParamValues; 
	private String qOpName;
	/**
	 * Chooses which input queue execute reads; false, set by both constructors, means the right
	 * queue.
	 */
	private boolean inputAtLeft;
	/**
	 * Paired by index with rightJoinAtts: entry i names an attribute of the incoming tuple that is
	 * compared with entry i of rightJoinAtts in the service row.
	 */
	private List<String> leftJoinAtts; 
	private List<String> rightJoinAtts;
	
	private Operation operation;
	
	private OnDemandDataServiceInst onDemandDataService;
	private DataAccessHandler dataAccessHandler;
	

	public BindJoinQEPOpNew() {
		super(2,1);
		this.inputAtLeft = false;
	}

	public BindJoinQEPOpNew(OnDemandDataServiceInst onDemandDataService) {
		super(2,1);
		this.onDemandDataService = onDemandDataService;
		this.inputAtLeft = false;
	}


	public void init() {
		dataAccessHandler = DataAccessHandlerFactory.getDataAccessHandler(onDemandDataService);
		if(dataAccessHandler instanceof DataAccessHandlerSOAP){
			// Keeps the text after the first colon; with no colon indexOf gives -1, so the whole
			// name is kept. For example "ns:weather" gives "weather", which then names the stub
			// package, service class and port.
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
		// Either queue being non-empty lets the step go on, but only the queue picked by
		// inputAtLeft is polled; if that one is empty, poll yields null and the step does nothing.
		if (!getLeftInputQueue().isEmpty() || !getRightInputQueue().isEmpty()) {
			JSONObject jsonObj = null;
			if (this.inputAtLeft) {
				jsonObj = (JSONObject)getLeftInputQueue().poll();
			} else {
				jsonObj = (JSONObject)getRightInputQueue().poll();
			}
			if (jsonObj != null) {
				//execute the service here with correspondant parameters, we obtain another Tuple rtuple
				//the merging is between jsn and rtuple
				Object[] args = getParameterValues(operation, freedParamValues, attMappings,jsonObj); 
				// a tuple that cannot bind every parameter makes no call
				if (args == null) {
					return;
				}
				JSONArray jsonArray = dataAccessHandler.retrieve(args);
				JSONObject matchingJSONObj;
				try{
				for(int i=0; i<jsonArray.length();i++){
					matchingJSONObj = jsonArray.getJSONObject(i);
					if(additionalJoinsSatisfied(jsonObj, matchingJSONObj)){
						// The input tuple is the left side, so on a shared attribute name its
						// value is kept, and its tuple_id, timestamp and tuple_sign carry over.
						JSONObject mergedJSONObj = mergeTuples(jsonObj.toString(), matchingJSONObj.toString());
						getUnaryOutputQueue().add(mergedJSONObj); 
					}
				}
				}catch(Exception e){
					e.printStackTrace();
				}
					
			} // if jsonObj !=null
		} // if an input queue is not empty

	}

	/**
	 * Returns one argument per bound parameter, in the order operation.getParameters() lists them;
	 * unbound parameters get no slot. For example, bound city mapped to attribute town and bound
	 * date with a freed value give [the tuple's town, the freed date]. Any exception returns null,
	 * so execute skips the tuple.
	 */
	private Object[] getParameterValues(Operation operation,Map<String, PrimitiveValue> freedParamValues,
			Map<String, String> attMappings,JSONObject fromJSONObj) {
		List<Object> objectsList = new ArrayList<Object>();
		try {
			for (Parameter param : operation.getParameters()) {
				Object paramVal = null;
				if (param.isBound()) { // if the parameter is bound
					if (freedParamValues.containsKey(param.getName())) { // if
																			// the
																			// parameter
																			// is
																			// bound
																			// and
																			// freed
						paramVal = freedParamValues.get(param.getName())
								.getValueAsObject();
					} else { // if the parameter is bound and not freed
						String matchAtt = attMappings.get(param.getName());
						// JSONObject.get throws when the key is absent. The catch then returns
						// null, so no call is made with too few arguments.
						paramVal = fromJSONObj.get(matchAtt);
					}
					objectsList.add(paramVal);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return objectsList.toArray(new Object[0]);
	}

	/**
	 * True when every index pair matches, and also when leftJoinAtts is empty; rightJoinAtts needs
	 * at least as many entries, and both lists must be set before execute.
	 */
	private boolean additionalJoinsSatisfied(JSONObject jsonObj1, JSONObject jsonObj2){
		boolean satisfied = true;
		for(int i=0;i< this.leftJoinAtts.size();i++){
			if(!checkEquijoinCond(jsonObj1,jsonObj2,leftJoinAtts.get(i),rightJoinAtts.get(i))){
				satisfied = false;
				break;//if there is one condition not satisfied it is pointless to continue evaluating other conditions.
			}			
		}
		return satisfied;
	}
	
	
	/*********************************                            the following are supported methods                         ***********************************/
	
	public JSONObject mergeTuples(String left, String right) {
		// Copies the left attributes first, then the right ones whose names are not yet present,
		// so the left value wins on a clash; the three bookkeeping keys are dropped from both
		// sides and then taken from the left only. For example, left {a:1,tuple_id:"x"} and right
		// {a:2,b:3,tuple_id:"y"} give {a:1,b:3,tuple_id:"x"}. If the left string does not parse,
		// null is returned.
		JSONObject merged = null;
		try {
			JSONObject leftObj = new JSONObject(left);
			JSONObject rightObj = new JSONObject(right);
			merged = new JSONObject();
			Iterator<String> leftIterator = leftObj.keys();
			while (leftIterator.hasNext()) {
				String key = leftIterator.next();
				if (!key.equals("tuple_id") && !key.equals("timestamp")
						&& !key.equals("tuple_sign")) {
					merged.put(key, leftObj.get(key));
				}
			}
			Iterator<String> rightIterator = rightObj.keys();
			while (rightIterator.hasNext()) {
				String key = rightIterator.next();
				if (!key.equals("tuple_id") && !key.equals("timestamp")
						&& !key.equals("tuple_sign") && !merged.has(key))
					merged.put(key, rightObj.get(key));
			}
			// tuple id, timestamp and sign of the merged tuple come from the left tuple
			if (leftObj.has("tuple_id")) {
				String leftTupleId = leftObj.getString("tuple_id");
				merged.put("tuple_id", leftTupleId);
			}
			
			if (leftObj.has("timestamp")) {				
				long leftTimestamp = leftObj.getLong("timestamp");
				merged.put("timestamp", leftTimestamp);
			}
			if (leftObj.has("tuple_sign")) {
				int leftTupleSign = leftObj.getInt("tuple_sign");
				merged.put("tuple_sign", leftTupleSign);
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}

		return merged;
	}

	// checks that att1 of the first tuple equals att2 of the second tuple
	private boolean checkEquijoinCond(JSONObject jsonObj1, JSONObject jsonObj2,String att1, String att2) {
		// Values match only when both sides hold the same JSON type among Integer, Double and
		// String and are equal; mixed types such as 3 and 3.0 give false with a log line, and a
		// missing attribute throws inside the try and also gives false.
		boolean valid = false;
		try {
			if (jsonObj1.get(att1) instanceof Integer
					&& jsonObj2.get(att2) instanceof Integer) {
				int intVal1 = jsonObj1.getInt(att1);
				int intVal2 = jsonObj2.getInt(att2);
				valid = (intVal1 == intVal2);
			} else if (jsonObj1.get(att1) instanceof Double
					&& jsonObj2.get(att2) instanceof Double) {
				double dVal1 = jsonObj1.getDouble(att1);
				double dVal2 = jsonObj2.getDouble(att2);
				valid = (dVal1 == dVal2);
			} else if (jsonObj1.get(att1) instanceof String
					&& jsonObj2.get(att2) instanceof String) {
				String sVal1 = jsonObj1.getString(att1);
				String sVal2 = jsonObj2.getString(att2);
				valid = sVal1.equals(sVal2);
			} else {
				Log.out.println("Additional join condition over incompatible types");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return valid;
	}
	

	public void destroy() {
		Log.out.println("destroy called  in JoinQEPOp");
	}

	public boolean isInputAtLeft() {
		return inputAtLeft;
	}

	public void setInputAtLeft(boolean inputAtLeft) {
		this.inputAtLeft = inputAtLeft;
	}


	public Map<String, String> getAttMappings() {
		return attMappings;
	}

	public void setAttMappings(Map<String, String> attMappings) {
		this.attMappings = attMappings;
	}

	public Map<String, PrimitiveValue> getFreedParamValues() {
		return freedParamValues;
	}

	public void setFreedParamValues(
			Map<String, PrimitiveValue> freedParamValues) {
		this.freedParamValues = freedParamValues;
	}
	
	   public String toString() {
			return "BIND-JOIN "+onDemandDataService.getServiceName();			
	   }

	public String getQOpName() {
		return qOpName;
	}

	public void setQOpName(String opName) {
		qOpName = opName;
	}
	
    public void setLeftJoinAtts(List<String> leftJoinAtts){
    	this.leftJoinAtts = leftJoinAtts;
    }
    
    public List<String> getLeftJoinAtts() {
		return leftJoinAtts;
	}
    
	public void setRightJoinAtts(List<String> rightJoinAtts){
    	this.rightJoinAtts = rightJoinAtts;
    }
    
    public List<String> getRightJoinAtts() {
		return rightJoinAtts;
	}
    public void setOperation(Operation operation) {
    	this.operation = operation;
    }
	public Operation getOperation() {
		return operation;
	}
}
