package org.renritia.hadas.hybridqp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.renritia.hadas.hsqlparser.IntegerNumber;
import org.renritia.hadas.hsqlparser.PrimitiveValue;
import org.renritia.hadas.hsqlparser.RealNumber;
import org.renritia.hadas.hsqlparser.TextString;
import org.renritia.hadas.servicecatalog.Operation;
import org.renritia.hadas.servicecatalog.Parameter;

/**
 * Static helpers that merge two UUIDs bit by bit, build reflection parameter-type arrays from
 * catalog operations, and turn parser values or strings into Java objects.
 */
public class Utilities {

	public static UUID interleaveUUIDs(UUID uuid1, UUID uuid2) {
		
		long uuid1MS = uuid1.getMostSignificantBits();
		long uuid1LS = uuid1.getLeastSignificantBits();
		
		long uuid2MS = uuid2.getMostSignificantBits();
		long uuid2LS = uuid2.getLeastSignificantBits();
		
		// Each half is merged separately, so the result's high 64 bits come only from the two high
		// halves and its low bits only from the two low halves.
		long uuid3MS = interleave(uuid1MS, uuid2MS);
		long uuid3LS = interleave(uuid1LS, uuid2LS);
				
		return new UUID(uuid3MS, uuid3LS);
		
	}
	
	public static String interleaveUUIDs(String uuid1, String uuid2) {
		return interleaveUUIDs(UUID.fromString(uuid1), UUID.fromString(uuid2)).toString();
	}
	
	@SuppressWarnings("unused")
	private static String getBits(long value) {
		// returns bits in value as string
		long mask = 0x8000000000000000L;		
		StringBuffer buf = new StringBuffer(76);
        // A space follows every fourth bit, so the string holds 64 digits and 16 spaces, most
        // significant bit first.
        for (int c = 1; c <= 64; c++) {
            buf.append((value & mask) == 0 ? '0' : '1');
            value <<= 1;
            if (c % 4 == 0) {
                buf.append(' ');
            }
        }
        return buf.toString();
	}
	
	/**
	 * Each result bit is copied from the same position in val1 when that position, counted from
	 * the top starting at 1, is odd, and from val2 when it is even: val1 -1 and val2 0 give
	 * 0xAAAAAAAAAAAAAAAA.
	 */
	private static long interleave(long val1, long val2) {
		// interleaves val1 and val2 at bit level
		long mask = 0x8000000000000000L;
		long result = 0;
		for ( int c = 1; c <= 64; c++ ) {
			if( c % 2 == 1) {
				result |= val1 & mask;
			} else {
				result |= val2 & mask;
			}
			mask = mask >>> 1;
		}
		return result;
	}		
	
	public static String capitalizeFirst(String str) {
		// An empty string throws StringIndexOutOfBoundsException from charAt.
		char firstChar = Character.toUpperCase(str.charAt(0));
		return firstChar + str.substring(1);
	}

	public static Class[] getParameterTypes(Operation operation) {
		
		List<Class> classesList = new ArrayList<Class>();
				
		try {			
			for(Parameter param : operation.getParameters()) {
				// Only bound parameters are kept, in the order the operation lists them; if
				// reading them throws, the types gathered so far are returned.
				if(param.isBound()) {
					classesList.add(param.getTypeClass());
				}
			}			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return classesList.toArray(new Class[0]);
		
	}
	
	public static Object convertPrimitiveValue(PrimitiveValue primVal) {
				
		Object retVal = null;
		
		// Any other PrimitiveValue subtype gives null.
		if(primVal instanceof IntegerNumber) {
			retVal = new Integer(((IntegerNumber) primVal).getValue());
		} else if(primVal instanceof RealNumber) {
			retVal = new Double(((RealNumber) primVal).getValue());
		} else if(primVal instanceof TextString) {
			retVal = ((TextString) primVal).getValue();
		}
		
		return retVal;
		
	}
	
	public static Object objectValueFromString(Type type, String val) {
				
		Object retVal = null;
		
		// Matching on the type's string means only the primitive classes int and double parse
		// numbers, since Integer.class prints as a class name; unparsable text throws
		// NumberFormatException.
		if(type.toString().equals("int")) {
			retVal = new Integer(val);
		} else if(type.toString().equals("double")) {
			retVal = new Double(val);
		} else { // default to string
			retVal = val;
		}
		
		return retVal;
		
	}	
	
}
