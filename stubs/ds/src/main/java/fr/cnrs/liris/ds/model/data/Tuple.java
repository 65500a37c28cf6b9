// Stands in for the fr.cnrs.liris.ds REST data-service client library, which no registry serves.
package fr.cnrs.liris.ds.model.data;

/**
 * An ordered list of field values.
 */
public class Tuple {

	private final Object[] fields;

	public Tuple(Object[] fields) {
		this.fields = fields;
	}

	public int getSize() {
		return fields.length;
	}

	public Object getField(int i) {
		return fields[i];
	}
}
