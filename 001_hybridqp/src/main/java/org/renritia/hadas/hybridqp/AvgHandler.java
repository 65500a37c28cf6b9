/*
 * Keeps a running average of one attribute for a single aggregate, where a tuple with tuple_sign
 * -1 retracts its value.
 */
package org.renritia.hadas.hybridqp;

import org.json.JSONObject;
import org.renritia.hadas.hsqlparser.Attribute;
import org.renritia.hadas.hsqlparser.Term;

public class AvgHandler extends FunctionHandler {
	
	double sum; 
	int count;
	String attName;
	
	public AvgHandler() {
		super();
	}
	
	public void init() {
		this.sum=0;
		this.count=0;
		// The first function-call parameter must be an Attribute; any other term makes this cast
		// throw.
		Term ter= this.getFunCall().getParameters().get(0);
		attName=((Attribute)ter).simpleAttValue();
	}
	
	public Object execute(JSONObject data) {
		try {
	    	double fieldVal=data.getDouble(attName);
	    	if (data.has("tuple_sign")){
	    		int tupleSign= data.getInt("tuple_sign");
	    		// a negative tuple removes its value from the average
	    		if (tupleSign==-1) {
	    			this.sum=this.sum-fieldVal;
	    			this.count=this.count-1;
	    		}
	    		else {
	    			this.sum=this.sum+fieldVal;
	    			this.count=this.count+1;
	    		}
	    	}
	    	else {
	    		this.sum=this.sum+fieldVal;
	    		this.count=this.count+1;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// sum is a double, so this is floating-point division; inserts 4 and 6 give 10/2 = 5.0. If
		// count reaches 0, for example after one insert and its retraction, the result is NaN or
		// an infinity. A tuple that fails to parse leaves the state unchanged and returns the
		// current average.
		return sum/count;
	}
	
	public void destroy() {}

	public String displayName() {
		return "avg_"+this.attName;
	}
}
