/*
 * Holds one comparison as a left term, an operator string and a right term. The operator is kept
 * as text and is not checked here. toString joins the three parts with single spaces, and
 * Query.addCondition reads the operator and term kinds to file the condition as a join or a
 * filter.
 */
package org.renritia.hadas.hsqlparser;

/**
 * A WHERE condition: left term, comparison operator, right term.
 */
public class Condition {

	private Term leftExpr;
	private String compOp;
	private Term rightExpr;

	public Condition(Term leftExpr, String compOp, Term rightExpr) {
		this.leftExpr = leftExpr;
		this.compOp = compOp;
		this.rightExpr = rightExpr;
	}

	public Term getLeftExpr() {
		return leftExpr;
	}

	public void setLeftExpr(Term leftExpr) {
		this.leftExpr = leftExpr;
	}

	public Term getRightExpr() {
		return rightExpr;
	}

	public void setRightExpr(Term rightExpr) {
		this.rightExpr = rightExpr;
	}

	/**
	 * @return the operator as written: =, !=, <>, <, <=, > or >=
	 */
	public String getCompOp() {
		return compOp;
	}

	public boolean hasFunctionCall() {
		// Only the two top-level terms are tested, so p.age >= 21 gives false and distance(lat,
		// lon, ...) < 2.0 gives true.
		return leftExpr instanceof FunctionCall || rightExpr instanceof FunctionCall;
	}

	@Override
	public String toString() {
		return leftExpr + " " + compOp + " " + rightExpr;
	}
}
