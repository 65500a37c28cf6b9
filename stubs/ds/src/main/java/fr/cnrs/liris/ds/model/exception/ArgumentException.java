// Stands in for the fr.cnrs.liris.ds REST data-service client library, which no registry serves.
package fr.cnrs.liris.ds.model.exception;

/**
 * The service rejected the input tuple of a method call.
 */
public class ArgumentException extends DataServiceException {

	public ArgumentException(String message) {
		super(message);
	}
}
