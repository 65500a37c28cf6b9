// Tests the stand-in REST profile data service through the stand-in fr.cnrs.liris.ds client.
package org.renritia.hadas.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import fr.cnrs.liris.ds.api.format.util.ServiceProxy;
import fr.cnrs.liris.ds.model.data.Tuple;
import fr.cnrs.liris.ds.model.exception.ArgumentException;
import fr.cnrs.liris.ds.model.exception.MethodNotFoundException;

import org.junit.Test;

public class ProfileRESTServerTest {

	@Test
	public void profileAndErrors() throws Exception {
		ProfileRESTServer.start();
		ServiceProxy proxy = new ServiceProxy("http://127.0.0.1:9090/ds/ProfileService");

		Tuple[] result = proxy.executeMethod(proxy.getDescription().getMethod("profile").getName(),
				new Tuple(new Object[] { "Aaron" }));
		assertEquals(1, result.length);
		assertEquals(1, result[0].getSize());
		assertEquals("\"nickname\":\"Aaron\",\"age\":25,\"city\":\"Paris\"", result[0].getField(0));
		assertEquals(0, proxy.executeMethod("profile", new Tuple(new Object[] { "Nobody" })).length);

		try {
			proxy.executeMethod("status", new Tuple(new Object[] { "Aaron" }));
			fail("unknown method accepted");
		} catch (MethodNotFoundException expected) {
		}
		try {
			proxy.executeMethod("profile", new Tuple(new Object[] { "Aaron", "Bella" }));
			fail("two arguments accepted");
		} catch (ArgumentException expected) {
		}
	}
}
