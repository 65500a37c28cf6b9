package org.renritia.hadas.hybridqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renritia.hadas.hybridqp.PlanRunner.node;
import static org.renritia.hadas.hybridqp.PlanRunner.offer;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renritia.hadas.stubs.StreamServers;

/** The operators that publish endpoints: the output service and the stream gateways. */
public class EndpointOperatorsTest {

	@BeforeClass
	public static void startServers() {
		StreamServers.start();
	}

	/** data() hands out the plan's results in blocks of 5, then null once they are all taken. */
	@Test
	public void outputServiceHandsOutResultsInBlocks() throws Exception {
		OutputQEPOp output = new OutputQEPOp();
		try {
			PlanRunner plan = new PlanRunner(node(output));
			for (int i = 0; i < 7; i++)
				offer(output, "{'n':" + i + "}");
			plan.run(7);
			HQOutput client = Service.create(new URL("http://127.0.0.1:9884/hqoutput?wsdl"),
					new QName("http://hybridqp.hadas.renritia.org/", "HQOutputImplService")).getPort(HQOutput.class);
			assertEquals("[{\"n\":0},{\"n\":1},{\"n\":2},{\"n\":3},{\"n\":4}]", client.data());
			assertEquals("[{\"n\":5},{\"n\":6}]", client.data());
			assertNull(client.data());
		} finally {
			output.destroy();
		}
	}

	/**
	 * Inits op through the plan wiring and returns the first two tuples pushed to it, after checking
	 * the metadata it adds and removing it.
	 */
	private static List<JSONObject> firstTuples(StreamDataServiceQEPOp op) throws Exception {
		List<JSONObject> tuples = new ArrayList<JSONObject>();
		long start = System.currentTimeMillis();
		try {
			new PlanRunner(node(op));
			while (tuples.size() < 2 && System.currentTimeMillis() < start + 10000) {
				JSONObject tuple = op.getUnaryOutputQueue().poll();
				if (tuple == null) {
					Thread.sleep(20);
					continue;
				}
				UUID.fromString((String) tuple.remove("tuple_id"));
				assertEquals(1, tuple.remove("tuple_sign"));
				long timestamp = (Long) tuple.remove("timestamp");
				assertTrue(timestamp >= start && timestamp <= System.currentTimeMillis());
				tuples.add(tuple);
			}
		} finally {
			op.destroy();
		}
		assertEquals(2, tuples.size());
		return tuples;
	}

	private static List<String> locations() throws Exception {
		return Files.readAllLines(Paths.get("data", "location.txt"));
	}

	@Test
	public void soapStreamTuplesArriveWithMetadata() throws Exception {
		List<JSONObject> tuples = firstTuples(new StreamDataServiceQEPOpSOAP("http://127.0.0.1:9896", "http://127.0.0.1:9881", "location"));
		assertTrue(new JSONObject(locations().get(0)).similar(tuples.get(0)));
		assertTrue(new JSONObject(locations().get(1)).similar(tuples.get(1)));
	}

	@Test
	public void restStreamTuplesArriveWithMetadata() throws Exception {
		List<JSONObject> tuples = firstTuples(new StreamDataServiceQEPOpREST("http://127.0.0.1:9897", "http://127.0.0.1:9885/streams", "location"));
		List<String> lines = locations();
		JSONObject first = tuples.get(0);
		int at = 0;
		while (at < lines.size() && !new JSONObject(lines.get(at)).similar(first))
			at++;
		assertTrue(first.toString(), at < lines.size());
		assertTrue(new JSONObject(lines.get((at + 1) % lines.size())).similar(tuples.get(1)));
	}
}
