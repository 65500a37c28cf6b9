/*
 * Sets up a SOAP port for one data service by reflection. Stub classes are looked up under a
 * package named after the service. Their names use the capitalized service name with and without a
 * "Service" suffix. The port is fetched with a QName built from the same name. The call method is
 * the one named after the service, with parameter types derived from the operation.
 */
package org.renritia.hadas.hybridqp;

import java.lang.reflect.Method;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.renritia.hadas.hybridqp.Log.Log;
import org.renritia.hadas.servicecatalog.Operation;

public class OnDemandDataServiceInst extends DataServiceInst {

	private Object dataServicePort;
	private Method method;
	/**
	 * Must be set through setOperation before the SOAP setup runs, because it decides the
	 * parameter types of the looked-up method.
	 */
	private Operation operation = null;

	public OnDemandDataServiceInst(String communication, String serviceAddress, String serviceName) {
		super(communication, serviceAddress, serviceName);
	}


	private void initSOAPcommunication() {

		Log.out.println("init called in BindSelectionQEPOp");

		String simpleOpName = super.getServiceName();
		String prefix = Utilities.capitalizeFirst(simpleOpName);

		try {
			Class<?> serviceClass = Class.forName("org.renritia.hadas.dataservices.stubs." + simpleOpName + "." + prefix
					+ "Service");
			Class<?> wrapperClass = Class.forName("org.renritia.hadas.dataservices.stubs." + simpleOpName + "." + prefix);

			// The generated Service subclass needs a public no-argument constructor for
			// newInstance.
			Service service = (Service) serviceClass.newInstance();

			QName qName = new QName("http://server." + simpleOpName + "dataservice.hadas.renritia.org/", prefix + "Port");

			dataServicePort = service.getPort(qName, wrapperClass);

			method = wrapperClass.getMethod(simpleOpName, Utilities.getParameterTypes(operation));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

}
