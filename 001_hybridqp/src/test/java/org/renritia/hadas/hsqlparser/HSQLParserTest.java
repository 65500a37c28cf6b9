/*
 * Tests HSQLParser by lexing a string and calling query(), then checking the Query that results.
 * The checks cover the select kind, the projection terms, the FROM relations with their windows,
 * and the split of WHERE conditions into join and filter lists. They also cover the symbol table
 * of relation names and aliases, and the GROUP BY list. The last test feeds malformed texts and
 * expects query() to return null for each of them.
 */
package org.renritia.hadas.hsqlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.junit.Test;

public class HSQLParserTest {

	private static Query parse(String text) throws RecognitionException {
		HSQLLexer lexer = new HSQLLexer(new ANTLRStringStream(text));
		// Each call builds a new lexer and token stream, so the tests share no parser state.
		return new HSQLParser(new CommonTokenStream(lexer)).query();
	}

	@Test
	public void parsesDefaultQueryWithWindowsConditionsAndSymbols() throws Exception {
		// Of the three conditions, only l.nickname = p.nickname compares two attributes with =. It
		// becomes the single join condition, and the other two are filters in written order.
		Query q = parse("SELECT *  FROM profile AS p, location [range 1] AS l\n WHERE p.age >= 21 \n"
				+ "   AND l.nickname = p.nickname\n   AND distance(lat, lon, 48.85889, 2.29583) < 2.0;");

		assertEquals(SelectStmt.SELECT_STAR, q.getSelectStmt());
		assertTrue(q.getProjList().isEmpty());
		assertEquals("profile", q.getFromList().get(0).getId());
		// profile has no window, so getWindow is null; [range 1] on location yields a TimeWindow
		// of 1 second.
		assertNull(q.getFromList().get(0).getWindow());
		assertEquals("location", q.getFromList().get(1).getId());
		assertEquals(1, ((TimeWindow) q.getFromList().get(1).getWindow()).getSeconds());

		// attribute = attribute is a join condition, everything else a filter
		assertEquals(1, q.getJoinConditions().size());
		assertEquals("l.nickname = p.nickname", q.getJoinConditions().get(0).toString());
		List<Condition> filters = q.getFilterConditions();
		assertEquals(2, filters.size());
		assertEquals(">=", filters.get(0).getCompOp());
		assertEquals("age", ((CompoundAttribute) filters.get(0).getLeftExpr()).getSecondId());
		assertEquals(21, ((IntegerNumber) filters.get(0).getRightExpr()).getValue());
		assertFalse(filters.get(0).hasFunctionCall());
		Condition dist = filters.get(1);
		assertTrue(dist.hasFunctionCall());
		// FunctionCall.toString separates arguments with ", ", and real literals print through
		// Double.toString, so 48.85889 and 2.0 come back as written.
		assertEquals("distance(lat, lon, 48.85889, 2.29583) < 2.0", dist.toString());
		List<Term> params = ((FunctionCall) dist.getLeftExpr()).getParameters();
		assertTrue(params.get(0) instanceof SimpleAttribute);
		assertEquals(48.85889, ((RealNumber) params.get(2)).getValue(), 0);
		// getValueAsObject boxes to Double, so this compares with Double.valueOf(2.0) by equals.
		assertEquals(2.0, ((RealNumber) dist.getRightExpr()).getValueAsObject());

		SymbolTable symbols = q.getSymbolTable();
		// The alias p resolves to a RelVarSymbol whose type is profile's RelTypeSymbol; a name
		// never defined resolves to null.
		Symbol alias = symbols.resolve("p");
		assertTrue(alias instanceof RelVarSymbol);
		assertEquals("profile", alias.getType().getName());
		assertTrue(symbols.resolve("location") instanceof RelTypeSymbol);
		assertEquals("location", symbols.resolve("location").getName());
		assertNull(symbols.resolve("x"));
	}

	@Test
	public void parsesProjectionsLiteralsAndGroupBy() throws Exception {
		// The third projection nests calls two deep and mixes a quoted string, an integer, and
		// qualified and bare attributes as arguments.
		Query q = parse("SELECT DISTINCT s.city, AVG(temp), nn('paris.csv', f(g(x, 3), s.lat), lon) "
				+ "FROM weather [rows 10] AS s, area WHERE s.city = 'Paris' AND s.t < area.t "
				+ "AND area.code <> -4 GROUP BY s.city, region");

		assertEquals(SelectStmt.SELECT_DISTINCT, q.getSelectStmt());
		assertEquals(10, ((TupleWindow) q.getFromList().get(0).getWindow()).getRows());
		List<Term> proj = q.getProjList();
		assertEquals(3, proj.size());
		assertEquals("city", ((Attribute) proj.get(0)).simpleAttValue());
		assertEquals("AVG", ((FunctionCall) proj.get(1)).getFunction().toString());
		FunctionCall nn = (FunctionCall) proj.get(2);
		// The quoted 'paris.csv' is stored without its quotes, so its toString is the bare text.
		assertEquals("paris.csv", nn.getParameters().get(0).toString());
		FunctionCall f = (FunctionCall) nn.getParameters().get(1);
		FunctionCall g = (FunctionCall) f.getParameters().get(0);
		assertEquals(3, ((IntegerNumber) g.getParameters().get(1)).getValue());
		assertEquals("s.lat", f.getParameters().get(1).toString());

		// s.t < area.t links two attributes but not with =, and s.city = 'Paris' has a literal
		// side. None is a join, so all three are filters.
		assertTrue(q.getJoinConditions().isEmpty());
		assertEquals(3, q.getFilterConditions().size());
		assertEquals("Paris", ((PrimitiveValue) q.getFilterConditions().get(0).getRightExpr()).getValueAsObject());
		assertEquals("<>", q.getFilterConditions().get(2).getCompOp());
		// The -4 ends up as one IntegerNumber of value -4.
		assertEquals(-4, ((IntegerNumber) q.getFilterConditions().get(2).getRightExpr()).getValue());

		assertTrue(q.hasGroupBy());
		assertEquals("city", q.getGroupByList().get(0).simpleAttValue());
		assertEquals("region", q.getGroupByList().get(1).toString());

		// Keywords are accepted in lower case, and a list without DISTINCT or * gives
		// SELECT_SIMPLE.
		Query plain = parse("select a, b.c from r");
		assertEquals(SelectStmt.SELECT_SIMPLE, plain.getSelectStmt());
		assertEquals(2, plain.getProjList().size());
		assertFalse(plain.hasGroupBy());
	}

	@Test
	public void returnsNullWhenTextDoesNotParse() throws Exception {
		// Each text breaks one rule: empty select list, a condition without operator, an alias
		// without AS, a non-numeric window size, a character outside the grammar, and a second
		// semicolon.
		String[] bad = { "SELECT FROM r", "SELECT * FROM r WHERE a", "SELECT * FROM r s",
				"SELECT * FROM r [range x]", "SELECT * FROM r WHERE a = # 1", "SELECT * FROM r;;" };
		for (String text : bad) {
			// The text itself is the assertion message, so a failure names the query that
			// unexpectedly parsed.
			assertNull(text, parse(text));
		}
	}
}
