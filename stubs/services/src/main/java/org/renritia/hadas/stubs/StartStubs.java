// Stands in for the servers the processor talks to: starts every stand-in of this module.
package org.renritia.hadas.stubs;

/**
 * Starts every stand-in service on 127.0.0.1: the data-structure services, the stream servers,
 * the SOAP profile and distance services and the REST profile data service. They run until the
 * process is stopped.
 */
public class StartStubs {

	public static void main(String[] args) {
		DataStructureServers.start();
		StreamServers.start();
		ProfileRESTServer.start();
		System.out.println("Stand-in services started");
	}
}
