/*
 * Computes one service operation per tuple through a generated web-service stub; FunCallProjQEPOp
 * uses it for every service other than sys. init resolves the stub classes from the function name,
 * opens a port and finds the method whose parameter types come from the operation. execute
 * converts the tuple's values to that method's parameter types and returns the call's result,
 * which the projection stores under displayName. setOperation and setFunCall must be called before
 * init.
 */
package org.renritia.hadas.hybridqp;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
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

public class GenericHandler extends FunctionHandler {

	/**
	 * Port proxy from the stub service; every execute invokes the method on it.
	 */
	private Object simpleCompServicePort;
	private Method method;
	
	@Override
	public void init() {
		Log.out.println("init called in GenericHandler");

		// Get the name of the function
		Attribute functionAtt = this.getFunCall().getFunction();
		
		String prefix = Utilities.capitalizeFirst(functionAtt.toString());
		Log.out.println("prefix used in GenericHandler: " + prefix);
		
		// Failures here are only printed and leave the port or method unset, so each later execute
		// returns null.
		try {
			// look up the service stub classes for the function
			Class<? extends Service> serviceClass =
					(Class<? extends Service>) Class.forName("org.renritia.hadas.simplecompservices.stubs."+ functionAtt.toString() + "." + prefix +"Service");
			
			Class<?> wrapperClass =
					Class.forName("org.renritia.hadas.simplecompservices.stubs." + functionAtt.toString() + "." + prefix);
						
			Service service = serviceClass.newInstance();
			
			
			QName qName = new QName("http://server."+ functionAtt.toString() +"service.hadas.renritia.org/", prefix+"Port");
			this.simpleCompServicePort = service.getPort(qName, wrapperClass);
					
			Log.out.println("--- "+ prefix + " port created ---"); 
			Log.out.println("functionAtt.toString() in init:  " + functionAtt.toString() ); 
			Log.out.println("this.operation in init:  " + this.getOperation().toString() ); 
			
			Method[] methods = wrapperClass.getMethods();
			for(Method m: methods){
				Log.out.println(m.toString()); 
			}
			
			// if there is overloaded method than you must specify the types
			this.method = wrapperClass.getMethod(functionAtt.toString(), Utilities.getParameterTypes(this.getOperation())); 
			
			Log.out.println("this.method in GenericHandler:  " + this.method); 
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object execute(JSONObject data) {
		Object result = null;
		
		try {
			// The method's declared parameter types drive the conversion, because tuple values are
			// read as strings before being passed.
			Type[] gpTypes = this.method.getGenericParameterTypes();
			Object[] args = getParameterValues(this.getOperation(), this.getFunCall(), data, gpTypes);
			
			// Any exception in conversion or invocation is printed and the result stays null.
			result = this.method.invoke(this.simpleCompServicePort, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The call terms are looked up by operation parameter position; types holds the bound
	 * parameters only, so a value's type is the one at the count of values collected so far.
	 */
	private Object[] getParameterValues(Operation operation, FunctionCall funCall, JSONObject jsonObj, Type[] types) {
		List<Object> objectsList = new ArrayList<Object>();

		List<Parameter> params = operation.getParameters();
		List<Term> funCallTerms = funCall.getParameters();
		
		try {
			for (int i = 0; i < params.size(); i++) {
				if (params.get(i).isBound()) {
					Term term = funCallTerms.get(i);
	
					Object paramVal = null;
					// Literal terms are passed as they are, without conversion; terms of other
					// kinds add null.
					if ( term instanceof PrimitiveValue) {
						paramVal = ((PrimitiveValue) term).getValueAsObject();
					} else if ( term instanceof CompoundAttribute ) {
						// assuming default scope
						String paramValStr = jsonObj.get(((CompoundAttribute)term).getSecondId()).toString();
						// For parameters [bound, unbound, bound], the third parameter's value is
						// converted with types[1], since one value has already been collected.
						paramVal = Utilities.objectValueFromString(types[objectsList.size()], paramValStr);
					}
									
					objectsList.add(paramVal);
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return objectsList.toArray(new Object[0]);
	}

	@Override
	public void destroy() {
		Log.out.println("destroy called  in GenericHandler");
	}

	@Override
	public String toString() {
		return "GENERIC HANDLER FOR " + this.getFunCall().getFunction().toString();
	}
	
	/**
	 * The function name is the output key, so two calls to the same function in one projection
	 * write the same key and the later one wins.
	 */
	@Override
	public String displayName() {
		return this.getFunCall().getFunction().toString();
	}
}
