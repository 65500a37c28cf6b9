package org.renritia.hadas.hybridqp;

import static org.renritia.hadas.hybridqp.PlanRunner.assertTuples;
import static org.renritia.hadas.hybridqp.PlanRunner.node;
import static org.renritia.hadas.hybridqp.PlanRunner.offer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renritia.hadas.hsqlparser.Attribute;
import org.renritia.hadas.hsqlparser.FunctionCall;
import org.renritia.hadas.hsqlparser.SimpleAttribute;
import org.renritia.hadas.hsqlparser.Term;
import org.renritia.hadas.hybridqp.PlanRunner.Pass;
import org.renritia.hadas.servicecatalog.Operation;
import org.renritia.hadas.servicecatalog.ServiceCatalog;
import org.renritia.hadas.stubs.DataStructureServers;

/** The operators that keep their state in the stand-in data-structure services. */
public class StructureOperatorsTest {

	private static final String ZEROS = "00000000-0000-0000-0000-000000000000";
	private static final String ONES = "ffffffff-ffff-ffff-ffff-ffffffffffff";
	// bits taken alternately from the left id (first) and the right id
	private static final String ZEROS_ONES = "55555555-5555-5555-5555-555555555555";
	private static final String OTHER = "00000000-0000-0000-0000-000000000001";

	@BeforeClass
	public static void startServers() {
		DataStructureServers.start();
	}

	private static String aaron(String side, String id, long timestamp, int sign) {
		return "{'nickname':'Aaron','" + side + "':1,'tuple_id':'" + id + "','timestamp':" + timestamp + ",'tuple_sign':" + sign + "}";
	}

	/**
	 * A tuple from either side joins the stored tuples of the other side; the merged tuple has
	 * interleaved ids, the later timestamp and the lower sign.
	 */
	@Test
	public void joinMatchesArrivalsFromEitherSide() {
		Pass left = new Pass(), right = new Pass();
		PlanRunner plan = new PlanRunner(node(new JoinQEPOp("nickname", "nickname"), node(left), node(right)));
		offer(left, aaron("l", ZEROS, 1000, 1));
		offer(right, aaron("r", ONES, 1500, 1), "{'nickname':'Bella','r':2,'tuple_id':'" + OTHER + "','timestamp':1600,'tuple_sign':1}");
		plan.run(2);
		assertTuples(plan.output(), "{'nickname':'Aaron','l':1,'r':1,'tuple_id':'" + ZEROS_ONES + "','timestamp':1500,'tuple_sign':1}");
		offer(left, aaron("l", ONES, 1200, 1));
		plan.run(1);
		assertTuples(plan.output(), "{'nickname':'Aaron','l':1,'r':1,'tuple_id':'" + ONES + "','timestamp':1500,'tuple_sign':1}");
	}

	/** A -1 tuple removes its stored copy and emits the retracted results; later arrivals miss it. */
	@Test
	public void joinRetractionRemovesTheMatch() {
		Pass left = new Pass(), right = new Pass();
		PlanRunner plan = new PlanRunner(node(new JoinQEPOp("nickname", "nickname"), node(left), node(right)));
		offer(left, aaron("l", ZEROS, 1000, 1), aaron("l", ZEROS, 2000, -1));
		offer(right, aaron("r", ONES, 1500, 1));
		plan.run(2);
		assertTuples(plan.output(), "{'nickname':'Aaron','l':1,'r':1,'tuple_id':'" + ZEROS_ONES + "','timestamp':1500,'tuple_sign':1}",
				"{'nickname':'Aaron','l':1,'r':1,'tuple_id':'" + ZEROS_ONES + "','timestamp':2000,'tuple_sign':-1}");
		offer(right, aaron("r", OTHER, 2500, 1));
		plan.run(1);
		assertTuples(plan.output());
	}

	private static String tuple(int n, long timestamp, int sign) {
		return "{'n':" + n + ",'tuple_id':'" + n + "','timestamp':" + timestamp + ",'tuple_sign':" + sign + "}";
	}

	/**
	 * Range 10 s: a tuple 10 s younger keeps the first one, one later expires it, re-emitted with
	 * sign -1 and stamped 1 ms past its range, before the new tuple.
	 */
	@Test
	public void timeWindowExpiresTuplesStrictlyOlderThanItsRange() {
		TimeWindowQEPOp window = new TimeWindowQEPOp(10);
		PlanRunner plan = new PlanRunner(node(window));
		offer(window, tuple(1, 1000, 1), tuple(2, 11000, 1), tuple(3, 12500, 1));
		plan.run(3);
		assertTuples(plan.output(), tuple(1, 1000, 1), tuple(2, 11000, 1), tuple(1, 11001, -1), tuple(3, 12500, 1));
	}

	/** Rows 2: each arrival from the third on pushes out the oldest, stamped with its own time. */
	@Test
	public void tupleWindowPushesOutTheOldest() {
		TupleWindowQEPOp window = new TupleWindowQEPOp(2);
		PlanRunner plan = new PlanRunner(node(window));
		offer(window, tuple(1, 10, 1), tuple(2, 20, 1), tuple(3, 30, 1), tuple(4, 40, 1));
		plan.run(4);
		assertTuples(plan.output(), tuple(1, 10, 1), tuple(2, 20, 1), tuple(3, 30, 1), tuple(1, 30, -1), tuple(4, 40, 1),
				tuple(2, 40, -1));
	}

	/** When the current minimum or maximum is retracted, the next one is found in the B-tree. */
	@Test
	public void minAndMaxAreRecomputedAfterRetraction() {
		ServiceCatalog catalog = new ServiceCatalog();
		catalog.initialize("../../001_hybridqp/HybridCatalog.txt");
		List<Term> terms = new ArrayList<Term>();
		HashMap<Integer, Operation> ops = new HashMap<Integer, Operation>();
		for (String function : new String[] { "min", "max" }) {
			ops.put(terms.size(), catalog.getOperationByQName("sys:" + function));
			terms.add(new FunctionCall(new SimpleAttribute(function), new ArrayList<Term>(Arrays.asList(new SimpleAttribute("v")))));
		}
		List<Attribute> groupBy = new ArrayList<Attribute>(Arrays.asList(new SimpleAttribute("g")));
		AggFunCallProjQEPOp aggregation = new AggFunCallProjQEPOp(terms, ops, groupBy);
		PlanRunner plan = new PlanRunner(node(aggregation));
		String[] in = { "{'g':1,'v':5.5,'tuple_id':'a','tuple_sign':1}", "{'g':1,'v':2.5,'tuple_id':'b','tuple_sign':1}",
				"{'g':1,'v':9.5,'tuple_id':'c','tuple_sign':1}", "{'g':1,'v':7.5,'tuple_id':'d','tuple_sign':1}",
				"{'g':1,'v':2.5,'tuple_id':'b','tuple_sign':-1}", "{'g':1,'v':9.5,'tuple_id':'c','tuple_sign':-1}" };
		offer(aggregation, in);
		plan.run(in.length);
		assertTuples(plan.output(), "{'min_v':5.5,'max_v':5.5,'tuple_id':'a','tuple_sign':1}",
				"{'min_v':2.5,'max_v':5.5,'tuple_id':'b','tuple_sign':1}", "{'min_v':2.5,'max_v':9.5,'tuple_id':'c','tuple_sign':1}",
				"{'min_v':2.5,'max_v':9.5,'tuple_id':'d','tuple_sign':1}", "{'min_v':5.5,'max_v':9.5,'tuple_id':'b','tuple_sign':-1}",
				"{'min_v':5.5,'max_v':7.5,'tuple_id':'c','tuple_sign':-1}");
	}
}
