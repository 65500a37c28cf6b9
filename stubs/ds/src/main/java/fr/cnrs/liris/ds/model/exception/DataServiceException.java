// Stands in for the fr.cnrs.liris.ds REST data-service client library, which no registry serves.
package fr.cnrs.liris.ds.model.exception;

/**
 * Base of the errors reported by a data service.
 */
public class DataServiceException extends Exception {

	public DataServiceException(String message) {
		super(message);
	}
}
