package org.renritia.hadas.hsqlparser;

/**
 * A quoted string literal, held without its quotes.
 */
public class TextString extends PrimitiveValue {

	private String value;

	public TextString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public Object getValueAsObject() {
		return value;
	}
}
