/*
 * Runs a symmetric hash join between two streams of JSON tuples, each carrying tuple_id, timestamp
 * and a tuple_sign of 1 for insertion or -1 for deletion. init must run first, because it creates
 * one hash index per input through service stubs. Each execute call takes at most one tuple from
 * the left queue and then one from the right, updates that side's index, probes the other side's
 * index with the same key value, and queues one merged tuple per match. A pair is therefore
 * produced by whichever of its two tuples arrives second, since the first is already stored.
 */
package org.renritia.hadas.hybridqp;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renritia.hadas.hashindex.stubs.HashIndex;
import org.renritia.hadas.hashindex.stubs.HashIndexService;
import org.renritia.hadas.hashindex.stubs.HashIndexes;
import org.renritia.hadas.hashindex.stubs.HashIndexesService;
import org.renritia.hadas.hybridqp.Log.Log;

public class JoinQEPOp extends QEPOperator
{
    /**
     * Hold left and right tuples as JSON strings, keyed by join value and tuple id; they are null
     * until init.
     */
    private HashIndex leftHashIndex;
    private HashIndex rightHashIndex;

    private String leftJoinAttribute;
    private String rightJoinAttribute;

    /**
     * Stored as given; joining reads only the first element of each list.
     */
    private List<String> leftJoinAtts;
    private List<String> rightJoinAtts;

    public JoinQEPOp(String leftJoinAtt, String rightJoinAtt)
    {
        super(2, 1);
        this.leftJoinAttribute = leftJoinAtt;
        this.rightJoinAttribute = rightJoinAtt;
    }
    
    public JoinQEPOp(List<String> leftJoinAtts, List<String> rightJoinAtts)
    {
        super(2, 1);
        this.leftJoinAtts = leftJoinAtts;
        this.rightJoinAtts = rightJoinAtts;
        // An empty list makes get(0) throw, so each list needs at least one attribute.
        this.leftJoinAttribute = leftJoinAtts.get(0);
        this.rightJoinAttribute = rightJoinAtts.get(0);
    }
    
    @Override
    public void init()
    {
        Log.out.println("init called in JoinQEPOp");

        createHashIndexes();
    }

    @Override
    public void execute() 
    {
        try 
        {
                JSONObject leftObj = getLeftInputQueue().poll();

                String key;
                String match;
                JSONObject leftResult;
                JSONObject rightResult;

                if (leftObj != null)
                {
                    // A missing join attribute or tuple_sign throws JSONException, which ends this
                    // call before the right queue is polled.
                    key = leftObj.getString(leftJoinAttribute);

                    if (leftObj.getInt("tuple_sign") == 1)
                    {
                        // Only tuples with sign 1 are stored, so each tuple in either index has
                        // sign 1; any other sign value changes neither index but still probes.
                        leftHashIndex.insert(key, leftObj.toString(), leftObj.getString("tuple_id"));
                    }
                    else if (leftObj.getInt("tuple_sign") == -1)
                    {
                        // A deletion removes its own stored copy and still probes, so each
                        // remaining match is emitted again with sign -1 by mergeTuples, retracting
                        // the joined result.
                        leftHashIndex.removeById(key, leftObj.getString("tuple_id"));
                    }

                    // beforeFirst resets the cursor for this key, and next returns stored tuple
                    // strings for it; the loop ends at the first null.
                    rightHashIndex.beforeFirst(key);
                    match = rightHashIndex.next(key);

                    boolean lcontinue = match == null?false:true;

                    while (lcontinue)
                    {
                        //merge features with left join operator
                        leftResult = mergeTuples(leftObj.toString(), match, leftJoinAttribute, rightJoinAttribute);

                        getUnaryOutputQueue().add(leftResult);

                        match = rightHashIndex.next(key);
                        lcontinue = match == null?false:true;
                    }
                }

                // The right side is handled even when the left queue gave nothing, so one call can
                // advance either input alone.
                JSONObject rightObj = getRightInputQueue().poll();
                if (rightObj != null)
                {
                    key = rightObj.getString(rightJoinAttribute);

                    if (rightObj.getInt("tuple_sign") == 1)
                    {
                        rightHashIndex.insert(key, rightObj.toString(), rightObj.getString("tuple_id"));
                    }                    
                    else if (rightObj.getInt("tuple_sign") == -1)
                    {
                        rightHashIndex.removeById(key, rightObj.getString("tuple_id"));
                    }

                    leftHashIndex.beforeFirst(key);
                    match = leftHashIndex.next(key);
                    boolean rcontinue = match == null?false:true;

                    // The stored left tuple is passed first to mergeTuples, so merged output keeps
                    // left-then-right field order whichever side arrived.
                    while (rcontinue)
                    {
                        //merge features with left join operator
                        rightResult = mergeTuples(match, rightObj.toString(), leftJoinAttribute, rightJoinAttribute);

                        getUnaryOutputQueue().add(rightResult);

                        match = leftHashIndex.next(key);
                        rcontinue = match == null?false:true;
                    }
                }
        }
        catch (JSONException je) 
        {
            je.printStackTrace();
        }
    }

    public void createHashIndexes()
    {
        HashIndexesService hashIndexesService = new HashIndexesService();
        HashIndexes hashIndexes = hashIndexesService.getHashIndexesPort();

        HashIndexService hashIndexService = new HashIndexService();
        
        // Index names come from the operator id plus a side suffix, so each operator instance gets
        // its own pair; the service creates the index and getPort binds a typed HashIndex proxy to
        // it.
        leftHashIndex = hashIndexService.getPort(hashIndexes.createHashIndex(this.getId() + "_leftHashIndex"), HashIndex.class);
        rightHashIndex = hashIndexService.getPort(hashIndexes.createHashIndex(this.getId() + "_rightHashIndex"), HashIndex.class);

        Log.out.println("--- Testing IDs ---");
        Log.out.println("Left hash index id: " + leftHashIndex.getId());
        Log.out.println("Right hash index id: " + rightHashIndex.getId());
    }
    
    /**
     * Builds one output tuple from two JSON strings: left fields except the three bookkeeping
     * fields, then right fields except those and any field named like leftJoinAtt, so a right
     * field sharing any other left name overwrites it.
     */
    public JSONObject mergeTuples(String left, String right, String leftJoinAtt, String rightJoinAtt)
    {
    	JSONObject merged = null;
    	
    	try
    	{
    		JSONObject leftObj = new JSONObject(left);
    		JSONObject rightObj = new JSONObject(right);
    		merged = new JSONObject();
    		
			Iterator<String> leftIterator = leftObj.keys();
			String key;
            
			while (leftIterator.hasNext())
			{
				key = leftIterator.next();
                                
				//we also should not include fields with tuple_id, timestamp or tuple_sign properties
                                if (!key.equals("tuple_id") && !key.equals("timestamp") && !key.equals("tuple_sign"))
                                    merged.put(key, leftObj.get(key));
			}
			
			Iterator<String> rightIterator = rightObj.keys();
			
			while (rightIterator.hasNext())
			{
				key = rightIterator.next();
                                
                                //we also should not include fields with tuple_id, timestamp or tuple_sign properties
				if (!key.equals("tuple_id") && !key.equals("timestamp") && !key.equals("tuple_sign") && !key.equals(leftJoinAtt))
                                    merged.put(key, rightObj.get(key));
			}
                        
                        // Bookkeeping is derived rather than copied: the id interleaves both ids,
                        // the timestamp is the later one and the sign is the smaller, so a -1 on
                        // either side yields -1. Example: timestamps 100 and 250 with signs 1 and
                        // -1 give timestamp 250 and sign -1.
                        if (leftObj.has("tuple_id") && rightObj.has("tuple_id"))
                        {
                            String leftTupleId = leftObj.getString("tuple_id");
                            String rightTupleId = rightObj.getString("tuple_id");
                            String mergedTupleId = Utilities.interleaveUUIDs(leftTupleId, rightTupleId);
                            
                            merged.put("tuple_id", mergedTupleId);
                        }
                        
                        if (leftObj.has("timestamp") && rightObj.has("timestamp"))
                        {
                            long leftTimestamp = leftObj.getLong("timestamp");
                            long rightTimestamp = rightObj.getLong("timestamp");
                            long mergedTimestamp = Math.max(leftTimestamp, rightTimestamp);
                            
                            merged.put("timestamp", mergedTimestamp);
                        }
                        
                        if (leftObj.has("tuple_sign") && rightObj.has("tuple_sign"))
                        {
                            int leftTupleSign = leftObj.getInt("tuple_sign");
                            int rightTupleSign = rightObj.getInt("tuple_sign");
                            int mergedTupleSign = Math.min(leftTupleSign, rightTupleSign);
                            
                            merged.put("tuple_sign", mergedTupleSign);
                        }
    	}
    	catch (JSONException je)
    	{
    		// If parsing fails, merged is still null and null is returned; a later failure returns
    		// the fields put so far.
    		je.printStackTrace();
    	}
    	
    	return merged;
    }

    @Override
    public void destroy() 
    {
        Log.out.println("destroy called  in JoinQEPOp");
    }

    @Override
    public String toString()
    {
        // Example: attributes nickname and nickname print as "JOIN nickname ON nickname".
        return "JOIN " + this.leftJoinAttribute + " ON " + this.rightJoinAttribute;
    }

    public String getLeftJoinAttribute() {
        return leftJoinAttribute;
    }

    public String getRightJoinAttribute() {
        return rightJoinAttribute;
    }
}
