// Stands in for the fr.cnrs.liris.ds REST data-service client library, which no registry serves.
package fr.cnrs.liris.ds.model.data;

/**
 * The field names of the tuples a method takes or returns.
 */
public class Schema {

	private final String[] fieldNames;

	public Schema(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	/**
	 * Gives "(name1=value1, name2=value2)"; a field beyond the schema is named by its index.
	 */
	public String tupleToString(Tuple tuple) {
		StringBuilder s = new StringBuilder("(");
		for (int i = 0; i < tuple.getSize(); i++) {
			if (i > 0)
				s.append(", ");
			s.append(i < fieldNames.length ? fieldNames[i] : String.valueOf(i));
			s.append('=').append(tuple.getField(i));
		}
		return s.append(')').toString();
	}
}
