// Stands in for the fr.cnrs.liris.ds REST data-service client library, which no registry serves.
package fr.cnrs.liris.ds.model.service;

import fr.cnrs.liris.ds.model.data.Schema;

/**
 * A method of a data service, as listed in the service description.
 */
public class Method {

	private final String name;
	private final Schema outputSchema;

	public Method(String name, Schema outputSchema) {
		this.name = name;
		this.outputSchema = outputSchema;
	}

	public String getName() {
		return name;
	}

	public Schema getOutputSchema() {
		return outputSchema;
	}
}
