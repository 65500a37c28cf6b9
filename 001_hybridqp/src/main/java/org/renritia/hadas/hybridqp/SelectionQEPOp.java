/*
 * Filter operator with one input and one output queue. Each execute call takes at most one tuple
 * and copies it to the output only when the tuple's attribute, compared with the fixed value by
 * the given operator, gives true.
 */
package org.renritia.hadas.hybridqp;

import org.json.JSONException;
import org.json.JSONObject;
import org.renritia.hadas.hybridqp.Log.Log;

/**
 * <p>Description: SelectionOp</p>
 */
public class SelectionQEPOp extends QEPOperator {

    private String attribute;
    private String compOp;
    /**
     * Its runtime type picks the comparison: Integer, Double or String. A value of any other type,
     * such as Long, matches no tuple.
     */
    private Object value;

    public SelectionQEPOp(String attribute, String compOp, Object value) {
        super(1, 1);
        this.attribute = attribute;
        this.compOp = compOp;
        this.value = value;
    }

    @Override
    public void init() {
        Log.out.println("init called in SelectionQEPOp");
    }

    @Override
    public void execute() {
        // The emptiness check and the poll are separate steps, so poll can still return null if
        // the queue is drained in between; the null check covers that case.
        if (getUnaryInputQueue().isEmpty() == false) {
            JSONObject jsonObj = getUnaryInputQueue().poll();
            if (jsonObj != null) {
                // A tuple that fails the test is discarded, not put back.
                if (evaluateCondition(jsonObj)) {
                    getUnaryOutputQueue().add(jsonObj);
                }
            }
        }
    }

    private boolean evaluateCondition(JSONObject jsonObj) {
        boolean valid = false;

        try {

            //check int value
            if (value instanceof Integer) {
                // With value 5 and compOp ">", a tuple {"price":7} passes and {"price":3} is
                // dropped. "!=" and "<>" give the same result.
                int intVal1 = jsonObj.getInt(attribute);
                int intVal2 = ((Integer) value).intValue();

                if (compOp.equals("<")) {
                    valid = (intVal1 < intVal2);
                } else if (compOp.equals("<=")) {
                    valid = (intVal1 <= intVal2);
                } else if (compOp.equals(">")) {
                    valid = (intVal1 > intVal2);
                } else if (compOp.equals(">=")) {
                    valid = (intVal1 >= intVal2);
                } else if (compOp.equals("=")) {
                    valid = (intVal1 == intVal2);
                } else if (compOp.equals("!=")) {
                    valid = (intVal1 != intVal2);
                } else if (compOp.equals("<>")) {
                    valid = (intVal1 != intVal2);
                }
            }

            //check double value
            if (value instanceof Double) {
                double dVal1 = jsonObj.getDouble(attribute);
                double dVal2 = ((Double) value).doubleValue();

                if (compOp.equals("<")) {
                    valid = (dVal1 < dVal2);
                } else if (compOp.equals("<=")) {
                    valid = (dVal1 <= dVal2);
                } else if (compOp.equals(">")) {
                    valid = (dVal1 > dVal2);
                } else if (compOp.equals(">=")) {
                    valid = (dVal1 >= dVal2);
                } else if (compOp.equals("=")) {
                    valid = (dVal1 == dVal2);
                } else if (compOp.equals("!=")) {
                    valid = (dVal1 != dVal2);
                } else if (compOp.equals("<>")) {
                    valid = (dVal1 != dVal2);
                }
            }

            //check if string
            if (value instanceof String) {
                // Strings support only =, != and <>. An ordering operator such as "<" leaves valid
                // false, so every tuple is dropped.
                String sVal1 = jsonObj.getString(attribute);
                String sVal2 = (String) value;

                if (compOp.equals("=")) {
                    valid = sVal1.equals(sVal2);
                } else if (compOp.equals("!=")) {
                    valid = !sVal1.equals(sVal2);
                } else if (compOp.equals("<>")) {
                    valid = !sVal1.equals(sVal2);
                }
            }


        } catch (JSONException e) {
            // A missing or non-convertible attribute ends up here, leaving valid false, so the
            // tuple is dropped.
            e.printStackTrace();
        }

        // An unrecognised compOp also falls through to false.
        return valid;
    }

    @Override
    public void destroy() {
        Log.out.println("destroy called  in SelectionQEPOp");
    }

    @Override
    public String toString() {
        return "SELECTION ON " + attribute + " " + compOp + " " + value.toString();
    }

    public String getAttribute() {
        return attribute;
    }

    public String getCompOp() {
        return compOp;
    }

    public Object getValue() {
        return value;
    }

}
