package org.renritia.hadas.hsqlparser;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed HSQL query. Conditions comparing two attributes with = are join conditions, all
 * others are filter conditions.
 */
public class Query {

	private SelectStmt selectStmt;
	private List<Term> projList = new ArrayList<Term>();
	private ArrayList<FromRel> fromList = new ArrayList<FromRel>();
	private ArrayList<Condition> joinConditions = new ArrayList<Condition>();
	private ArrayList<Condition> filterConditions = new ArrayList<Condition>();
	private List<Attribute> groupByList = new ArrayList<Attribute>();
	private SymbolTable symbolTable = new SymbolTable();

	public SelectStmt getSelectStmt() {
		return selectStmt;
	}

	void setSelectStmt(SelectStmt selectStmt) {
		this.selectStmt = selectStmt;
	}

	/**
	 * @return the SELECT terms in order; empty for SELECT *
	 */
	public List<Term> getProjList() {
		return projList;
	}

	public ArrayList<FromRel> getFromList() {
		return fromList;
	}

	/**
	 * Adds a FROM relation and defines its name, and its alias when not null, in the symbol table.
	 */
	void addFromRel(String id, Window window, String alias) {
		fromList.add(new FromRel(id, window));
		RelTypeSymbol relType = new RelTypeSymbol(id);
		symbolTable.define(relType);
		if (alias != null) {
			symbolTable.define(new RelVarSymbol(alias, relType));
		}
	}

	public ArrayList<Condition> getJoinConditions() {
		return joinConditions;
	}

	public ArrayList<Condition> getFilterConditions() {
		return filterConditions;
	}

	void addCondition(Condition cond) {
		if (cond.getCompOp().equals("=") && cond.getLeftExpr() instanceof Attribute
				&& cond.getRightExpr() instanceof Attribute) {
			joinConditions.add(cond);
		} else {
			filterConditions.add(cond);
		}
	}

	public boolean hasGroupBy() {
		return !groupByList.isEmpty();
	}

	public List<Attribute> getGroupByList() {
		return groupByList;
	}

	public SymbolTable getSymbolTable() {
		return symbolTable;
	}
}
