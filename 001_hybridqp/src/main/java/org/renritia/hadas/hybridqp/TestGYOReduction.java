package org.renritia.hadas.hybridqp;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.ANTLRInputStream;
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
import org.renritia.hadas.hsqlparser.SimpleAttribute;
import org.renritia.hadas.hsqlparser.Symbol;
import org.renritia.hadas.hsqlparser.SymbolTable;
import org.renritia.hadas.hsqlparser.Term;
import org.renritia.hadas.hybridqp.Exceptions.CyclicHypergraphException;
import org.renritia.hadas.hybridqp.Log.Log;

/**
 * Command-line driver: args[0] is the catalog file, args[1] the query file and args[2] the service
 * instances file. It parses the query, rewrites its attributes against the catalog, builds the
 * hypergraph and reduces it.
 */
public class TestGYOReduction {

	GYOReduction reducer;
	Query query;
	
	public static void main(String[] args) throws Exception {
		
		TestGYOReduction tester = new TestGYOReduction();
		tester.doTest(args);
		
	}

	/**
	 * The steps run in this order because attribute rewriting reads reducer.catalog, so
	 * initCatalog must come first. initHypergraph then receives the same condition lists after
	 * they have been rewritten in place.
	 */
	private void doTest(String[] args)
			throws CyclicHypergraphException, IOException {
		
		// create the reducer
		reducer = new GYOReduction();		
		
		// init the catalog
		reducer.initCatalog(args[0]);
		
		// parse the query
		query = parseQuery(args[1]);
		// the parser has printed why the query does not parse
		if (query == null) {
			throw new IllegalArgumentException("The query in " + args[1] + " does not parse");
		}
	
		// process attributes in join conditions
		ArrayList<Condition> joinConditions = query.getJoinConditions();
		Log.out.println("join conditions before processing:");
		printConditions(joinConditions);
		// Conditions are changed in place through their setters, so the lists printed before and
		// after are the same objects.
		processAttsInConditions(joinConditions, query.getFromList(), query.getSymbolTable());
		Log.out.println("join conditions after processing:");
		printConditions(joinConditions);
		
		// process attributes in filter conditions
		ArrayList<Condition> filterConditions = query.getFilterConditions();
		Log.out.println("filter conditions before processing:");
		printConditions(filterConditions);
		processAttsInConditions(filterConditions, query.getFromList(), query.getSymbolTable());
		Log.out.println("filter conditions after processing:");
		printConditions(filterConditions);
					
		// the plan's leaves look up the service instances (args[2]) and the streams' windows,
		// which QEPBuilder reads and maps as it does for a plan
		QEPBuilder builder = new QEPBuilder(args[2], args[0]);
		builder.createWindowsMap(query.getFromList());
		reducer.setDataServInstCatalog(builder.dataServInstCatalog);
		reducer.setStreamToWindow(builder.streamToWindow);

		// create the hypergraph
		reducer.initHypergraph(joinConditions, filterConditions, query.getFromList());
		Log.out.println("hypergraph created");
		
		// run the reduction algorithm on the hypergraph
		reducer.reduce();
	
	}
	
	/**
	 * Returns null if the query does not parse; a file that cannot be read throws IOException.
	 */
	private Query parseQuery(String filename) throws IOException {

		ANTLRInputStream input = null;
		// the whole file is read here, so it is closed before parsing
		try (InputStream is = new BufferedInputStream(new FileInputStream(filename))) {
			input = new ANTLRInputStream(is);
		}
		
		HSQLLexer lexer = new HSQLLexer(input);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		
		HSQLParser parser = new HSQLParser(tokens);
		
		Query resultQuery = null;
		try {
			resultQuery = parser.query();
		} catch (RecognitionException e) {
			e.printStackTrace();
		}
		
		return resultQuery;
		
	}
	
	private void printConditions(ArrayList<Condition> conditions) {
		
		for(Condition cond : conditions) {
			Log.out.println(cond.toString());
		}
		
	}
	
	// replace simple or compound attributes with attributes referencing operations and parameters (in conditions)
	private void processAttsInConditions(List<Condition> conditions, List<FromRel> fromList, SymbolTable symbolTable) {
		
		for(Condition cond : conditions) {
			processAttsInCondition(cond, fromList, symbolTable);
		}
		
	}
	
	private void processAttsInCondition(Condition cond,	List<FromRel> fromList, SymbolTable symbolTable) {
		
		// process attributes in left term
		cond.setLeftExpr(processAttsInTerm(cond.getLeftExpr(), fromList, symbolTable));	
		// process attributes in right term
		cond.setRightExpr(processAttsInTerm(cond.getRightExpr(), fromList, symbolTable));
		
	}

	/**
	 * Primitive values are returned unchanged. A function call is returned as the same object with
	 * its parameters replaced. Any other term kind yields null, and so does an attribute that
	 * cannot be resolved.
	 */
	private Term processAttsInTerm(Term term, List<FromRel> fromList, SymbolTable symbolTable) {

		if(term instanceof PrimitiveValue) {
			return term;
		} else if (term instanceof Attribute) {
			return processAttribute((Attribute) term, fromList, symbolTable);
		} else if (term instanceof FunctionCall) {
			// process attributes in terms that are parameters for the function
			ArrayList<Term> params = ((FunctionCall)term).getParameters();
			ArrayList<Term> newParams = new ArrayList<Term>();
			for(Term t : params) {
				newParams.add(processAttsInTerm(t, fromList, symbolTable));
			}
			((FunctionCall)term).setParameters(newParams);
			return term;
		}
		
		// if we find something we don't know how to handle we return null
		return null;
		
	}

	/**
	 * Rewrites an attribute into a CompoundAttribute whose first id is "op:op". For example, FROM
	 * relation "weather" and attribute temp give ("weather:weather", "temp"). Returns null when no
	 * operation matches.
	 */
	private Attribute processAttribute(Attribute att, List<FromRel> fromList, SymbolTable symbolTable) {
		
		Attribute attribute = null;
		
		if(att instanceof SimpleAttribute) {
						
			String opNameMatch = null;
			
			// A second FROM relation whose signature has the parameter makes it ambiguous: the
			// match is dropped, so null is returned.
			for(FromRel fromRel : fromList) {
				if(opNameMatch == null && reducer.catalog.opInSigHasParam(fromRel.getId(), fromRel.getId(), att.toString())) {
					opNameMatch = fromRel.getId();
				} else if(opNameMatch != null && reducer.catalog.opInSigHasParam(fromRel.getId(), fromRel.getId(), att.toString())) {
					Log.out.println("Multiple matching operations for simple attribute " + att.toString());
					opNameMatch = null;
					break;
				}
			}
			
			if(opNameMatch == null) {
				Log.out.println("No matching operations for simple attribute " + att.toString());
			} else {
				attribute = new CompoundAttribute(opNameMatch + ":" + opNameMatch, att.toString());
			}
						
		} else if(att instanceof CompoundAttribute) {
			String opName = null;
			CompoundAttribute compAtt = ((CompoundAttribute)att);
			
			// check whether first id is relation var
			
			Symbol sym = symbolTable.resolve(compAtt.getFirstId());
			
			if(sym == null) {
				Log.out.println("No matching operation for compound attribute " + att.toString());
			}
			
			// For a relation variable the operation name comes from its type; for a relation type
			// it is the symbol's own name. Any other symbol kind leaves opName null.
			if(sym instanceof RelVarSymbol) {
				opName = sym.getType().getName(); // TODO: is this correct?
			} else if(sym instanceof RelTypeSymbol) {
				opName = sym.getName(); // TODO: is this correct?
			}
			
			if(!reducer.catalog.opInSigHasParam(opName, opName, compAtt.getSecondId())) {
				Log.out.println("No matching operations for compound attribute " + att.toString());
			} else {
				// create new id
				attribute = new CompoundAttribute(opName + ":" + opName, compAtt.getSecondId());
			}			
			
		}
		
		return attribute;
		
	}	
	
}
