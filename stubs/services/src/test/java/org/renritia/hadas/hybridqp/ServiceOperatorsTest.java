package org.renritia.hadas.hybridqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renritia.hadas.hybridqp.PlanRunner.assertTuples;
import static org.renritia.hadas.hybridqp.PlanRunner.node;
import static org.renritia.hadas.hybridqp.PlanRunner.offer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renritia.hadas.hsqlparser.CompoundAttribute;
import org.renritia.hadas.hsqlparser.FunctionCall;
import org.renritia.hadas.hsqlparser.PrimitiveValue;
import org.renritia.hadas.hsqlparser.RealNumber;
import org.renritia.hadas.hsqlparser.SimpleAttribute;
import org.renritia.hadas.hsqlparser.Term;
import org.renritia.hadas.hsqlparser.TextString;
import org.renritia.hadas.hybridqp.PlanRunner.Pass;
import org.renritia.hadas.servicecatalog.Operation;
import org.renritia.hadas.servicecatalog.ServiceCatalog;
import org.renritia.hadas.stubs.ProfileRESTServer;
import org.renritia.hadas.stubs.StreamServers;

/** The operators and handlers that call the stand-in profile and distance services. */
public class ServiceOperatorsTest {

	private static final String AARON = "{'nickname':'Aaron','lat':48.8584,'lon':2.2945,'tuple_id':'a','timestamp':1,'tuple_sign':1}";
	private static final String BELLA = "{'nickname':'Bella','lat':48.8606,'lon':2.3376,'tuple_id':'b','timestamp':2,'tuple_sign':1}";
	private static final String EMIL = "{'nickname':'Emil','lat':48.8738,'lon':2.2950,'tuple_id':'e','timestamp':3,'tuple_sign':1}";
	private static final String AARON_PROFILE = "{'nickname':'Aaron','age':25,'city':'Paris'}";

	private static final ServiceCatalog catalog = new ServiceCatalog();
	private static Operation profile;

	@BeforeClass
	public static void startServers() {
		StreamServers.start();
		ProfileRESTServer.start();
		catalog.initialize("../../001_hybridqp/HybridCatalog.txt");
		profile = catalog.getOperationByQName("profile:profile");
	}

	private static OnDemandDataServiceInst rest() {
		return new OnDemandDataServiceInst("REST", "http://127.0.0.1:9090/ds/ProfileService", "profile");
	}

	private static OnDemandDataServiceInst soap() {
		return new OnDemandDataServiceInst("SOAP", "http://127.0.0.1:9882/profile", "profile");
	}

	/** distance(l.lat, l.lon, 48.85889, 2.29583), as in query.txt. */
	private static FunctionCall distance() {
		return new FunctionCall(new SimpleAttribute("distance"), new ArrayList<Term>(Arrays.asList(new CompoundAttribute("l", "lat"),
				new CompoundAttribute("l", "lon"), new RealNumber(48.85889), new RealNumber(2.29583))));
	}

	/** Only the tuples less than 2 km away pass, unchanged. */
	@Test
	public void funCallSelectionFiltersOnTheServiceResult() {
		FunCallSelectionQEPOp selection = new FunCallSelectionQEPOp(distance(), "<", 2.0);
		selection.setOperation(catalog.getOperationByQName("distance:distance"));
		PlanRunner plan = new PlanRunner(node(selection));
		offer(selection, AARON, BELLA, EMIL);
		plan.run(3);
		assertTuples(plan.output(), AARON, EMIL);
	}

	/** GenericHandler calls the service with the tuple's values and stores the result under its name. */
	@Test
	public void funCallProjectionAddsTheServiceResult() {
		HashMap<Integer, Operation> ops = new HashMap<Integer, Operation>();
		ops.put(1, catalog.getOperationByQName("distance:distance"));
		FunCallProjQEPOp projection = new FunCallProjQEPOp(Arrays.asList(new SimpleAttribute("nickname"), distance()), ops);
		PlanRunner plan = new PlanRunner(node(projection));
		offer(projection, AARON, BELLA);
		plan.run(2);
		List<JSONObject> out = plan.output();
		assertEquals(0.1115, out.get(0).getDouble("distance"), 0.001);
		assertEquals(3.06, out.get(1).getDouble("distance"), 0.01);
		out.get(0).remove("distance");
		assertTuples(out.subList(0, 1), "{'nickname':'Aaron','tuple_id':'a','timestamp':1,'tuple_sign':1}");
	}

	/** Three rounds of a bind selection of Aaron's profile, over its disabled on-demand leaf. */
	private static List<JSONObject> bindSelectAaron(OnDemandDataServiceInst service, String qOpName) {
		BindSelectionQEPOp selection = new BindSelectionQEPOp(service);
		selection.setQOpName(qOpName);
		selection.setOperation(profile);
		selection.setFreedParamValues(Collections.<String, PrimitiveValue>singletonMap("nickname", new TextString("Aaron")));
		PlanRunner plan = new PlanRunner(node(selection, node(new OnDemandDataServiceQEPOp(qOpName))));
		plan.run(3);
		return plan.output();
	}

	/**
	 * The bind selection calls the service once with its constant and gives each answer a
	 * tuple_id; a service that cannot be reached (REST) or has no stub classes (SOAP) gives none.
	 */
	@Test
	public void bindSelectionCallsTheServiceOnce() {
		for (OnDemandDataServiceInst service : Arrays.asList(rest(), soap())) {
			List<JSONObject> out = bindSelectAaron(service, "profile:profile");
			assertEquals(1, out.size());
			assertTrue(UUID.fromString((String) out.get(0).remove("tuple_id")) != null);
			assertTuples(out, AARON_PROFILE);
		}
		assertTrue(bindSelectAaron(new OnDemandDataServiceInst("REST", "http://127.0.0.1:9/ds/ProfileService", "profile"),
				"profile:profile").isEmpty());
		assertTrue(bindSelectAaron(soap(), "nosuch:nosuch").isEmpty());
	}

	/**
	 * Each input tuple binds the nickname of a call and is merged with every answer, keeping its own
	 * metadata; the on-demand side is on the right for REST and on the left for SOAP.
	 */
	@Test
	public void bindJoinMergesEachInputWithItsAnswers() {
		for (boolean viaRest : new boolean[] { true, false }) {
			BindJoinQEPOp join = new BindJoinQEPOp(viaRest ? rest() : soap());
			join.setQOpName("profile:profile");
			join.setOperation(profile);
			join.setInputAtLeft(viaRest);
			join.setFreedParamValues(new HashMap<String, PrimitiveValue>());
			join.setAttMappings(Collections.singletonMap("nickname", "nickname"));
			join.setLeftJoinAtts(new ArrayList<String>());
			join.setRightJoinAtts(new ArrayList<String>());
			Pass input = new Pass();
			QEPNode onDemand = node(new OnDemandDataServiceQEPOp("profile:profile"));
			PlanRunner plan = new PlanRunner(viaRest ? node(join, node(input), onDemand) : node(join, onDemand, node(input)));
			offer(input, AARON, "{'nickname':'Nobody','tuple_id':'n','timestamp':2,'tuple_sign':1}");
			plan.run(2);
			assertTuples(plan.output(),
					"{'nickname':'Aaron','lat':48.8584,'lon':2.2945,'age':25,'city':'Paris','tuple_id':'a','timestamp':1,'tuple_sign':1}");
		}
		// of the answer's fields, only the new ones are kept
		assertTuples(Arrays.asList(new BindJoinQEPOp().mergeTuples("{'k':1,'tuple_id':'a','timestamp':1,'tuple_sign':-1}",
				"{'k':2,'x':3,'tuple_id':'b','timestamp':9,'tuple_sign':1}")), "{'k':1,'x':3,'tuple_id':'a','timestamp':1,'tuple_sign':-1}");
	}

	@Test
	public void dataAccessHandlersRetrieveProfiles() {
		DataAccessHandlerREST rest = new DataAccessHandlerREST(rest());
		rest.setOperation(profile);
		rest.configure();
		assertTuples(toList(rest.retrieve(new Object[] { "Aaron" })), AARON_PROFILE);
		assertEquals(0, rest.retrieve(new Object[] { "Nobody" }).length());

		DataAccessHandlerSOAP soap = new DataAccessHandlerSOAP(soap());
		soap.setMethodName("profile");
		soap.setServiceClass("org.renritia.hadas.dataservices.stubs.profile.ProfileService");
		soap.setWrapperClass("org.renritia.hadas.dataservices.stubs.profile.Profile");
		soap.setQName("http://server.profiledataservice.hadas.renritia.org/", "ProfilePort");
		soap.setOperation(profile);
		soap.configure();
		JSONArray aaron = soap.retrieve(new Object[] { "Aaron" });
		assertTuples(toList(aaron), AARON_PROFILE);
		// flush hands the last result out once
		assertTrue(aaron == soap.flush());
		assertNull(soap.flush());
		assertEquals(0, soap.retrieve(new Object[] { "Nobody" }).length());
	}

	private static List<JSONObject> toList(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}
}
