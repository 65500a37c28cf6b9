// Stands in for the fr.cnrs.liris.ds REST data-service client library, which no registry serves.
package fr.cnrs.liris.ds.model.service;

import fr.cnrs.liris.ds.model.exception.MethodNotFoundException;

import java.util.Map;

/**
 * The methods a data service offers, by name.
 */
public class ServiceDescription {

	private final Map<String, Method> methods;

	public ServiceDescription(Map<String, Method> methods) {
		this.methods = methods;
	}

	public Method getMethod(String name) throws MethodNotFoundException {
		Method m = methods.get(name);
		if (m == null)
			throw new MethodNotFoundException("no method " + name);
		return m;
	}
}
