/*
 * Checked exception whose only content is the message handed to its constructor.
 */
package org.renritia.hadas.hybridqp.Exceptions;

public class CyclicHypergraphException extends Exception {

	private static final long serialVersionUID = 4890708025894023763L;

	public CyclicHypergraphException(String msg) {
		super(msg);
	}

}
