/*
 * Filters tuples by calling a remote function on each one and comparing its result with a
 * constant. init loads the generated web-service stub classes named after the function, opens a
 * port and looks up the method to call. execute then takes one tuple from the input queue, builds
 * arguments from the call's terms, invokes the method and forwards the tuple unchanged when
 * evaluateCondition holds. setOperation must be called before init, because init reads the
 * operation for logging and for the method's parameter types.
 */
package org.renritia.hadas.hybridqp;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.json.JSONObject;
import org.renritia.hadas.hsqlparser.Attribute;
import org.renritia.hadas.hsqlparser.CompoundAttribute;
import org.renritia.hadas.hsqlparser.FunctionCall;
import org.renritia.hadas.hsqlparser.PrimitiveValue;
import org.renritia.hadas.hsqlparser.Term;
import org.renritia.hadas.hybridqp.Log.Log;
import org.renritia.hadas.servicecatalog.Operation;
import org.renritia.hadas.servicecatalog.Parameter;

public class FunCallSelectionQEPOp extends QEPOperator {

	private FunctionCall funCall;
	private String compOp;
	private Operation operation;
	/**
	 * Constant the function result is compared with; it is only compared when its class matches
	 * the result's class (Integer, Double or String).
	 */
	private Object value;
	
	/**
	 * Port proxy created from the stub service in init and used as the target of every invocation.
	 */
	private Object simpleCompServicePort;
	private Method method;
	
	public FunCallSelectionQEPOp(FunctionCall funCall, String compOp, Object value) {
		super(1, 1);
		this.funCall = funCall;
		this.compOp = compOp;
		this.value = value;
	}

	/**
	 * Initialize the SELECTION operator 
	 */
	@Override
	public void init() {
		Log.out.println("init called in FunCallSelectionQEPOp");

		// Get the name of the function
		Attribute functionAtt = this.funCall.getFunction();
		
		String prefix = Utilities.capitalizeFirst(functionAtt.toString());
		
		// Any failure in loading the classes, creating the port or finding the method is only
		// printed, which leaves the port or method unset, so each later invoke throws and is
		// caught in execute.
		try {
			// look up the service stub classes for the function
			Class<? extends Service> serviceClass =
					(Class<? extends Service>) Class.forName("org.renritia.hadas.simplecompservices.stubs."+ functionAtt.toString() + "." + prefix +"Service");
			
			Class<?> wrapperClass =
					Class.forName("org.renritia.hadas.simplecompservices.stubs." + functionAtt.toString() + "." + prefix);
						
			Service service = serviceClass.newInstance();
			
			
			// Both the namespace and the port name are built from the function name, so they must
			// match what the generated stub declares.
			QName qName = new QName("http://server."+ functionAtt.toString() +"service.hadas.renritia.org/", prefix+"Port");
			this.simpleCompServicePort = service.getPort(qName, wrapperClass);
					
			Log.out.println("--- "+ prefix + " port created ---"); 
			Log.out.println("functionAtt.toString() in init:  " + functionAtt.toString() ); 
			Log.out.println("this.operation in init:  " + this.operation.toString() ); 
			
			Method[] methods = wrapperClass.getMethods();
			for(Method m: methods){
				Log.out.println(m.toString()); 
			}
			
			// if there is overloaded method than you must specify the types
			this.method = wrapperClass.getMethod(functionAtt.toString(), Utilities.getParameterTypes(this.operation)); 
			
			Log.out.println("this.method in FunCallSelectionQEPOp:  " + this.method); 
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
				
	}

	/**
	 * Filter out the tuple
	 */
	@Override
	public void execute() {
		// read from the input queue and copy the tuple to the
		// output queue if it satisfies the condition

		if (!getUnaryInputQueue().isEmpty()) {
			// The tuple is removed from the queue before anything can fail, so an exception while
			// building arguments or invoking drops that tuple instead of retrying it.
			try {
				
				// consume the tuple by removing it from the
				// input queue
				JSONObject jsonObj = getUnaryInputQueue().poll();
				
				Object[] args = this.getParameterValues(this.operation, this.funCall, jsonObj);
				
				Object result = this.method.invoke(this.simpleCompServicePort, args);
				
				if (this.evaluateCondition(result, value)) { 
					getUnaryOutputQueue().add(jsonObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
	}
	
	/**
	 * Walks the operation's parameters in order and, for each bound one, takes the call term at
	 * the same position; unbound parameters add nothing. For parameters [bound, unbound, bound]
	 * the arguments come from terms 0 and 2. A literal gives its value, a compound attribute gives
	 * the tuple value under its second id, and any other term gives null. An exception stops the
	 * walk and returns the values collected so far.
	 */
	private Object[] getParameterValues(Operation operation, FunctionCall funCall, JSONObject jsonObj) {
		List<Object> objectsList = new ArrayList<Object>();

		List<Parameter> params = operation.getParameters();
		List<Term> funCallTerms = funCall.getParameters();
		
		try {
			for (int i = 0; i < params.size(); i++) {
				if (params.get(i).isBound()) {
					Term term = funCallTerms.get(i);
	
					Object paramVal = null;
					if ( term instanceof PrimitiveValue) {
						paramVal = ((PrimitiveValue) term).getValueAsObject();
					} else if ( term instanceof CompoundAttribute ) {
						// assuming default scope
						paramVal = jsonObj.get(((CompoundAttribute)term).getSecondId());
					}
									
					objectsList.add(paramVal);
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return objectsList.toArray(new Object[0]);
	}
	
	/**
	 * True only when result and value share one class among Integer, Double and String and the
	 * operator holds; mixed classes, other classes or an unknown operator give false, and strings
	 * support only =, != and <>. For result 5, value 3 and ">" both are Integer and 5 > 3 gives
	 * true; result 5 with value 3.0 gives false.
	 */
	private boolean evaluateCondition(Object result, Object value) {
		
		boolean valid = false;
		
		if ( result instanceof Integer && value instanceof Integer ) {
			
			int intVal1 = (Integer) result;
			int intVal2 = (Integer) value;
			
			if ( this.compOp.equals("<")) {
				valid = ( intVal1 < intVal2 );
			} else if ( this.compOp.equals("<=")) {
				valid = ( intVal1 <= intVal2 );
			} else if ( this.compOp.equals(">")) {
				valid = ( intVal1 > intVal2 );
			} else if ( this.compOp.equals(">=")) {
				valid = ( intVal1 >= intVal2 );
			} else if ( this.compOp.equals("=")) {
				valid = ( intVal1 == intVal2 );
			} else if ( this.compOp.equals("!=")) {
				valid = ( intVal1 != intVal2 );
			} else if ( this.compOp.equals("<>")) {
				valid = ( intVal1 != intVal2 );
			}
							
		}
		
		if ( result instanceof Double && value instanceof Double ) {
			
			double dVal1 = (Double) result;
			double dVal2 = (Double) value;
			
			if ( this.compOp.equals("<")) {
				valid = ( dVal1 < dVal2 );
			} else if ( this.compOp.equals("<=")) {
				valid = ( dVal1 <= dVal2 );
			} else if ( this.compOp.equals(">")) {
				valid = ( dVal1 > dVal2 );
			} else if ( this.compOp.equals(">=")) {
				valid = ( dVal1 >= dVal2 );
			} else if ( this.compOp.equals("=")) {
				valid = ( dVal1 == dVal2 );
			} else if ( this.compOp.equals("!=")) {
				valid = ( dVal1 != dVal2 );
			} else if ( this.compOp.equals("<>")) {
				valid = ( dVal1 != dVal2 );
			}
							
		}
		
		if ( result instanceof String && value instanceof String ) {
			
			String sVal1 = (String) result;
			String sVal2 = (String) value;
			
			if ( this.compOp.equals("=")) {
				valid = ( sVal1.equals(sVal2) );
			} else if ( this.compOp.equals("!=")) {
				valid = (!sVal1.equals(sVal2) );
			} else if ( this.compOp.equals("<>")) {
				valid = (!sVal1.equals(sVal2) );
			}
							
		}
		
		return valid;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;	
	}
	
	public Operation getOperation() {
		return this.operation;	
	}
	
	@Override
	public void destroy() {
		Log.out.println("destroy called  in FunCallSelectionQEPOp");
	}

	@Override
	public String toString() {
		// value.toString() is called here, so this needs a non-null value.
		return "FUNCALLSELECTION ON " + this.funCall.getFunction().toString() + " " + this.compOp + " " + value.toString();
	}

}
