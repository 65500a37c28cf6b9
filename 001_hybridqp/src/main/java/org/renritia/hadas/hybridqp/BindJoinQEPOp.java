/*
 * Joins a stream of JSON tuples with the rows that an on-demand data service returns for each
 * tuple. init gets a data access handler for the service and, if it is a SOAP or REST handler,
 * configures it with the operation. Each execute call then takes one tuple from the input side
 * chosen by inputAtLeft and builds call arguments from constants and the tuple's attributes. It
 * retrieves the matching rows, keeps those that pass the paired equality checks in leftJoinAtts
 * and rightJoinAtts, and queues each merged pair. The setters must be called before init and
 * execute read the values they set.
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

public class BindJoinQEPOp extends QEPOperator {

    // variables holding the info to be used in execution time
    private Map<String, String> attMappings;

    /**
     * Maps a parameter name to a constant value; such a parameter takes this value instead of one
     * read from the tuple.
     */
    private Map<String, PrimitiveValue> freedParamValues;    
    
    /**
     * Only the part after the first colon is used, and only when the handler is a SOAP handler.
     */
    private String qOpName;
    /**
     * Both constructors set this to false, so tuples come from the right input queue unless it is
     * changed; execute never reads the other queue.
     */
    private boolean inputAtLeft;

    /**
     * Paired by index with rightJoinAtts: entry i names an attribute of the input tuple that must
     * equal entry i of rightJoinAtts in a service row. rightJoinAtts needs at least as many
     * entries, or the check throws.
     */
    private List<String> leftJoinAtts;
    private List<String> rightJoinAtts;
    
    /**
     * Supplies the parameter list that execute uses to build arguments, and is passed to the
     * handler in init.
     */
    private Operation operation;
    
    private OnDemandDataServiceInst onDemandDataService;
    
    /**
     * Created in init; execute calls retrieve on it, so init must run first.
     */
    private DataAccessHandler dataAccessHandler;

    public BindJoinQEPOp() {
        super(2, 1);
        this.inputAtLeft = false;
    }
    
    public BindJoinQEPOp(OnDemandDataServiceInst onDemandDataService) {
        super(2, 1);
        this.onDemandDataService = onDemandDataService;
        // Reads the service name at once, so the service passed in must not be null.
        Log.out.println("BindJoinQEPOp.BindJoinQEPOp() this.onDemandDataService.getServiceName()=" + this.onDemandDataService.getServiceName());
        this.inputAtLeft = false;
    }

    @Override
    public void init() {

        dataAccessHandler = DataAccessHandlerFactory.getDataAccessHandler(onDemandDataService);

        // Only SOAP and REST handlers are configured here; a handler of any other type is used as
        // the factory returned it.
        if (dataAccessHandler instanceof DataAccessHandlerSOAP) {

            // Drops everything up to the first colon, so "ns:findItems" gives "findItems" and
            // prefix becomes "FindItems", and the service class is then
            // stubs.findItems.FindItemsService. Without a colon, indexOf returns -1 and the whole
            // name is kept.
            String simpleOpName
                    = qOpName.substring(qOpName.indexOf(':') + 1, qOpName.length());
            String prefix = Utilities.capitalizeFirst(simpleOpName);

            ((DataAccessHandlerSOAP) dataAccessHandler).setMethodName(simpleOpName);
            ((DataAccessHandlerSOAP) dataAccessHandler).setServiceClass("org.renritia.hadas.dataservices.stubs." + simpleOpName + "." + prefix + "Service");
            ((DataAccessHandlerSOAP) dataAccessHandler).setWrapperClass("org.renritia.hadas.dataservices.stubs." + simpleOpName + "." + prefix);
            ((DataAccessHandlerSOAP) dataAccessHandler).setQName("http://server." + simpleOpName + "dataservice.hadas.renritia.org/", prefix + "Port");
            ((DataAccessHandlerSOAP) dataAccessHandler).setOperation(this.operation);
            ((DataAccessHandlerSOAP) dataAccessHandler).configure();
        }
        
        if (dataAccessHandler instanceof DataAccessHandlerREST) {
            ((DataAccessHandlerREST) dataAccessHandler).setOperation(this.operation);
            ((DataAccessHandlerREST) dataAccessHandler).configure();
        }
        
    }

    @Override
    public void execute() {

        // Both queues are tested, but only the side chosen by inputAtLeft is polled. If only the
        // other side holds tuples, poll returns null and the call does nothing.
        if (!getLeftInputQueue().isEmpty() || !getRightInputQueue().isEmpty()) {

            JSONObject jsonObj = null;
            if (inputAtLeft) { // consume from the left child
                jsonObj = (JSONObject) getLeftInputQueue().poll();
            } else { // consume from the right child
                jsonObj = (JSONObject) getRightInputQueue().poll();
            }

            if (jsonObj != null) {
                // get a list of values that will be used as actual parameters for the invocation
                Object[] args = getParameterValues(operation, freedParamValues, attMappings, jsonObj);
                // a tuple that cannot bind every parameter makes no call
                if (args == null) {
                    return;
                }
                // invoke method on the service
                JSONArray jsonArray = dataAccessHandler.retrieve(args);
                // One input tuple leads to one retrieval, and every returned row is a candidate
                // partner for it.
                try {
                    // generate the composite tuples
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject matchingJSONObj = jsonArray.getJSONObject(i);
                        // With empty join lists every returned row is merged.
                        if (additionalJoinsSatisfied(jsonObj, matchingJSONObj)) {
                            // merge both tuples in a single one
                            JSONObject mergedJSONObj = mergeTuples(jsonObj.toString(), matchingJSONObj.toString());
                            // place the result tuple in the output queue
                            getUnaryOutputQueue().add(mergedJSONObj);
                        }
                    }
                } catch (Exception e) {
                    // An exception partway through stops the loop; merged tuples already queued
                    // stay, and the remaining rows are lost.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Collects values for bound parameters only, in the order the operation lists them, because
     * they are passed positionally. A constant in freedParamValues takes precedence over the
     * mapped attribute of the tuple. Returns null when the tuple lacks a mapped attribute.
     */
    private Object[] getParameterValues(Operation operation,
            Map<String, PrimitiveValue> freedParamValues,
            Map<String, String> attMappings,
            JSONObject fromJSONObj) {
        List<Object> objectsList = new ArrayList<Object>();

        try {
            for (Parameter param : operation.getParameters()) {

                Object paramVal = null;

                if (param.isBound()) {
                    if (freedParamValues.containsKey(param.getName())) { // constant value
                        paramVal = freedParamValues.get(param.getName()).getValueAsObject();
                    } else { // get the value from the att mapped with parameterName
                        String matchAtt = this.attMappings.get(param.getName());
                        // JSONObject.get throws when the attribute is absent, and a parameter with
                        // no mapping gives a null key that get also rejects; either exception
                        // makes the method return null.
                        paramVal = fromJSONObj.get(matchAtt);
                    }

                    objectsList.add(paramVal);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return objectsList.toArray(new Object[]{});
    }

    private boolean additionalJoinsSatisfied(JSONObject jsonObj1, JSONObject jsonObj2) {

        // Starts true so that empty join lists accept every pair; the loop stops at the first
        // failed condition.
        boolean satisfied = true;
        // iterate over all additional joins: left part
        for (int i = 0; i < leftJoinAtts.size(); i++) {
            // check the join condition
            if (!checkEquijoinCond(jsonObj1, jsonObj2, leftJoinAtts.get(i), rightJoinAtts.get(i))) {
                satisfied = false;
                break;
            }
        }
        return satisfied;
    }

    /**
     * Left attributes win on name clashes, and tuple_id, timestamp and tuple_sign come only from
     * the left tuple. For example, left {a:1, tuple_id:"t1"} and right {a:2, b:3, tuple_id:"t9"}
     * merge to {a:1, b:3, tuple_id:"t1"}.
     */
    public JSONObject mergeTuples(String left, String right) {

        // Stays null if either string fails to parse; if a later read throws, the partly filled
        // object is returned.
        JSONObject merged = null;

        try {

            // convert tuples from string to jsonobject
            JSONObject leftObj = new JSONObject(left);
            JSONObject rightObj = new JSONObject(right);

            // merging the tuples
            merged = new JSONObject();

            // put all attributes from the tuple at the left side except tupleId, timestamp and tupleSign
            Iterator<String> leftIterator = leftObj.keys();
            while (leftIterator.hasNext()) {
                String key = leftIterator.next();
                // These three keys are skipped here so that only the left tuple's values are
                // written after both loops.
                if (!(key.equals("tuple_id") || key.equals("timestamp") || key.equals("tuple_sign"))) {
                    merged.put(key, leftObj.get(key));
                }
            }

            // put all distinct attributes from the tuple at the right side except tupleId, timestamp and tupleSign
            Iterator<String> rightIterator = rightObj.keys();
            while (rightIterator.hasNext()) {
                String key = rightIterator.next();
                if (!(key.equals("tuple_id") || key.equals("timestamp") || key.equals("tuple_sign"))) {
                    // Keeps the left value for a shared key.
                    if (!merged.has(key)) {
                        merged.put(key, rightObj.get(key));
                    }
                }
            }

            // put tupleId, timestamp and tupleSign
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

    /**
     * Values match only when both have the same JSON type (Integer, Double or String) and are
     * equal. Comparing 5 with 5.0, or an Integer with a Long, logs incompatible types and gives
     * false. A missing attribute throws inside the try and also gives false.
     */
    private boolean checkEquijoinCond(JSONObject jsonObj1, JSONObject jsonObj2, String att1, String att2) {

        boolean valid = false;
        try {

            if (jsonObj1.get(att1) instanceof Integer && jsonObj2.get(att2) instanceof Integer) {
                int intVal1 = jsonObj1.getInt(att1);
                int intVal2 = jsonObj2.getInt(att2);
                valid = intVal1 == intVal2;
            } else if (jsonObj1.get(att1) instanceof Double && jsonObj2.get(att2) instanceof Double) {
                double dVal1 = jsonObj1.getDouble(att1);
                double dVal2 = jsonObj2.getDouble(att2);
                valid = (dVal1 == dVal2);
            } else if (jsonObj1.get(att1) instanceof String && jsonObj2.get(att2) instanceof String) {
                String sVal1 = jsonObj1.getString(att1);
                String sVal2 = jsonObj2.getString(att2);
                valid = (sVal1.equals(sVal2));
            } else {
                Log.out.println("Additional join condition over incompatible types");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return valid;
    }

    @Override
    public void destroy() {
        Log.out.println("destroy called  in JoinQEPOp");
    }

    public boolean isInputAtLeft() {
        return inputAtLeft;
    }

    public void setInputAtLeft(boolean val) {
        inputAtLeft = val;
    }

    public Map<String, String> getAttMappings() {
        return attMappings;
    }

    public void setAttMappings(Map<String, String> mappings) {
        this.attMappings = mappings;
    }

    public Map<String, PrimitiveValue> getFreedParamValues() {
        return freedParamValues;
    }

    public void setFreedParamValues(Map<String, PrimitiveValue> freedParamValues) {
        this.freedParamValues = freedParamValues;
    }

    @Override
    public String toString() {
        // Reads the service name, so it needs onDemandDataService to be set.
        return "BIND-JOIN " + onDemandDataService.getServiceName();
    }

    /**
     * @return the qOpName
     */
    public String getQOpName() {
        return qOpName;
    }

    /**
     * @param qOpName the qOpName to set
     */
    public void setQOpName(String qOpName) {
        this.qOpName = qOpName;
    }

    public void setLeftJoinAtts(List<String> leftJoinAtts) {
        this.leftJoinAtts = leftJoinAtts;
    }

    public List<String> getLeftJoinAtts() {
        return leftJoinAtts;
    }

    public void setRightJoinAtts(List<String> rightJoinAtts) {
        this.rightJoinAtts = rightJoinAtts;
    }

    public List<String> getRightJoinAtts() {
        return rightJoinAtts;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public Operation getOperation() {
        return this.operation;
    }
}
