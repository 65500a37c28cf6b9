// Runs the REST profile program against the stand-in profile data service.
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;

import org.junit.Test;
import org.renritia.hadas.stubs.ProfileRESTServer;

public class TestProfileService_dsTest {

	@Test
	public void printsAaronsProfile() throws Exception {
		ProfileRESTServer.start();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(err, true, "UTF-8"));
		try {
			new TestProfileService_ds(new URI("http://localhost:9090/ds/ProfileService")).testProfileService();
		} finally {
			System.setErr(old);
		}
		String out = err.toString("UTF-8");
		System.err.print(out);
		assertTrue(out, out.matches("(?s).*profile result: [^\n]*\"Aaron\"[^\n]*\"age\":25[^\n]*\"city\":\"Paris\".*"));
	}
}
