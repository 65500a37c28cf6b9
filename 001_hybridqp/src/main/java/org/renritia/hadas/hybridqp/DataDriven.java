/*
 * Lifecycle of a processing step: init prepares, execute works, destroy finishes.
 */
package org.renritia.hadas.hybridqp;

public interface DataDriven {
	public void init();
	public void execute();
	public void destroy();
}
