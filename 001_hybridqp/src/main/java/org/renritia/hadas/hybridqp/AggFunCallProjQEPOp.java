/*
 * Projects each incoming JSON tuple onto its annotation fields, plain attributes and aggregate
 * results, and keeps separate aggregate state per group-by key. Each execute call takes at most
 * one tuple and builds its group key from the group-by values. The first time a key appears, the
 * operator creates one FunctionHandler per function-call term. Each handler is fed the tuple, and
 * its result is stored under the handler's display name. The projected object then goes to the
 * output queue. destroy releases the handlers of every group.
 */
package org.renritia.hadas.hybridqp;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renritia.hadas.hsqlparser.Attribute;
import org.renritia.hadas.hsqlparser.FunctionCall;
import org.renritia.hadas.hsqlparser.Term;
import org.renritia.hadas.hybridqp.Log.Log;
import org.renritia.hadas.servicecatalog.Operation;

public class AggFunCallProjQEPOp  extends QEPOperator {

	/**
	 * These annotation fields are copied unchanged whenever the input tuple has them.
	 */
	String[] defaultAtts= {"timestamp","tuple_sign","tuple_id"};

	List<Attribute> groupByAtts;
	List<org.renritia.hadas.hsqlparser.Term> terms;
	/**
	 * Maps a term's position in terms to its catalog operation; only positions holding
	 * function-call terms are looked up.
	 */
	HashMap<Integer,Operation> termPosToOp;
	/**
	 * Keys are the group key, "_" and the term position; for example, "eu_2" is the handler for
	 * term 2 in group "eu".
	 */
	HashMap<String,FunctionHandler> groupAndTermPosToHandler;
	/**
	 * Marks group keys whose handlers have already been built; only true is ever stored.
	 */
	HashMap<String,Boolean> groupExists;

	public AggFunCallProjQEPOp(List<org.renritia.hadas.hsqlparser.Term> terms,
			HashMap<Integer,Operation> termPosToOp,
			List<Attribute> groupByAtts) {
		super(1, 1);
		this.terms=terms;
		this.termPosToOp=termPosToOp;
		this.groupAndTermPosToHandler= new HashMap<String,FunctionHandler>();
		this.groupByAtts=groupByAtts;
		this.groupExists=new HashMap<String,Boolean>();
	}

	@Override
	public void init() {}
	
	public void initHandlers(String groupKeyPrefix) {

		// The group is marked before any handler loads, so a handler that fails here is not
		// retried for later tuples of the same group.
		this.groupExists.put(groupKeyPrefix,true);
		// i counts every term, not only function calls, so handler keys line up with the positions
		// execute uses.
		int i=0;
		for (Term ter: this.terms) {
			if (ter instanceof org.renritia.hadas.hsqlparser.FunctionCall) {
				Operation op= this.termPosToOp.get(i);
				String servName=op.getServName();
				String opClassPrefix=null;
				if (servName.equals("sys")) {
					opClassPrefix=Utilities.capitalizeFirst(op.getName().toLowerCase());
				}
				else {//this is a remote operation invoked via custom operator
					opClassPrefix="Generic";
				}
				try {
					// Loads the class org.renritia.hadas.hybridqp.<prefix>Handler by reflection.
					// For "sys" operations the prefix is the lowercased operation name passed
					// through Utilities.capitalizeFirst; for any other service it is "Generic".
					Class handlerClass= Class.forName("org.renritia.hadas.hybridqp."+opClassPrefix+"Handler");
					FunctionHandler handler=(FunctionHandler)handlerClass.newInstance();
					handler.setOperation(op);
					handler.setFunCall((FunctionCall)ter);
					handler.init();
					String handlerKey=groupKeyPrefix+"_"+i;
					this.groupAndTermPosToHandler.put(handlerKey,handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			i++;
		}
	}

	public void execute() {

		if (!this.getUnaryInputQueue().isEmpty()) {

			// The isEmpty check means at most one tuple is consumed per call; an empty queue makes
			// execute a no-op.
			JSONObject jsonObj=this.getUnaryInputQueue().poll();
            if (jsonObj!=null) {
            	try {
            		JSONObject projObj= new JSONObject();
            		for(String s : defaultAtts) {
            			if (jsonObj.has(s)) {
            				Object val= jsonObj.get(s);
            				projObj.put(s,val);
            			}
            		}

            		// The group key must be computed before the handler lookup, because every
            		// handler key is prefixed with it.
            		String groupKeyPrefix=this.genGroupByKeyPrefix(jsonObj);
            		//check if a group exists for a given prefix;
            		//if not, create the handlers for the new group
            		Boolean groupExists=this.groupExists.get(groupKeyPrefix);
            		if (groupExists==null) {
            			//initialize agg function handlers for the new group
            			initHandlers(groupKeyPrefix);    		
            		}

            		int i=0;
            		for(Term ter : terms) {
                		if (ter instanceof org.renritia.hadas.hsqlparser.FunctionCall) {
                			String handlerKey=groupKeyPrefix+"_"+i;
                			FunctionHandler handler=this.groupAndTermPosToHandler.get(handlerKey);
                			// A handler that failed to load leaves its term out, as a failed call does.
                			if  (handler==null)
                				Log.out.println("The handler should not be null");
                			else {
                				Object retVal=handler.execute(jsonObj);

                				String s=handler.displayName();
                				projObj.put(s,retVal);
                			}
                		}
                		else if (ter instanceof Attribute) {
                			Attribute att=(Attribute)ter;
                			String attName=att.simpleAttValue();
                			// A missing attribute makes get throw JSONException, so the whole
                			// tuple is dropped and nothing is output for it.
                			Object val= jsonObj.get(attName);
                			projObj.put(attName, val);
                		}

                		i++;
                	}
            		// Output happens only after every term has been projected without a
            		// JSONException.
            		this.getUnaryOutputQueue().add(projObj);
            	} catch (JSONException e) {
            		e.printStackTrace();
            	}
            }

		}
	}

	@Override
	public void destroy() {
		Log.out.println("destroy called  in AggFunCallProjQEPOp");
		// Handlers from all groups share one map, so this loop destroys every group's handlers.
		for (FunctionHandler handler : this.groupAndTermPosToHandler.values()) {
			handler.destroy();
		}
	}
	
	/**
	 * Joins the group-by values with "_". For example, values "eu" and 42 give "eu_42". The last
	 * value is appended without a trailing separator.
	 */
	public String genGroupByKeyPrefix(JSONObject jsonObj){
		StringBuffer buff =new StringBuffer();
		try {
        for (int i=0;i<this.groupByAtts.size()-1;i++) {
        	String attName=this.groupByAtts.get(i).simpleAttValue();
        	String attVal=jsonObj.get(attName).toString();
        	buff.append(attVal+"_");
        }
        String lastAttName=this.groupByAtts.get(this.groupByAtts.size()-1).simpleAttValue();
        String lastAttVal=jsonObj.get(lastAttName).toString();
    	buff.append(lastAttVal);
		} catch (Exception e){
			e.printStackTrace();
		}
		return buff.toString();
	}
	
	public String toString() {
		return "GROUP BY";
	}

}
