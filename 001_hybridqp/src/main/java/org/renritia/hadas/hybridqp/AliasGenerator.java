/*
 * Produces short aliases: "#A" through "#F", then "#A1" through "#F1", then "#A2" and so on.
 */
package org.renritia.hadas.hybridqp;

import org.renritia.hadas.hybridqp.Log.Log;

public class AliasGenerator{
	
		private final char[] letters=new char[]{'A','B','C','D','E','F'};
		
		private int index=0;
		
		private int counter=0;
		
		public AliasGenerator() {
			index=0;
			counter=0;
		}
		
		public String generateAlias() {
			// The wrap happens on the call after the sixth letter, so the seventh call returns
			// "#A1".
			if (index==letters.length) {
				index=0; counter++;
			}
			return "#"+letters[index++]+(counter>0?counter+"":"");
		}
		
		public static void testGenerator() {
			AliasGenerator generator=new AliasGenerator();
			for (int i=1;i<=20;i++) {
				Log.out.println(generator.generateAlias());
			}
				
		}
		
}
