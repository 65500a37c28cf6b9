/*
 * Real literal; getValueAsObject boxes it as a Double, so 2.0 prints 2.0 and equals
 * Double.valueOf(2.0).
 */
package org.renritia.hadas.hsqlparser;

public class RealNumber extends PrimitiveValue {

	private double value;

	public RealNumber(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	@Override
	public Object getValueAsObject() {
		return Double.valueOf(value);
	}
}
