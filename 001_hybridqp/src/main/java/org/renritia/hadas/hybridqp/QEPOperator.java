/*
 * Base class for query plan operators that move tuples as JSON objects through numbered slots of
 * concurrent queues. A subclass fixes the slot counts in its constructor. Queues are then set into
 * the slots from outside, and the subclass's init, execute and destroy read the input slots and
 * fill the output slots. The unary and left accessors share slot 0, and the right accessors use
 * slot 1. The string helpers parse a tuple's text to read or stamp its "tuple_sign", "timestamp"
 * or any other field, printing the stack trace and falling back to null or 0 when parsing fails.
 */
package org.renritia.hadas.hybridqp;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * <p>Description: A abstract class representing a query evaluation plan operator</p>
 */
public abstract class QEPOperator implements DataDriven {

    /**
     * Only the counted constructor creates these lists; the no-argument constructor leaves them
     * null, so the queue accessors apply only to operators built with counts.
     */
    private ArrayList<ConcurrentLinkedQueue<JSONObject>> inputQueues;
    private ArrayList<ConcurrentLinkedQueue<JSONObject>> outputQueues;

    private boolean initiated;
    private boolean executing;
    private boolean destroyed;
    private boolean enabled;

    private String id;

    public QEPOperator() {
        initiated = false;
        executing = false;
        destroyed = false;
        enabled = true;
        this.id = UUID.randomUUID().toString();
    }

    /**
     * Fills each list with nulls so that set(index, ...) can place queues in any order.
     * ArrayList.set throws for an index that was never filled, so with counts 1 and 1 only index 0
     * is valid.
     */
    public QEPOperator(int nInputQueues, int nOutputQueues) {
        inputQueues = new ArrayList<ConcurrentLinkedQueue<JSONObject>>(nInputQueues);
        outputQueues = new ArrayList<ConcurrentLinkedQueue<JSONObject>>(nOutputQueues);
        for (int i = 0; i < nInputQueues; i++) {
            inputQueues.add(null);
        }
        for (int i = 0; i < nOutputQueues; i++) {
            outputQueues.add(null);
        }
        initiated = false;
        executing = false;
        destroyed = false;
        enabled = true;
        this.id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public void setInputQueue(ConcurrentLinkedQueue<JSONObject> queue, int index) {
        inputQueues.set(index, queue);
    }
    
    public ConcurrentLinkedQueue<JSONObject> getInputQueue(int index) {
        return inputQueues.get(index);
    }
    
    public void setOutputQueue(ConcurrentLinkedQueue<JSONObject> queue, int index) {
        outputQueues.set(index, queue);
    }

    public ConcurrentLinkedQueue<JSONObject> getOutputQueue(int index) {
        return outputQueues.get(index);
    }

    public void setUnaryInputQueue(ConcurrentLinkedQueue<JSONObject> queue) {
        this.inputQueues.set(0, queue);
    }

    public ConcurrentLinkedQueue<JSONObject> getUnaryInputQueue() {
        return this.inputQueues.get(0);
    }

    public void setUnaryOutputQueue(ConcurrentLinkedQueue<JSONObject> queue) {
        this.outputQueues.set(0, queue);
    }

    public ConcurrentLinkedQueue<JSONObject> getUnaryOutputQueue() {
        return this.outputQueues.get(0);
    }

    public void setLeftInputQueue(ConcurrentLinkedQueue<JSONObject> queue) {
        inputQueues.set(0, queue);
    }

    public ConcurrentLinkedQueue<JSONObject> getLeftInputQueue() {
        return inputQueues.get(0);
    }

    /**
     * Needs an input count of at least 2; with a single input slot, index 1 is out of range and
     * set throws IndexOutOfBoundsException.
     */
    public void setRightInputQueue(ConcurrentLinkedQueue<JSONObject> queue) {
        inputQueues.set(1, queue);
    }

    public ConcurrentLinkedQueue<JSONObject> getRightInputQueue() {
        return inputQueues.get(1);
    }

    //implementation of DataDriven interface
    public abstract void init();

    public abstract void execute();

    public abstract void destroy();
//end of DataDriven interface

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Parses the string and appends it to output slot 0. Text that is not valid JSON is dropped
     * after its stack trace prints, and 1 is returned either way.
     */
    public int output(String tuple) {
        try {
            getUnaryOutputQueue().add(new JSONObject(tuple));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * setTupleSign
     *
     * @param tuple String
     * @param sign int
     * @return String
     */
    public String setTupleSign(String tuple, int sign) {
        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject(tuple);
            // put overwrites any existing sign, so {"a":1,"tuple_sign":1} with sign -1 becomes
            // {"a":1,"tuple_sign":-1}.
            jsonObj.put("tuple_sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null when the tuple is not JSON
        return jsonObj == null ? null : jsonObj.toString();
    }

    /**
     * getTupleSign
     *
     * @param tuple String
     * @return int
     */
    public int getTupleSign(String tuple) {
        // Unparseable text or a missing field leaves the default, so 0 comes back, which cannot be
        // told apart from a stored 0.
        JSONObject jsonObj = null;
        int sign = 0;

        try {
            jsonObj = new JSONObject(tuple);
            sign = jsonObj.getInt("tuple_sign");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * setTupleTimestamp
     *
     * @param tuple String
     * @param timestamp long
     * @return String
     */
    public String setTupleTimestamp(String tuple, long timestamp) {
        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject(tuple);
            jsonObj.put("timestamp", timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // null when the tuple is not JSON
        return jsonObj == null ? null : jsonObj.toString();
    }

    /**
     * getTupleTimestamp
     *
     * @param tuple String
     * @return Long
     */
    public Long getTupleTimestamp(String tuple) {
        // Returns null rather than a number when the text cannot be parsed or has no numeric
        // "timestamp".
        JSONObject jsonObj = null;
        Long timestamp = null;

        try {
            jsonObj = new JSONObject(tuple);
            timestamp = new Long(jsonObj.getLong("timestamp"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    /**
     * getTupleAtt
     *
     * @param tuple String
     * @param att String
     * @return Object
     */
    public Object getTupleAtt(String tuple, String att) {
        // get throws for a missing key, so an absent field or unparseable text gives null here.
        JSONObject jsonObj = null;
        Object retVal = null;
        try {
            jsonObj = new JSONObject(tuple);
            retVal = jsonObj.get(att);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * getTupleAttAsStr
     *
     * @param tuple String
     * @param att String
     * @return String
     */
    public String getTupleAttAsStr(String tuple, String att) {
        // Requires the field to exist in a parseable tuple; otherwise getTupleAtt yields null and
        // the toString call throws NullPointerException.
        return getTupleAtt(tuple, att).toString();
    }

}
