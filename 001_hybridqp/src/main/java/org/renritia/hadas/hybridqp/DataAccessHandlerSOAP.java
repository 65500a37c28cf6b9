/*
 * Calls a SOAP data service through a JAX-WS port found by reflection and parses its String reply
 * as a JSON array. The service class, wrapper class, QName, method name and operation must all be
 * set before configure. configure instantiates the Service subclass, gets a port for the wrapper
 * interface and looks up the named method with parameter types derived from the operation.
 * retrieve invokes that method on the port, and flush hands back the last parsed result once.
 */
package org.renritia.hadas.hybridqp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.json.JSONArray;
import org.json.JSONException;
import org.renritia.hadas.hybridqp.Log.Log;
import org.renritia.hadas.servicecatalog.Operation;

public class DataAccessHandlerSOAP implements DataAccessHandler {

	/**
	 * Starts as the service name and is replaced through setMethodName when the bind operators set
	 * it before configure.
	 */
	private String methodName;
	private QName qName;
	DataServiceInst dataServiceInst;

	private Class<?> serviceClass = null; 
	private Class<?> wrapperClass = null; 
	private Object dataServicePort = null; 
	private Method method = null;
	private Operation operation = null;
	/**
	 * The most recent successful parse; it is replaced only on success and cleared by flush.
	 */
	private JSONArray lastResult;

	public DataAccessHandlerSOAP(DataServiceInst dataServiceInst) {
		this.dataServiceInst = dataServiceInst;
		this.methodName = dataServiceInst.getServiceName() ;
	}

	public void configure() {
		try {
			// Any failure here, such as a service class that could not be loaded, is caught below
			// and leaves dataServicePort or method null.
			Service service = (Service)serviceClass.newInstance();
			dataServicePort = service.getPort(qName,wrapperClass);
			Log.out.println("--- " + dataServicePort.toString() + " port created ---");
			if(methodName == null) 
				Log.err.println("DataAccessHandlerSOAP.retrieve(): this.name=null");
			if(operation == null) 
				Log.err.println("DataAccessHandlerSOAP.retrieve(): this.operation=null");
			method = wrapperClass.getMethod(methodName, Utilities.getParameterTypes(operation));

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * The service must return a JSON array as a String. If configure failed, the call fails or
	 * parsing fails, this returns null and leaves lastResult as it was.
	 */
	public JSONArray retrieve(Object[] args) {
		JSONArray jsonArray = null;
		Object result = null;
		try {
			if(args == null) 
				Log.err.println("DataAccessHandlerSOAP.retrieve(): args=null");
			if(dataServicePort == null) 
				Log.err.println("DataAccessHandlerSOAP.retrieve(): this.dataServicePort=null");
			if(method == null) 
				Log.err.println("DataAccessHandlerSOAP.retrieve(): this.method=null");
			// configure failed, so there is nothing to call
			if(dataServicePort == null || method == null)
				return null;
			// args must match the parameter types that method was looked up with, in count and
			// order; a mismatch raises IllegalArgumentException, which is caught, and null is
			// returned.
			result = method.invoke(dataServicePort, args);
			String resultStr = (String)result;
			Log.out.println("SOAP resultStr: "+resultStr);
			try{
				jsonArray= new JSONArray(resultStr);
				lastResult = jsonArray;
			}catch(JSONException e){
				e.printStackTrace();
			}			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} 
		return jsonArray;
	}
	
	/**
	 * Hands back the stored result and clears it, so a second call without a new successful
	 * retrieve gives null.
	 */
	public JSONArray flush() {
		JSONArray result = lastResult;
		lastResult = null;
		return result;
	}
	
	public void close(){
		
	}

	public void setMethodName(String methodName){
		this.methodName = methodName;
	}
	
	public void setQName(String nameSpaceURI, String localPart){
		setQName(new QName(nameSpaceURI, localPart));
	}
	
	public void setQName(QName qName){
		this.qName = qName;
		
	}
	
	/**
	 * A class name that cannot be found is logged and leaves the previous class in place.
	 */
	public void setServiceClass(String className){
		try {
			setServiceClass(Class.forName(className));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void setServiceClass(Class<?> serviceClass){
		this.serviceClass = serviceClass;
		
	}
	
	public void setWrapperClass(String className){
		try {
			setWrapperClass(Class.forName(className));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void setWrapperClass(Class<?> wrapperClass){
		this.wrapperClass = wrapperClass;
		
	}
	
	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	@Override
	public DataServiceInst getDataServiceInstance() {
		return dataServiceInst;
	}
}
