package org.renritia.hadas.hybridqp;

import org.json.JSONObject;
import org.renritia.hadas.hsqlparser.Attribute;
import org.renritia.hadas.hsqlparser.Term;

/**
 * <p>Description: Implementation for SUM function</p>
 */
public class SumHandler extends FunctionHandler {

    double sum;
    String attName;

    public SumHandler() {
    }

    @Override
    public void init() {
        sum = 0;

        // Assumes the first function parameter is an Attribute; any other Term fails the cast.
        Term ter = getFunCall().getParameters().get(0);
        //retreive the name of the attribute
        attName = ((Attribute) ter).simpleAttValue();

    }

    @Override
    public Object execute(JSONObject data) {

        try {
            //retrieve attName value from data
            double fieldVal = data.getDouble(attName);

            //if there is tuple sign available than check the nature of this tuple
            if (data.has("tuple_sign")) {
                int tupleSign = data.getInt("tuple_sign");
                if (tupleSign == -1) {
                    sum -= fieldVal;
                } else {
                    sum += fieldVal;
                }
            } else {
                sum += fieldVal;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sum;
    }

    @Override
    public void destroy() {
    }


    @Override
    public String displayName() {
       return "sum_" + this.attName;
   }

}
