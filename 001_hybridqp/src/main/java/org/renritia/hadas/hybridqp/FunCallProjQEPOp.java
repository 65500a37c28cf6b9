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

/**
 * Unary projection. Each input tuple yields a new tuple with the default attributes it has, then
 * one entry per SELECT term.
 */
public class FunCallProjQEPOp extends QEPOperator {

	// timestamp, tuple_sign, tuple_id are added by default
	String[] defaultAtts = { "timestamp", "tuple_sign", "tuple_id" };

	List<Term> terms;
	HashMap<Integer, Operation> termPosToOp;
	HashMap<Integer, FunctionHandler> termPosToHandler;

	public FunCallProjQEPOp(List<Term> terms, HashMap<Integer, Operation> termPosToOp) {
		super(1, 1);
		this.terms = terms;
		this.termPosToOp = termPosToOp;
		termPosToHandler = new HashMap<Integer, FunctionHandler>();
	}

	@Override
	public void init() {
		Log.out.println("init called in FunCallProjQEPOp");

		// i counts every term, not only function calls, so handler keys line up with positions in
		// terms and termPosToOp.
		int i = 0;
		for (Term ter : terms) {
			if (ter instanceof FunctionCall) {
				Operation op = termPosToOp.get(i);
				
				String servName = op.getServName();
				String opClassPrefix = null;
				// Service "sys" loads a handler class in this package, named from the lowercased
				// operation name plus "Handler". Any other service uses GenericHandler.
				if ( servName.equals("sys")) {
					// expecting a handler class named after the operation
					opClassPrefix = Utilities.capitalizeFirst(op.getName().toLowerCase());
				} else {
					// for other service use the generic handler
					opClassPrefix = "Generic";
				}
				
				try {
					// The handler class is created reflectively and needs a public no-arg
					// constructor. On failure the trace is printed and that position gets no
					// handler.
					Class<FunctionHandler> handlerClass = (Class<FunctionHandler>) Class.forName("org.renritia.hadas.hybridqp." + opClassPrefix + "Handler");
					FunctionHandler handler = handlerClass.newInstance();
					handler.setOperation(op);
					handler.setFunCall((FunctionCall) ter);
					handler.init();
					termPosToHandler.put(i, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			i++;
		}
	}

	@Override
	public void execute() {
		// Handles at most one tuple per call. An empty queue does nothing.
		if (!getUnaryInputQueue().isEmpty()) {
			// consume the tuple by removing it from the
			// input queue
			JSONObject jsonObj = getUnaryInputQueue().poll();
			if (jsonObj != null) {
				try {
					JSONObject projObj = new JSONObject();
					// add conventional attributes
					for (String s : defaultAtts) {
						// Default attributes absent from the input are skipped rather than written
						// as null.
						if (jsonObj.has(s)) {
							Object val = jsonObj.get(s);
							projObj.put(s, val);
						}
					}

					// function calls and attributes in the SELECT clause
					int i = 0;
					for (Term ter : terms) {
						if (ter instanceof FunctionCall) {
							FunctionHandler handler = termPosToHandler.get(i);
							// A handler that failed to load in init leaves its term out, as a
							// failed call does.
							if (handler == null) {
								Log.out.println("No handler for term " + i);
							} else {
								Object retVal = handler.execute(jsonObj);

								String s = handler.displayName();
								// Results are keyed by displayName. A later term with the same name
								// overwrites an earlier one.
								projObj.put(s, retVal);
							}
							
						} else if (ter instanceof Attribute) {
							Attribute att = (Attribute) ter;
							String attName = att.simpleAttValue();
							// A missing attribute throws JSONException, so the already-polled
							// tuple is dropped.
							Object val = jsonObj.get(attName);
							projObj.put(attName, val);
						}
						i++;
					}
					
					// send the projected tuple to the output queue
					getUnaryOutputQueue().add(projObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void destroy() {
		Log.out.println("destroy called  in ProjectionQEPOp");

		int i = 0;
		for (Term ter : terms) {
			if (ter instanceof FunctionCall) {
				FunctionHandler handler = termPosToHandler.get(i);
				
				if (handler != null) {
					handler.destroy();
				}
				
			} 
			i++;
		}
	}

	@Override
	public String toString() {
		return "PROJECT";
	}

}
