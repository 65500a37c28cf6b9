/*
 * Callback that receives each output tuple as its JSON text.
 */
package org.renritia.hadas.hybridqp;

public interface OutputListener {
	
	public void output(String s);

}
