package org.renritia.hadas.hybridqp;

import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.renritia.hadas.asminterpreter.Interpreter;
import org.renritia.hadas.hashindex.stubs.HashIndex;
import org.renritia.hadas.hashindex.stubs.HashIndexService;
import org.renritia.hadas.hashindex.stubs.HashIndexes;
import org.renritia.hadas.hashindex.stubs.HashIndexesService;
import org.renritia.hadas.hybridqp.Log.Log;

/**
 * Binary operator (two inputs, one output) whose step logic comes from the "symmetricHashJoin.txt"
 * program run by the Interpreter. It holds one hash index per input side.
 */
public class ASMJoinQEPOp extends QEPOperator  {
		
		private HashIndex leftHashIndex;
		
		
		private HashIndex rightHashIndex;

		private String leftJoinAttribute;
		
		private String rightJoinAttribute;
		
		private List<String> leftJoinAtts;
		
		private List<String> rightJoinAtts;
		
		private Interpreter interpreter;

		/**
		 * This form leaves leftJoinAtts and rightJoinAtts null.
		 */
		public ASMJoinQEPOp(String leftJoinAtt,String rightJoinAtt ) {
			super(2, 1);
			this.leftJoinAttribute=leftJoinAtt;
			this.rightJoinAttribute=rightJoinAtt;
		}
		
		/**
		 * Both lists must be non-empty. Only their first elements become the single join
		 * attributes returned by the getters and toString.
		 */
		public ASMJoinQEPOp(List<String> leftJoinAtts,List<String> rightJoinAtts ) {
			super(2, 1);
			this.leftJoinAtts= leftJoinAtts;
			this.rightJoinAtts=rightJoinAtts;
			this.leftJoinAttribute=leftJoinAtts.get(0);
			this.rightJoinAttribute=rightJoinAtts.get(0);
		}
		
		@Override
		public void init()  {
			Log.out.println("init called in JoinQEPOp");
			
		    createHashIndexes();
		    interpreter= new Interpreter();
		    interpreter.setEnvironment(this);
			try {
				   // The script path is relative to the working directory. A failure to open or
				   // load it is printed, and init still returns normally.
				   interpreter.initInterpreter(new FileInputStream("symmetricHashJoin.txt"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void execute() {
			// Each call runs one step of the loaded program.
			interpreter.executeStep();
	         
	}

		
		public void createHashIndexes() {
			// Create HashIndexes Instance
			HashIndexes hashIndexes = new HashIndexesService().getHashIndexesPort();
			HashIndexService service = new HashIndexService();
			// Create HashIndex for Left Relation in operator
			this.leftHashIndex = service.getPort(hashIndexes.createHashIndex(this.getId()
			      +"_leftHashIndex"), HashIndex.class);
			// Create HashIndex for Right Relation in operator
			this.rightHashIndex = service.getPort(hashIndexes.createHashIndex(this.getId()
			      +"_rightHashIndex"), HashIndex.class);		
			Log.out.println("--- Testing IDs ---");
			Log.out.println("Left hash index id: " + this.leftHashIndex.getId());
			Log.out.println("Right hash index id: " + this.rightHashIndex.getId());
		
		}
		       
		
		// Construct the output tuple (JSONObject) by
		// merging the two fields collection together an updating
		// the value of annotations (tuple_id,timestamp, and tuple_sign)
			
		public String mergeTuples(String left,String right,String leftJoinAtt,String rightJoinAtt) { 
			// Fields of the right tuple overwrite same-named fields of the left tuple, except the
			// left join attribute, which keeps the left value.
			JSONObject leftObj = null;
			JSONObject rightObj = null;
			JSONObject merged = null;
			
			try {
				leftObj = new JSONObject(left);
				rightObj = new JSONObject(right);
				merged = new JSONObject();
				
				//put all fields in left object into the merged object
				// except annotations: tuple_id,timestamp, and tuple_sign
				Iterator<String> iterator = leftObj.keys();
                while(iterator.hasNext()){
                     String key= iterator.next();
                     // Annotations are left out here and set below only when both inputs carry
                     // them.
                     if (!(key.equals("tuple_id") || key.equals("timestamp") ||
                    		 key.equals("tuple_sign"))) 
                        merged.put(key,leftObj.get(key));
                }
                //put all fields in right object into the merged object
      			// except annotations: tuple_id,timestamp, and tuple_sign,and 
                // omit the duplicate join attribute value

                iterator = rightObj.keys();
                while(iterator.hasNext()){ 
                    String key= iterator.next();
                     if (!(key.equals("tuple_id") || key.equals("timestamp") ||
                             key.equals("tuple_sign") || key.equals(leftJoinAtt))) 
                             merged.put(key,rightObj.get(key));
                }
                
                // Update the tuple_id with the merge value 
                // interleaving the two IDs of the input tuples.
                if ((leftObj.has("tuple_id") && rightObj.has("tuple_id"))) {
                	String leftTupleId= leftObj.getString("tuple_id");
                	String rightTupleId= rightObj.getString("tuple_id");
                	String mergedTupleId=Utilities.interleaveUUIDs(leftTupleId,rightTupleId);
                	merged.put("tuple_id",mergedTupleId);
                }
                 
                // Update the timestamp with the max of the two timestamps.
                if ((leftObj.has("timestamp") && rightObj.has("timestamp"))) {
                	long leftTimestamp= leftObj.getLong("timestamp");
                	long rightTimestamp= rightObj.getLong("timestamp");
                	// For example, timestamps 1000 and 1500 give 1500.
                	long mergedTimestamp=Math.max(leftTimestamp,rightTimestamp);
                	merged.put("timestamp",mergedTimestamp);
                }
                
              
                
                // Update the tuple_sign with the min of the two signs, so a
                // negative sign on either input carries over to the output tuple.
                if ((leftObj.has("tuple_sign") && rightObj.has("tuple_sign"))) {
                	int leftTupleSign= leftObj.getInt("tuple_sign");
                	int rightTupleSign= rightObj.getInt("tuple_sign");
                	int mergedTupleSign=Math.min(leftTupleSign,rightTupleSign);
                	merged.put("tuple_sign",mergedTupleSign);
                }
                
			 } catch (JSONException je) {
				 je.printStackTrace();
			 }
			 
			return merged.toString();
			
		}
		
		

		@Override
		public void destroy() {
			Log.out.println("destroy called  in JoinQEPOp");
		}
		
		public String toString() { 
			return "JOIN "+ leftJoinAttribute +" ON " + rightJoinAttribute;
		}

		public HashIndex getLeftHashIndex() {
			return this.leftHashIndex;
		}
       
		public HashIndex getRightHashIndex() {
			return this.rightHashIndex;
		}

		public String getLeftJoinAttribute() {
			return this.leftJoinAttribute;
		}
       
		public String getRightJoinAttribute() {
			return this.rightJoinAttribute;
		}
		
		public String leftInput()
	    {
			 String tuple= null;
			 // poll returns null on an empty queue, and the method then returns null.
			 JSONObject leftObj= this.getLeftInputQueue().poll();
			 if (leftObj!=null)
				tuple=leftObj.toString();
			 
			 return tuple;
	    }
		
        public String rightInput()
	     {
			 String tuple= null;
			 // Returns null when the right queue is empty.
			 JSONObject rightObj=this.getRightInputQueue().poll();
			 if (rightObj!=null)
				tuple=rightObj.toString();
			 
			 return tuple;
	     }
	}
