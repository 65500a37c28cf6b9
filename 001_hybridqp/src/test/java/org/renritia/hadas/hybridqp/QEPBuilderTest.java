/*
 * Checks QEPBuilder by planning query text and then walking the resulting QEPNode tree down from
 * the root, asserting the type and settings of each operator. below() asserts a single child at
 * every step it takes, so the expected shape of the tree is checked along the way. Some tests read
 * builder.query after constructQEP to see how attributes were resolved, so each query gets a new
 * builder.
 */
package org.renritia.hadas.hybridqp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.renritia.hadas.hsqlparser.Condition;
import org.renritia.hadas.hsqlparser.FunctionCall;
import org.renritia.hadas.hsqlparser.Term;
import org.renritia.hadas.hybridqp.Exceptions.CyclicHypergraphException;

/**
 * Plans queries over the scenario in the module folder (HybridCatalog.txt, HybridInstances.txt).
 * Planning only builds operator objects; OutputQEPOp creates stdOut.txt and perfOut.txt here.
 */
public class QEPBuilderTest {

	/**
	 * A new builder for each query, so one query's state never reaches the next.
	 */
	private static QEPBuilder builder() {
		return new QEPBuilder("HybridInstances.txt", "HybridCatalog.txt");
	}

	private static QEPNode plan(String query) throws CyclicHypergraphException {
		return builder().constructQEP(query);
	}

	/**
	 * Reads the whole file as UTF-8 text, relative to the working directory.
	 */
	private static String file(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get(name)), StandardCharsets.UTF_8);
	}

	/** The only child of node. */
	private static QEPNode below(QEPNode node) {
		// The message is the operator's text, so a failing step names its node.
		assertEquals(node.getOperator().toString(), 1, node.getNChildren());
		return node.getChild(0);
	}

	@Test
	public void defaultQueryBindJoinsStreamWindowToProfileUnderSelections() throws Exception {
		QEPNode root = plan(file("query.txt"));
		assertTrue(root.getOperator() instanceof OutputQEPOp);

		// the two selections, in the order the code stacks them
		Map<Class<?>, QEPOperator> selections = new HashMap<Class<?>, QEPOperator>();
		QEPNode node = below(root);
		// The order of the two selections is not asserted, so each one is found by its class; a
		// third kind of operator here would make a cast below fail.
		for (int i = 0; i < 2; i++, node = below(node)) {
			selections.put(node.getOperator().getClass(), node.getOperator());
		}
		SelectionQEPOp age = (SelectionQEPOp) selections.get(SelectionQEPOp.class);
		assertEquals("age", age.getAttribute());
		assertEquals(">=", age.getCompOp());
		assertEquals(21, age.getValue());
		FunCallSelectionQEPOp distance = (FunCallSelectionQEPOp) selections.get(FunCallSelectionQEPOp.class);
		assertEquals("FUNCALLSELECTION ON distance < 2.0", distance.toString());
		assertEquals("distance", distance.getOperation().getName());

		// After the loop, node is the third node under the root.
		BindJoinQEPOp bindJoin = (BindJoinQEPOp) node.getOperator();
		assertEquals(2, node.getNChildren());
		// isInputAtLeft tells which child is the streaming input; the other child is the on-demand
		// source.
		QEPNode input = node.getChild(bindJoin.isInputAtLeft() ? 0 : 1);
		QEPNode onDemand = node.getChild(bindJoin.isInputAtLeft() ? 1 : 0);
		assertTrue(input.getOperator() instanceof TimeWindowQEPOp);
		StreamDataServiceQEPOpSOAP stream = (StreamDataServiceQEPOpSOAP) below(input).getOperator();
		assertEquals("location", stream.getServiceName());
		assertEquals("profile:profile", ((OnDemandDataServiceQEPOp) onDemand.getOperator()).getQOpName());
		assertEquals(0, onDemand.getNChildren());

		// profile's bound nickname is taken from the stream tuple's nickname
		assertEquals("profile:profile", bindJoin.getQOpName());
		// Maps the bound nickname parameter to the stream attribute nickname. No constant frees a
		// parameter here, so the freed values are empty.
		assertEquals(Map.of("nickname", "nickname"), bindJoin.getAttMappings());
		assertTrue(bindJoin.getFreedParamValues().isEmpty());
	}

	@Test
	public void attributesResolveToTheirOperationOrToNull() throws Exception {
		QEPBuilder b = builder();
		// b.query is only read after constructQEP has filled it.
		b.constructQEP(file("query.txt"));
		// p.age through the alias p, bare lat and lon (inside the call) through the FROM list
		assertEquals("[location:location.nickname = profile:profile.nickname]",
				b.query.getJoinConditions().toString());
		assertEquals("[profile:profile.age >= 21, "
				+ "distance(location:location.lat, location:location.lon, 48.85889, 2.29583) < 2.0]",
				b.query.getFilterConditions().toString());

		b = builder();
		// Neither speed nor l.altitude is expected to resolve, so both parameter slots of the call
		// hold null.
		b.constructQEP("SELECT * FROM location AS l WHERE distance(speed, l.altitude, 48.8, 2.2) < 1.0");
		Condition cond = b.query.getFilterConditions().get(0);
		List<Term> params = ((FunctionCall) cond.getLeftExpr()).getParameters();
		assertNull(params.get(0));
		assertNull(params.get(1));
	}

	@Test
	public void reductionGivesJoinBindSelectionOrCyclicError() throws Exception {
		// The two stream children may come in either order, so they are compared as a set.
		QEPNode join = below(plan("SELECT * FROM location AS l, status AS s WHERE l.nickname = s.nickname"));
		JoinQEPOp joinOp = (JoinQEPOp) join.getOperator();
		assertEquals("nickname", joinOp.getLeftJoinAttribute());
		assertEquals("nickname", joinOp.getRightJoinAttribute());
		assertEquals(new HashSet<String>(Arrays.asList("STREAM: location", "STREAM: status")),
				new HashSet<String>(Arrays.asList(join.getChild(0).getOperator().toString(),
						join.getChild(1).getOperator().toString())));

		// the constant frees the bound nickname: the on-demand leaf is called once with it
		QEPNode select = below(below(plan("SELECT * FROM profile WHERE nickname = 'Aaron'")));
		BindSelectionQEPOp bindSelect = (BindSelectionQEPOp) select.getOperator();
		assertEquals("profile:profile", bindSelect.getQOpName());
		assertEquals("Aaron", bindSelect.getFreedParamValues().get("nickname").getValueAsObject());
		assertEquals("ON-DEMAND: profile:profile", below(select).getOperator().toString());

		String cyclic = file("cyclicQuery.txt");
		// The lambda needs an effectively final local, hence cyclic.
		assertThrows(CyclicHypergraphException.class, () -> plan(cyclic));
	}

	/** A filter that does not compare a known attribute or a function call with a value is rejected. */
	@Test
	public void filtersOtherThanAttributeOrCallAgainstAValueAreRejected() {
		// The first query filters on l.speed and the second compares the call with an attribute;
		// each is expected to throw, with the query as the failure message.
		for (String query : new String[] { "SELECT * FROM location AS l WHERE l.speed > 2.0",
				"SELECT * FROM location AS l WHERE distance(l.lat, l.lon, 48.8, 2.2) < l.lat" }) {
			assertThrows(query, IllegalArgumentException.class, () -> plan(query));
		}
	}

	@Test
	public void tupleWindowAndProjectionKinds() throws Exception {
		QEPNode project = below(plan("SELECT nickname, l.lat FROM location [rows 3] AS l"));
		// Three metadata attributes come first, then the SELECT attributes in order, without the
		// alias prefix.
		assertArrayEquals(new String[] { "timestamp", "tuple_sign", "tuple_id", "nickname", "lat" },
				((ProjectionQEPOp) project.getOperator()).getAttributeNames());
		QEPNode window = below(project);
		assertEquals("TUPLE_WINDOW [3]", window.getOperator().toString());
		assertEquals("STREAM: location", below(window).getOperator().toString());

		// operations are keyed by the call's position in the SELECT list
		FunCallProjQEPOp funCall = (FunCallProjQEPOp) below(
				plan("SELECT l.nickname, distance(l.lat, l.lon, 48.8, 2.2) FROM location AS l")).getOperator();
		assertEquals(2, funCall.terms.size());
		// Key 1 because l.nickname takes position 0.
		assertEquals("[1]", funCall.termPosToOp.keySet().toString());
		assertEquals("distance", funCall.termPosToOp.get(1).getServName());

		AggFunCallProjQEPOp agg = (AggFunCallProjQEPOp) below(
				plan("SELECT l.nickname, count(l.lat), max(l.lat) FROM location AS l GROUP BY l.nickname")).getOperator();
		// count is at position 1 and max at 2. The group-by attribute keeps its alias form.
		assertEquals("count", agg.termPosToOp.get(1).getName());
		assertEquals("max", agg.termPosToOp.get(2).getName());
		assertEquals("[l.nickname]", agg.groupByAtts.toString());
	}
}
