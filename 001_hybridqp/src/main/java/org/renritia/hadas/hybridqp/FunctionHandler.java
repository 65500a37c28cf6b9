/*
 * Base for the handlers that compute one function call in a projection. FunCallProjQEPOp creates
 * them reflectively through the no-argument constructor, then calls setOperation, setFunCall and
 * init, calls execute once per tuple and destroy at the end.
 */
package org.renritia.hadas.hybridqp;

import org.json.JSONObject;
import org.renritia.hadas.hsqlparser.FunctionCall;
import org.renritia.hadas.servicecatalog.Operation;

public abstract class FunctionHandler {
	
	private Operation operation;
	private FunctionCall funCall;
	
	public FunctionHandler() {
	}
	
	public FunctionHandler(Operation operation, FunctionCall funCall) {
		this.operation = operation;
		this.funCall = funCall;
	}
	
	public abstract void init();
	public abstract Object execute(JSONObject data);
	public abstract void destroy();
	public abstract String displayName(); // name under which the function call's result is stored
	
	public Operation getOperation() {
		return this.operation;
	}
	
	public void setOperation(Operation operation) {
		this.operation = operation;
	}
	
	public FunctionCall getFunCall() {
		return this.funCall;
	}
	
	public void setFunCall(FunctionCall funCall) {
		this.funCall = funCall;
	}
}
