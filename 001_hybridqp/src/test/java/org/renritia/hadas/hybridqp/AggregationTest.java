/*
 * Checks the built-in count, sum, avg and nn functions by building FunCallProjQEPOp or
 * AggFunCallProjQEPOp straight from a hand-made term list, not from a parsed query. Each test
 * feeds JSON tuples into the operator's input queue, runs one PlanRunner round per tuple and
 * compares the whole output. The shared catalog must be loaded before terms() runs, since terms()
 * looks up the sys: operations it puts into the position-to-operation map that each operator takes
 * beside its terms.
 */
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
import org.renritia.hadas.hsqlparser.TextString;
import org.renritia.hadas.servicecatalog.Operation;
import org.renritia.hadas.servicecatalog.Parameter;
import org.renritia.hadas.servicecatalog.ServiceCatalog;

/** count, sum, avg and nn, the built-in functions that need no service. */
public class AggregationTest {

	private static ServiceCatalog catalog = new ServiceCatalog();

	@BeforeClass
	public static void loadCatalog() {
		// The file name is resolved against the working directory; initialize throws a
		// RuntimeException if the file cannot be read.
		catalog.initialize("HybridCatalog.txt");
	}

	/** SELECT nickname, count(age), sum(age), avg(age): terms and the operation of each call. */
	private static List<Term> terms(HashMap<Integer, Operation> termPosToOp) {
		List<Term> terms = new ArrayList<Term>();
		terms.add(new SimpleAttribute("nickname"));
		for (String function : new String[] { "count", "sum", "avg" }) {
			// The key is taken before the call is added, so it is the call's index in the list:
			// count 1, sum 2, avg 3, with nickname at 0.
			termPosToOp.put(terms.size(), catalog.getOperationByQName("sys:" + function));
			// Each call gets its own modifiable parameter list, which holds only the attribute
			// age.
			terms.add(new FunctionCall(new SimpleAttribute(function), new ArrayList<Term>(Arrays.asList(new SimpleAttribute("age")))));
		}
		return terms;
	}

	/** The running values go up with each tuple and back down with a retraction (tuple_sign -1). */
	@Test
	public void projectionRunsAggregatesAndRetracts() {
		HashMap<Integer, Operation> ops = new HashMap<Integer, Operation>();
		FunCallProjQEPOp projection = new FunCallProjQEPOp(terms(ops), ops);
		PlanRunner plan = new PlanRunner(node(projection));
		offer(projection, "{'nickname':'Aaron','age':20,'city':'Paris','tuple_id':'a','timestamp':1,'tuple_sign':1}",
				"{'nickname':'Bella','age':30,'tuple_id':'b','timestamp':2,'tuple_sign':1}",
				"{'nickname':'Emil','age':40,'tuple_id':'e','timestamp':3,'tuple_sign':1}",
				"{'nickname':'Aaron','age':20,'tuple_id':'a','timestamp':4,'tuple_sign':-1}");
		// Four rounds for four tuples. The retraction undoes Aaron's values: count 3-1=2, sum
		// 90-20=70 and avg 70/2=35.
		plan.run(4);
		// Output keys are count, sum_age and avg_age. Aaron's extra city attribute is absent
		// because only the listed terms and the metadata are given.
		assertTuples(plan.output(),
				"{'nickname':'Aaron','count':1,'sum_age':20,'avg_age':20,'tuple_id':'a','timestamp':1,'tuple_sign':1}",
				"{'nickname':'Bella','count':2,'sum_age':50,'avg_age':25,'tuple_id':'b','timestamp':2,'tuple_sign':1}",
				"{'nickname':'Emil','count':3,'sum_age':90,'avg_age':30,'tuple_id':'e','timestamp':3,'tuple_sign':1}",
				"{'nickname':'Aaron','count':2,'sum_age':70,'avg_age':35,'tuple_id':'a','timestamp':4,'tuple_sign':-1}");
	}

	/** With GROUP BY city each city keeps its own running values. */
	@Test
	public void groupByKeepsOneStatePerGroup() {
		HashMap<Integer, Operation> ops = new HashMap<Integer, Operation>();
		List<Attribute> groupBy = new ArrayList<Attribute>(Arrays.asList(new SimpleAttribute("city")));
		// The city attribute keys the state, so each city keeps its own count, sum and avg.
		AggFunCallProjQEPOp aggregation = new AggFunCallProjQEPOp(terms(ops), ops, groupBy);
		PlanRunner plan = new PlanRunner(node(aggregation));
		offer(aggregation, "{'nickname':'Aaron','age':20,'city':'Paris'}", "{'nickname':'Bella','age':30,'city':'Lyon'}",
				"{'nickname':'Emil','age':40,'city':'Paris'}");
		plan.run(3);
		// Emil joins Aaron in Paris, so count is 2, sum 20+40=60 and avg 30, while Bella alone in
		// Lyon has 1, 30, 30. The inputs carry no metadata, so none comes out.
		assertTuples(plan.output(), "{'nickname':'Aaron','count':1,'sum_age':20,'avg_age':20}",
				"{'nickname':'Bella','count':1,'sum_age':30,'avg_age':30}",
				"{'nickname':'Emil','count':2,'sum_age':60,'avg_age':30}");
	}

	/**
	 * A function whose handler class cannot be loaded is left out of every tuple, with or without
	 * GROUP BY; the other terms are still given and destroy still runs.
	 */
	@Test
	public void aHandlerThatFailsToLoadLeavesItsTermOut() {
		// Made by hand and not taken from the catalog; the value parameter is bound and the result
		// is free.
		Operation median = new Operation("median", false,
				Arrays.asList(new Parameter("value", "REAL", "?"), new Parameter("result", "REAL", "!")), "sys");
		// The same check runs against both operator kinds.
		for (boolean grouped : new boolean[] { false, true }) {
			HashMap<Integer, Operation> ops = new HashMap<Integer, Operation>();
			List<Term> terms = terms(ops);
			// Position 4, right after the three calls that terms() adds.
			ops.put(terms.size(), median);
			terms.add(new FunctionCall(new SimpleAttribute("median"), new ArrayList<Term>(Arrays.asList(new SimpleAttribute("age")))));
			// Typed as QEPOperator so either branch fits.
			QEPOperator projection = grouped
					? new AggFunCallProjQEPOp(terms, ops, new ArrayList<Attribute>(Arrays.asList(new SimpleAttribute("city"))))
					: new FunCallProjQEPOp(terms, ops);
			PlanRunner plan = new PlanRunner(node(projection));
			offer(projection, "{'nickname':'Aaron','age':20,'city':'Paris'}");
			plan.run(1);
			// With a single tuple the grouped and ungrouped values are the same, and no median key
			// appears.
			assertTuples(plan.output(), "{'nickname':'Aaron','count':1,'sum_age':20,'avg_age':20}");
			// PlanRunner never calls destroy, so it is called here to show it still runs after the
			// failed load.
			projection.destroy();
		}
	}

	/** nn gives the city of cities.txt nearest to the point its two attribute parameters name. */
	@Test
	public void nnGivesTheNearestCity() {
		HashMap<Integer, Operation> ops = new HashMap<Integer, Operation>();
		// Key 0 because the call is the only term.
		ops.put(0, catalog.getOperationByQName("sys:nn"));
		// The text names the dataset and y and x fill the two REAL bound parameters of nn. The
		// output key joins the function name and that text.
		List<Term> terms = new ArrayList<Term>(Arrays.asList(new FunctionCall(new SimpleAttribute("nn"),
				new ArrayList<Term>(Arrays.asList(new TextString("cities"), new SimpleAttribute("y"), new SimpleAttribute("x"))))));
		FunCallProjQEPOp projection = new FunCallProjQEPOp(terms, ops);
		PlanRunner plan = new PlanRunner(node(projection));
		offer(projection, "{'y':48.8584,'x':2.2945}", "{'y':45.75,'x':4.85}");
		plan.run(2);
		assertTuples(plan.output(), "{'nn_cities':'Boulogne-Billancourt'}", "{'nn_cities':'Lyon'}");
	}
}
