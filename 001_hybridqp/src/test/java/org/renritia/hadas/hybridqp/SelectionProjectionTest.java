package org.renritia.hadas.hybridqp;

import static org.junit.Assert.assertEquals;
import static org.renritia.hadas.hybridqp.PlanRunner.assertTuples;
import static org.renritia.hadas.hybridqp.PlanRunner.node;
import static org.renritia.hadas.hybridqp.PlanRunner.offer;

import org.junit.Test;

public class SelectionProjectionTest {

	/** One round takes a tuple through the selection and then the projection above it. */
	@Test
	public void projectionOverSelectionKeepsMetadataAndListedAttributes() {
		SelectionQEPOp selection = new SelectionQEPOp("age", ">=", 21);
		PlanRunner plan = new PlanRunner(node(new ProjectionQEPOp(new String[] { "nickname", "city" }), node(selection)));
		offer(selection, "{'nickname':'Aaron','age':25,'city':'Paris','tuple_id':'a','timestamp':5,'tuple_sign':1}",
				"{'nickname':'Bella','age':19,'city':'Lyon','tuple_id':'b','timestamp':6,'tuple_sign':1}",
				"{'nickname':'Emil','age':21,'tuple_id':'e','timestamp':7,'tuple_sign':-1}");
		plan.run(3);
		assertTuples(plan.output(), "{'nickname':'Aaron','city':'Paris','tuple_id':'a','timestamp':5,'tuple_sign':1}",
				"{'nickname':'Emil','tuple_id':'e','timestamp':7,'tuple_sign':-1}");
	}

	/** Which of = != <> < <= > >= (in that order) let the tuple through, as a string of 0 and 1. */
	private static String passes(Object value, String tuple) {
		StringBuilder result = new StringBuilder();
		for (String op : new String[] { "=", "!=", "<>", "<", "<=", ">", ">=" }) {
			SelectionQEPOp selection = new SelectionQEPOp("a", op, value);
			PlanRunner plan = new PlanRunner(node(selection));
			offer(selection, tuple);
			plan.run(1);
			result.append(plan.output().size());
		}
		return result.toString();
	}

	@Test
	public void comparesByTheValueType() {
		// equal, attribute below the value, attribute above it
		assertEquals("1000101", passes(5, "{'a':5}"));
		assertEquals("0111100", passes(7, "{'a':5}"));
		assertEquals("0110011", passes(3, "{'a':5}"));
		assertEquals("1000101", passes(2.5, "{'a':2.5}"));
		assertEquals("0111100", passes(3.5, "{'a':2.5}"));
		assertEquals("0110011", passes(1.5, "{'a':2.5}"));
		// strings only compare for equality
		assertEquals("1000000", passes("x", "{'a':'x'}"));
		assertEquals("0110000", passes("y", "{'a':'x'}"));
		// an attribute of another type, or none, never passes
		assertEquals("0000000", passes(5, "{'a':'five'}"));
		assertEquals("0000000", passes(2.5, "{'a':'five'}"));
		assertEquals("0000000", passes("5", "{'a':5}"));
		assertEquals("0000000", passes(5, "{'b':5}"));
	}
}
