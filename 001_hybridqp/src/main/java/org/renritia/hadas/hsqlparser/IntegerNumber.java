/*
 * Integer literal; getValueAsObject boxes the int as an Integer, and PrimitiveValue.toString
 * prints that, so 21 prints 21.
 */
package org.renritia.hadas.hsqlparser;

public class IntegerNumber extends PrimitiveValue {

	private int value;

	public IntegerNumber(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public Object getValueAsObject() {
		return Integer.valueOf(value);
	}
}
