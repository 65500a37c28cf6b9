/*
 * Projects each incoming JSON tuple onto a fixed list of attribute names. The three bookkeeping
 * attributes are always kept ahead of the requested ones.
 */
package org.renritia.hadas.hybridqp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.renritia.hadas.hybridqp.Log.Log;

public class ProjectionQEPOp extends QEPOperator {

/**
 * Returns the internal array itself, so changing its elements changes later projections.
 */
public String[] getAttributeNames() {
		return attributeNames;
	}

	String[] attributeNames;
	String[] defaultAtts = { "timestamp", "tuple_sign", "tuple_id" };

	public ProjectionQEPOp(String[] attributeNames) {
		super(1, 1);

		ArrayList<String> atts = new ArrayList<String>();
		for (String att : defaultAtts) {
			atts.add(att);
		}

		// Duplicates are dropped and first-seen order is kept. For ["a","tuple_id","a"] the list
		// is timestamp, tuple_sign, tuple_id, a.
		for (String att : attributeNames) {
			if (!atts.contains(att)) {
				atts.add(att);
			}
		}

		this.attributeNames = atts.toArray(new String[0]);
	}

	@Override
	public void init() {
		Log.out.println("init called in ProjectionQEPOp");

	}

	@Override
	public void execute() {
		// Each call handles at most one tuple.
		if (!getUnaryInputQueue().isEmpty()) {

			JSONObject jsonObj = getUnaryInputQueue().poll();

			if (jsonObj != null) {
				JSONObject projObj;
				try {
					projObj = new JSONObject();
					for (String s : attributeNames) {
						// Absent attributes are simply left out. A tuple with none of them still
						// yields an empty object downstream.
						if (jsonObj.has(s)) {
							Object val = jsonObj.get(s);
							projObj.put(s, val);
						}
					}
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
	}

	public String toString() {
		// TODO complete this method
		return "PROJECT ";
	}
}
