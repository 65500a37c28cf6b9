/*
 * Keeps a running count since init, where a tuple_sign of -1 subtracts one and anything else adds
 * one; signs +1, +1, -1 return 1, 2, 1.
 */
package org.renritia.hadas.hybridqp;

import org.json.JSONObject;

public class CountHandler extends FunctionHandler {

	int count;

	public void init() {
		count=0;
	}

	public Object execute(JSONObject data) {
		try {
			if (data.has("tuple_sign")) {
				int tupleSign = data.getInt("tuple_sign");
				if(tupleSign == -1)
					count--;
				else
					count++;
			}
			else
				count++;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new Integer(count);
	}

	public void destroy(){
	}

	public String displayName() {
		return "count";
	}
}
