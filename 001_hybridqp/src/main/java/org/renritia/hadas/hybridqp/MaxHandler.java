/*
 * Keeps a running maximum of one numeric attribute over a stream of JSON tuples. init reads the
 * attribute name and creates a B-tree index of its own, so it must run before execute. Signed
 * tuples are added to or removed from that index, and findMax restores the maximum when its holder
 * is removed.
 */
package org.renritia.hadas.hybridqp;

import java.util.UUID;

import org.json.JSONObject;
import org.renritia.hadas.btreeindex.stubs.BTreeIndex;
import org.renritia.hadas.btreeindex.stubs.BTreeIndexService;
import org.renritia.hadas.btreeindex.stubs.BTreeIndexes;
import org.renritia.hadas.btreeindex.stubs.BTreeIndexesService;
import org.renritia.hadas.hsqlparser.Attribute;
import org.renritia.hadas.hsqlparser.Term;
import org.renritia.hadas.hybridqp.Log.Log;

public class MaxHandler extends FunctionHandler {

	double max;
	String attName;
	
	/**
	 * Id of the tuple holding the current maximum; null when no tuple is indexed or the value came
	 * from an unsigned tuple.
	 */
	String maxTupleId;
	BTreeIndex bTreeIndex;

	@Override
	public void init() {
		// Lowest finite double, so any first value replaces it, even a negative one.
		max = -Double.MAX_VALUE;
		maxTupleId = null;
		
		// The first parameter must be an Attribute; any other Term makes this cast throw out of
		// init.
		Term ter = getFunCall().getParameters().get(0);
		attName = ((Attribute)ter).simpleAttValue();
		
		createBTreeIndex();
	}
	
	private void createBTreeIndex() {

		BTreeIndexes indexes = new BTreeIndexesService().getBTreeIndexesPort();
		BTreeIndexService service = new BTreeIndexService();
		bTreeIndex = service.getPort(indexes.createBTreeIndex(UUID.randomUUID().toString()),
				BTreeIndex.class);

		// confirming the bTree index instance id
		Log.out.println("--- Testing ID ---");
		Log.out.println("B-tree index id: " + bTreeIndex.getId());
	}

	@Override
	public Object execute(JSONObject data) {
		try {
			double fieldVal = data.getDouble(attName);

			if (data.has("tuple_sign")){
				int tupleSign = data.getInt("tuple_sign");
				// The index key is the value truncated toward zero: 7.9 becomes 7. The full double
				// is passed to insert separately.
				int key = (int) fieldVal;
				String value = data.toString();
				String id = data.getString("tuple_id");
				// Only a sign of exactly -1 removes a tuple; any other sign inserts it.
				if (tupleSign == -1) {

					bTreeIndex.remove(key, id);

					// If deleted tuple has the current maximum value, the new max value should be found
					if (id.equals(maxTupleId)) {
						// Each stored value is a whole tuple's text, so the result carries the
						// attribute and tuple_id. If t1 held 7 and only t2 with 5 remains, max
						// becomes 5.
						String maxVal = bTreeIndex.findMax();
						if (maxVal != null) {
							JSONObject newMaxValObj = new JSONObject(maxVal);
							max = newMaxValObj.getDouble(attName);
							maxTupleId = newMaxValObj.getString("tuple_id");
						} else {
							max = -Double.MAX_VALUE;;
							maxTupleId = null;
						}
					}
				} else {
					bTreeIndex.insert(key, value, id, fieldVal);
					// A strict comparison keeps the earlier tuple's id on ties.
					if (fieldVal > max) {
						max = fieldVal;
						maxTupleId = id;
					}
				}
			} else {
				if (fieldVal > max) {
					max = fieldVal;
					// no indexed tuple holds it now
					maxTupleId = null;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing attribute, is printed, and the current max is
			// returned.
			e.printStackTrace();
		}
	
		return max;
	}

	@Override
	public void destroy() {
	}

	@Override
	public String displayName() {
		return "max_" + attName;
	}

}
