// Stands in for the fr.cnrs.liris.ds REST data-service client library, which no registry serves.
package fr.cnrs.liris.ds.model.exception;

/**
 * The service has no method of the requested name.
 */
public class MethodNotFoundException extends DataServiceException {

	public MethodNotFoundException(String message) {
		super(message);
	}
}
