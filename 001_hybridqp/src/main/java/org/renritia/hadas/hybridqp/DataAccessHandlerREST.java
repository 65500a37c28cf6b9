/*
 * Calls a REST data service through a ServiceProxy and turns its Tuple results into a JSON array.
 * configure builds the proxy from the service address, looks up the method by service name and
 * splits the operation's parameters into bound and free lists, so setOperation must come before
 * it. retrieve wraps the arguments into one Tuple, runs the method and rebuilds the rows as JSON
 * text. It returns null when configure failed or the parse fails.
 */
package org.renritia.hadas.hybridqp;

import fr.cnrs.liris.ds.api.format.util.ServiceProxy;
import fr.cnrs.liris.ds.model.data.Tuple;
import fr.cnrs.liris.ds.model.exception.ArgumentException;
import fr.cnrs.liris.ds.model.exception.DataServiceException;
import fr.cnrs.liris.ds.model.exception.MethodNotFoundException;
import fr.cnrs.liris.ds.model.service.Method;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.renritia.hadas.hybridqp.Log.Log;
import org.renritia.hadas.servicecatalog.Operation;
import org.renritia.hadas.servicecatalog.Parameter;

public class DataAccessHandlerREST implements DataAccessHandler {

	protected String methodName;
	protected DataServiceInst dataServiceInst;
	protected ServiceProxy proxy;	
	protected URI serviceURI;		
	private Operation operation = null;
	private Method method;
	private ArrayList<Parameter> boundParams = null;
	private ArrayList<Parameter> freeParams = null;

	public DataAccessHandlerREST(DataServiceInst dataServiceInst) {
		this.dataServiceInst = dataServiceInst;
		this.methodName = dataServiceInst.getServiceName();
	}

	public void configure() {		
		
		// create a new proxy to use the rest service
		try {
			// An IOException or DataServiceException here leaves proxy or method null, which
			// retrieve checks before calling.
			proxy = new ServiceProxy(dataServiceInst.getServiceAddress());
			method = proxy.getDescription().getMethod(dataServiceInst.getServiceName());

		} catch (IOException e) {			
			e.printStackTrace();
		} catch (DataServiceException e) {			
			e.printStackTrace();
		}
		
		extractBoundAndFreeParams();
	}

	public JSONArray retrieve(Object[] args) {
		
		// wrap the input parameters of the data service operation in a tuple
		Tuple inputParams = wrapperInputJSON(args);
		JSONArray outputParams = null;
		// configure failed, so there is nothing to call
		if (proxy == null || method == null) {
			Log.err.println("DataAccessHandlerREST.retrieve(): not configured for " + dataServiceInst.getServiceAddress());
			return null;
		}
		
		// parse the result of data service invocation
		try {
			// The call goes by the name of the method found in configure, with the arguments in
			// the order the operator built them.
			Tuple[] result = proxy.executeMethod(this.method.getName(), inputParams);
			outputParams = wrapperOutputJSON(result);
		} catch (MethodNotFoundException e) {			
			e.printStackTrace();
		} catch (ArgumentException e) {			
			e.printStackTrace();
		} 
		return outputParams;
	}
	
	public JSONArray flush() {
		return null;
	}
	
	public void close(){
		
	}

	private Tuple wrapperInputJSON(Object[] inputParams) {

		return new Tuple(inputParams);
	}

	/**
	 * Each String field of each result tuple is taken as the body of one JSON object: it is
	 * wrapped in braces, and all fields of all tuples are joined by commas into one array. For
	 * example, tuples ["\"a\":1","\"b\":2"] and ["\"a\":3"] give [{"a":1},{"b":2},{"a":3}]. An
	 * empty result gives an empty array; text that does not parse is logged and null is returned.
	 */
	private JSONArray wrapperOutputJSON(Tuple[] outputParams) {

		JSONArray outputParamsJSON = null;
		
		String result_s = "";
		Object o;
		String row;
		int t_num = 0;

		for (Tuple tuple:outputParams)
		  {
			  for (int i=0;i<tuple.getSize();i++)
			  {
				  o=tuple.getField(i);
				  row="";
				  if (o instanceof String)
					  row="{"+((String)o).trim()+"}";
				  result_s+=row.trim();
				  if (i<(tuple.getSize()-1))
					  result_s+=",";
			  }
				t_num++;
				if (t_num<outputParams.length)
					result_s+=",";
		  }

		try {
			outputParamsJSON = new JSONArray("["+ result_s +"]");
		} catch (JSONException e) {
			Log.err.println("["+ result_s +"]");
			e.printStackTrace();
		}
		
		return outputParamsJSON;
	}
	
	/**
	 * Parameters marked bound go into boundParams and all others into freeParams, each in the
	 * operation's iteration order.
	 */
	private void extractBoundAndFreeParams(){
		Iterator<Parameter> operationSchema = operation.getParametersIterator();
		freeParams = new ArrayList<Parameter>();
		boundParams = new ArrayList<Parameter>();
		while (operationSchema.hasNext()) {
			Parameter param = operationSchema.next();
			if(param.isBound()){						
				boundParams.add(param);
			}else{
				freeParams.add(param);				
			}
		}		
	}
	
	public void setProxy(ServiceProxy proxy){
		this.proxy = proxy;
	}
	
	@Override
	public DataServiceInst getDataServiceInstance() {
		return this.dataServiceInst;
	}
	
	public void setOperation(Operation operation) {
		this.operation = operation;
	}

}
