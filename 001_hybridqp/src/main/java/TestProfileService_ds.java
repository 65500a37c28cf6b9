/*
 * Runs a manual check against a remote data service. main builds one ServiceProxy for a fixed
 * service URI. testProfileService then walks the proxy list and calls the service's "profile"
 * method with a one-field tuple. It prints the first result row to standard error. Construction
 * errors and test errors are caught separately, so any exception from the test itself is printed
 * by the inner handler.
 */
import fr.cnrs.liris.ds.api.format.util.ServiceProxy;
import fr.cnrs.liris.ds.model.data.Tuple;
import fr.cnrs.liris.ds.model.exception.DataServiceException;
import fr.cnrs.liris.ds.model.service.Method;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;


public class TestProfileService_ds {
    protected List<ServiceProxy> proxies;
	
	public static void main(final String[] args) {
		try {
			final TestProfileService_ds test = new TestProfileService_ds(
					new URI("http://localhost:9090/ds/ProfileService"));
			try {
				test.testProfileService();
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}
		 catch (final IOException e) {
            e.printStackTrace();
            
        }
		catch (final DataServiceException e) {
           e.printStackTrace();
        }
		catch (final URISyntaxException e) {
	           e.printStackTrace();
	        }
	    
	}
	
	public TestProfileService_ds(final URI serviceURI) throws IOException, DataServiceException	{
		// Arrays.asList gives a fixed-size list, so proxies cannot be appended to later.
		this.proxies = Arrays.asList(
			new ServiceProxy(serviceURI.toString()));
	}

	public void testProfileService() throws Exception {
		for (final ServiceProxy proxy : this.proxies) {
			System.err.println("Testing Service "+proxy.getUrl());
			this.testMethod_Profile(proxy);
			System.err.println("OK for "+proxy.getUrl());
		}
	}
	
	
	
	
		protected void testMethod_Profile(final ServiceProxy proxy) throws DataServiceException
		{
			// Method Profile
			final Method method = proxy.getDescription().getMethod("profile");
			final Tuple[] result = proxy.executeMethod(method.getName(), 
																							  new Tuple(new Object[]{"Aaron"}));
			// Only result[0] is printed; an empty result array would throw
			// ArrayIndexOutOfBoundsException.
			System.err.println("profile result: "+method.getOutputSchema().tupleToString(result[0]));
		}
}
