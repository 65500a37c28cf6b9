/*
 * A query-plan operator for an on-demand data service, identified by its name. It is created
 * disabled, and its lifecycle methods only log. It carries a map of parameter values that other
 * code sets and reads.
 */
package org.renritia.hadas.hybridqp;

import java.util.Map;

import org.renritia.hadas.hsqlparser.PrimitiveValue;
import org.renritia.hadas.hybridqp.Log.Log;

public class OnDemandDataServiceQEPOp extends QEPOperator {

	private String qOpName;
	/**
	 * Values keyed by parameter name, stored as given with no copy.
	 */
	private Map<String, PrimitiveValue> freedParamValues;

	public OnDemandDataServiceQEPOp(String qOpName) {
		super(1, 1);
		this.qOpName = qOpName;
		// The operator starts disabled, so enabling it is left to its caller.
		this.setEnabled(false);
	}

	@Override
	public void init() {
		Log.out.println("init called in OnDemandDataServiceQEPOp");

	}

	@Override
	public void execute() {

		Log.out.println("execute called in OnDemandDataServiceQEPOp");

	}

	@Override
	public void destroy() {
		Log.out.println("destroy called in OnDemandDataServiceQEPOp");
	}

	public String toString() {
		return "ON-DEMAND: " + qOpName;
	}

	public void setFreedParamValues(Map<String, PrimitiveValue> map) {
		this.freedParamValues = map;
	}

	public Map<String, PrimitiveValue> getFreedParamValues() {
		return freedParamValues;
	}

	public String getQOpName() {
		return qOpName;
	}

	public void setqOpName(String qOpName) {
		this.qOpName = qOpName;
	}

}
