package org.renritia.hadas.hybridqp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.renritia.hadas.hsqlparser.Attribute;
import org.renritia.hadas.hsqlparser.CompoundAttribute;
import org.renritia.hadas.hsqlparser.Condition;
import org.renritia.hadas.hsqlparser.FromRel;
import org.renritia.hadas.hsqlparser.FunctionCall;
import org.renritia.hadas.hsqlparser.HSQLLexer;
import org.renritia.hadas.hsqlparser.HSQLParser;
import org.renritia.hadas.hsqlparser.PrimitiveValue;
import org.renritia.hadas.hsqlparser.Query;
import org.renritia.hadas.hsqlparser.RelTypeSymbol;
import org.renritia.hadas.hsqlparser.RelVarSymbol;
import org.renritia.hadas.hsqlparser.SelectStmt;
import org.renritia.hadas.hsqlparser.SimpleAttribute;
import org.renritia.hadas.hsqlparser.Symbol;
import org.renritia.hadas.hsqlparser.SymbolTable;
import org.renritia.hadas.hsqlparser.Term;
import org.renritia.hadas.hsqlparser.Window;
import org.renritia.hadas.hybridqp.Exceptions.CyclicHypergraphException;
import org.renritia.hadas.hybridqp.Log.Log;
import org.renritia.hadas.servicecatalog.Operation;

/**
 * Class that presents the QEPBuilder. It receives the service 
 * instances catalog and the service catalog at construction.
 *   
 */
public class QEPBuilder {

	// injected fields (used for constructing an instance of the object)
	DataServiceInstCatalog dataServInstCatalog; // the data service instances
												// catalog in main memory
	String servCatalogFilename; // the service catalog
	/**
	 * mapping from data-stream ids to their windows
	 */
	Map<String, Window> streamToWindow;

	// internal objects
	Query query;
	GYOReduction reducer;
	OutputQEPOp outputOperator;

	/**
	 * Constructor for the QEPBuilder class
	 * 
	 * @param servInstCatalog
	 *            The object that contains the data service instances catalog
	 * @param servCatalogFilename
	 *            The path to the file containing the scenario's metadata
	 */
	public QEPBuilder(DataServiceInstCatalog servInstCatalog, String servCatalogFilename) {
		dataServInstCatalog = servInstCatalog;
		this.servCatalogFilename = servCatalogFilename;
	}

	/**
	 * Constructor for the QEPBuilder class
	 * 
	 * @param servInstCatalogFilename
	 *            The path to the file containing the data service instances
	 *            catalog
	 * @param servCatalogFilename
	 *            The path to the file containing the scenario's metadata
	 */
	public QEPBuilder(String servInstCatalogFilename, String servCatalogFilename) {
		DataServiceInstCatalog servInstCatalog = new DataServiceInstCatalog();
		servInstCatalog.initialize(servInstCatalogFilename);
		dataServInstCatalog = servInstCatalog;
		this.servCatalogFilename = servCatalogFilename;
	}

	/**
	 * Gets the output operator
	 * 
	 * @return The output operator
	 */
	public OutputQEPOp getOutputOperator() {
		// Null until constructQEP has run.
		return outputOperator;
	}

	/**
	 * The constructQEP that transforms a conjunctive single-block SPJ query
	 * into a hybrid query evaluation plan (QEP).
	 * 
	 * @param queryStr
	 *            The query that is transformed to a QEP
	 * @return the root of the QEP
	 * @throws CyclicHypergraphException
	 */
	public QEPNode constructQEP(String queryStr) throws CyclicHypergraphException {

		// The steps below keep a fixed order. The reducer and its catalog must exist before
		// conditions are processed, because attribute resolution looks operations up in
		// reducer.catalog. The window map must be injected before initHypergraph reads it.
		Log.out.println("Building query evaluation plan by GYO reduction");

		// Create a new GYOReduction object
		reducer = new GYOReduction();

		// Set the data service instances catalog
		reducer.setDataServInstCatalog(dataServInstCatalog);

		// Initialize the catalog - create objects based on scenario metadata
		reducer.initCatalog(servCatalogFilename);

		// Parse the query
		query = parseQuery(queryStr);
		// parseQuery returns null when the text does not parse; the parser has printed why.
		if (query == null) {
			throw new IllegalArgumentException("The query does not parse: " + queryStr);
		}
		Log.out.println("Successfully parsed query");

		// Get the join conditions
		ArrayList<Condition> joinConditions = query.getJoinConditions();

		Log.out.println("join conditions before processing:");
		printConditions(joinConditions);

		// Process attributes in join conditions
		processAttsInConditions(joinConditions, query.getFromList(), query.getSymbolTable());

		// Processing rewrites each condition's operands in place; an attribute that no FROM
		// operation provides becomes null.
		Log.out.println("join conditions after processing:");
		printConditions(joinConditions);

		// Get the filter conditions
		ArrayList<Condition> filterConditions = query.getFilterConditions();

		Log.out.println("filter conditions before processing:");
		printConditions(filterConditions);

		// Process attributes in selection conditions
		processAttsInConditions(filterConditions, query.getFromList(), query.getSymbolTable());

		Log.out.println("filter conditions after processing:");
		printConditions(filterConditions);

		// Get the operations in the FROM clause
		ArrayList<FromRel> ops = query.getFromList();

		// Create the streams-to-window mapping
		createWindowsMap(ops);

		// Inject the streams to windows map to the reducer
		reducer.setStreamToWindow(streamToWindow);

		// Construct the hypergraph
		reducer.initHypergraph(joinConditions, filterConditions, ops);
		// After reduction the plan is wrapped bottom-up: selections over the join tree, the
		// projection over them, and the output node as the root. The cast to OutputQEPOp below
		// relies on that last step.
		Log.out.println("hypergraph created");

		// Reduce the query hypergraph
		reducer.reduce();

		// Add selection conditions at the top of the query evaluation plan
		reducer.qepRoot = addSelectionNodesAtTop(reducer.qepRoot);

		// Add a projection node
		reducer.qepRoot = addProjectionNode(reducer.qepRoot);

		// Add an output node
		reducer.qepRoot = addOutputNode(reducer.qepRoot);

		// Store the Output Operator
		outputOperator = (OutputQEPOp) reducer.qepRoot.getOperator();

		// Return the root of the QEP
		return reducer.qepRoot;
	}

	/**
	 * Parses a textual query using the grammar of HSQL.
	 * 
	 * @param query
	 *            The query to be parsed
	 * @return the parsed query
	 */
	private Query parseQuery(String query) {

		// Parse the query that is given as a string
		ANTLRStringStream input = new ANTLRStringStream(query);

		// Create a lexer and parser for HSQL
		HSQLLexer lexer = new HSQLLexer(input);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		HSQLParser parser = new HSQLParser(tokens);

		// Try to parse the query using the grammar of HSQL
		Query resultQuery = null;
		// On a RecognitionException only the stack trace is printed and null is returned.
		try {
			resultQuery = parser.query();
		} catch (RecognitionException e) {
			e.printStackTrace();
		}

		// Return the result (parsed query)
		return resultQuery;
	}

	/**
	 * Prints conditions.
	 * 
	 * @param conditions
	 *            The collection of conditions to be printed
	 */
	private void printConditions(ArrayList<Condition> conditions) {
		for (Condition cond : conditions) {
			Log.out.println(cond.toString());
		}
	}

	/**
	 * Creates the mapping between stream ids and the corresponding windows.
	 * 
	 * @param ops
	 *            The collection of operations found in the FROM clause
	 */
	void createWindowsMap(List<FromRel> ops) {

		// Rebuilt on every call. FROM entries without a window get no key, and a repeated id keeps
		// the last window seen.
		streamToWindow = new HashMap<String, Window>();
		for (FromRel op : ops) {
			if (op.getWindow() != null) {
				streamToWindow.put(op.getId(), op.getWindow());
			}
		}
	}

	/**
	 * Processes the attributes encountered in a collection of conditions.
	 * 
	 * @param conditions
	 *            is the collection of conditions
	 * @param fromList
	 *            is the list of operations in the FROM clause of the query
	 * @param symbolTable
	 *            is the symbol table for the query
	 */
	private void processAttsInConditions(List<Condition> conditions, List<FromRel> fromList, SymbolTable symbolTable) {

		for (Condition cond : conditions) {
			processAttsInCondition(cond, fromList, symbolTable);
		}
	}

	/**
	 * Processes the attributes encountered in a condition.
	 * 
	 * @param cond
	 *            is the condition
	 * @param fromList
	 *            is the list of operations in the FROM clause of the query
	 * @param symbolTable
	 *            is the symbol table for the query
	 */
	private void processAttsInCondition(Condition cond, List<FromRel> fromList, SymbolTable symbolTable) {

		// Both operands are replaced by their processed form, which may be null.
		cond.setLeftExpr(processAttsInTerm(cond.getLeftExpr(), fromList, symbolTable));
		cond.setRightExpr(processAttsInTerm(cond.getRightExpr(), fromList, symbolTable));
	}

	/**
	 * Processes the attributes encountered in a term
	 * 
	 * @param term
	 *            is the term
	 * @param fromList
	 *            is the list of operations in the FROM clause of the query
	 * @param symbolTable
	 *            is the symbol table for the query
	 */
	private Term processAttsInTerm(Term term, List<FromRel> fromList, SymbolTable symbolTable) {

		// If the term is a primitive value, nothing needs to be done
		if (term instanceof PrimitiveValue) {
			return term;
		}

		// Process the term as an attribute
		else if (term instanceof Attribute) {
			return processAttribute((Attribute) term, fromList, symbolTable);
		}

		// Process the parameters of a function call
		else if (term instanceof FunctionCall) {

			// Get parameters
			ArrayList<Term> params = ((FunctionCall) term).getParameters();

			// Process the parameters
			ArrayList<Term> newParams = new ArrayList<Term>();
			// Parameters are resolved recursively, so nested function calls are handled too. The
			// list is rebuilt and set back on the same FunctionCall object.
			for (Term t : params) {
				newParams.add(processAttsInTerm(t, fromList, symbolTable));
			}

			// Set the processed parameters
			((FunctionCall) term).setParameters(newParams);

			// Return the processed term
			return term;
		} else {
			// Any other kind of term yields null.
			return null;
		}
	}

	/**
	 * Processes the attribute encountered in a term
	 * 
	 * @param att
	 *            is the attribute
	 * @param fromList
	 *            is the list of operations in the FROM clause of the query
	 * @param symbolTable
	 *            is the symbol table for the query
	 */
	private Attribute processAttribute(Attribute att, List<FromRel> fromList, SymbolTable symbolTable) {

		// parse att and add input attributes
		CompoundAttribute attribute = null;

		// Both branches normalise to a CompoundAttribute whose first id is "op:op". For example,
		// attribute speed found in operation Temporal becomes first id "Temporal:Temporal" with
		// second id "speed". Null is returned when no operation matches.
		if (att instanceof SimpleAttribute) {
			// check whether there is a single operation whose input
			// has the attribute id
			// if not, return null
			String opNameMatch = null;

			// A second FROM operation whose input signature has the attribute makes it ambiguous:
			// the match is dropped, so null is returned.
			for (FromRel fromRel : fromList) {
				if (opNameMatch == null && reducer.catalog.opInSigHasParam(fromRel.getId(),
						fromRel.getId(), att.toString())) {
					opNameMatch = fromRel.getId();
				} else if (opNameMatch != null
						&& reducer.catalog.opInSigHasParam(fromRel.getId(),
								fromRel.getId(), att.toString())) {
					Log.out.println("Multiple matching operations for simple attribute " + att.toString());
					opNameMatch = null;
					break;
				}
			}

			// Without a match, attribute stays null and is returned as such.
			if (opNameMatch == null) {
				// invalid query
				Log.out.println("No matching operations for simple attribute " + att.toString());
			} else {
				// create an operation with a corresponding name
				attribute = new CompoundAttribute(opNameMatch + ":" + opNameMatch, att.toString());
			}

		}

		// otherwise, for compound attributes, check whether they appear
		// in the corresponding
		// operation signature; if not, return null
		else if (att instanceof CompoundAttribute) {

			// retrieve the operation name
			String opName = null;
			CompoundAttribute compAtt = (CompoundAttribute) att;
			Symbol sym = symbolTable.resolve(compAtt.getFirstId());
			if (sym == null) {
				Log.out.println("No matching operation for compound attribute " + att.toString());
			}
			// The first id may name a relation variable, which is mapped to its type's name, or
			// the relation type itself.
			if (sym instanceof RelVarSymbol) {
				opName = sym.getType().getName();
			} else if (sym instanceof RelTypeSymbol) {
				opName = sym.getName();
			}

			// retrieve the attribute id
			if (!reducer.catalog.opInSigHasParam(opName, opName, compAtt.getSecondId())) {
				// invalid query
				Log.out.println("No matching operations for compound attribute " + att.toString());
			} else {
				// create an operation with a corresponding name
				attribute = new CompoundAttribute(opName + ":" + opName, compAtt.getSecondId());
			}

		}

		return attribute;
	}

	/**
	 * Adds selection operations at the top of a query evaluation plan.
	 * 
	 * @param joinSubtree
	 *            The root of the sub-tree where the selection conditions need
	 *            to be pushed
	 * @return The new root of the sub-tree
	 */
	private QEPNode addSelectionNodesAtTop(QEPNode joinSubtree) {
		QEPNode subtree = joinSubtree;

		// Each filter condition wraps the current subtree, so the last condition in the list ends
		// up highest in the plan. With no filter conditions the join root is returned unchanged.
		for (Condition cond : reducer.filterConditions) {

			Term leftExpr = cond.getLeftExpr();
			Term rightExpr = cond.getRightExpr();

			QEPNode selectionNode = new QEPNode();

			if (!(rightExpr instanceof PrimitiveValue)) {
				throw new IllegalArgumentException("Right expression in filter condition is not a primitive value: " + cond);
			}

			PrimitiveValue rightVal = (PrimitiveValue) rightExpr;

			// If the left expression is a compound attribute (e.g., speed:Temporal),
			// create a selection on the attribute
			if (leftExpr instanceof CompoundAttribute) {

				// Only the bare attribute name (second id) reaches the operator.
				String leftExprSecondId = ((CompoundAttribute) leftExpr).getSecondId();
				SelectionQEPOp selectionOp = new SelectionQEPOp(leftExprSecondId, cond.getCompOp(),
						Utilities.convertPrimitiveValue(rightVal));
				selectionNode.setOperator(selectionOp);
			}

			// If the left expression is a FunctionCall, create a selection on the function call result
			else if (leftExpr instanceof FunctionCall) {

				FunctionCall funCall = (FunctionCall) leftExpr;

				FunCallSelectionQEPOp funCallSelOp = new FunCallSelectionQEPOp(funCall, cond.getCompOp(),
						Utilities.convertPrimitiveValue(rightVal));

				// find the corresponding operation in the catalog
				String funcName = funCall.getFunction().toString();

				// Catalog operations are looked up by the qualified form "name:name", the same
				// form processAttribute builds.
				funCallSelOp.setOperation(reducer.catalog.getOperationByQName(funcName + ":" + funcName));

				selectionNode.setOperator(funCallSelOp);
			}

			// add the selection operator
			selectionNode.addChild(subtree);
			subtree = selectionNode;
		}

		return subtree;
	}

	/**
	 * Adds projection node
	 * 
	 * @param subtree
	 *            The root of the sub-tree where the projection needs to be
	 *            pushed
	 * @return The new root of the sub-tree
	 */
	private QEPNode addProjectionNode(QEPNode subtree) {
		// Any SELECT kind other than simple or distinct returns the subtree without a projection
		// node.
		QEPNode newTree = subtree;

		// only add a projection operator for simple or distinct SELECT statements
		if (query.getSelectStmt() == SelectStmt.SELECT_SIMPLE
				|| query.getSelectStmt() == SelectStmt.SELECT_DISTINCT) {
			boolean hasFunCalls = false;
			ArrayList<String> attributeNames = new ArrayList<String>();
			HashMap<Integer, Operation> termPosToOp = new HashMap<Integer, Operation>();

			// i counts every projection term, not only function calls, so termPosToOp keys are
			// positions in the SELECT list. For example, with SELECT a, f(b) the operation for f
			// is stored under 1.
			int i = 0;
			// add only attributes that are part of the SELECT clause
			for (Term ter : query.getProjList()) {
				if (ter instanceof Attribute) {
					attributeNames.add(((Attribute) ter).simpleAttValue());
				}

				else if (ter instanceof FunctionCall) {

					hasFunCalls = true;
					Attribute att = ((FunctionCall) ter).getFunction();

					// Functions are resolved by simple name. When none is found, that position
					// gets no entry in termPosToOp.
					Operation op = reducer.catalog.getUniqueOperationByName(att.simpleAttValue());
					if (op != null) {
						termPosToOp.put(i, op);
					} else {
						Log.out.println("ERROR: No operation with the name: " + att.simpleAttValue() + " was found");
					}
				}

				i++;
			}

			// the QEP node of the projection operator
			QEPNode projectionNode = new QEPNode();
			// A single function call in the SELECT list switches the whole projection to a
			// function-call operator that receives the full projection list. attributeNames is
			// used only by the plain projection.
			if (!hasFunCalls) {
				// create it for standard projection operator
				ProjectionQEPOp projectionOp = new ProjectionQEPOp(attributeNames.toArray(new String[0]));
				projectionNode.setOperator(projectionOp);
			} else {
				if (!query.hasGroupBy()) {
					// create it for SPJ query with a Function Call projection operator
					FunCallProjQEPOp funCallProjOp = new FunCallProjQEPOp(query.getProjList(), termPosToOp);
					projectionNode.setOperator(funCallProjOp);
				} else {
					// create it for GROUP-BY query with a Function Call projection operator
					AggFunCallProjQEPOp aggFunCallProjOp = new AggFunCallProjQEPOp(query.getProjList(),
							termPosToOp, query.getGroupByList());
					projectionNode.setOperator(aggFunCallProjOp);
				}
			}
			projectionNode.addChild(subtree);

			// create the new tree
			newTree = projectionNode;
		}

		return newTree;
	}

	/**
	 * adds the node containing the output operator
	 */
	private QEPNode addOutputNode(QEPNode tree) {

		// the QEP node of the output operator
		QEPNode outputNode = new QEPNode();

		// the output operator
		// (used to get at runtime the query results' stream)
		OutputQEPOp outputOp = new OutputQEPOp();
		outputOperator = outputOp;

		// add to the outputNode the output operator
		outputNode.setOperator(outputOp);

		// add the tree as the child of the output node
		outputNode.addChild(tree);

		// return the outputNode as the root of the new tree
		return outputNode;
	}

	/**
	 * Prints the query evaluation plan (QEP) in a tree-based fashion.
	 * 
	 * @param node
	 *            The root of the QEP
	 * @param indent
	 *            The indentation to be used
	 */
	public void printQEP(QEPNode node, int indent) {
		if (node != null) {
			// build the indentation line
			for (int i = 0; i < 4 * indent; i++) {
				Log.out.print(" ");
			}
			// print the node
			Log.out.println(node.getOperator().toString());
			// print children
			int nChildren = node.getNChildren();
			for (int j = 0; j < nChildren; j++) {
				printQEP(node.getChild(j), indent + 1);
			}
		}
	}
}
