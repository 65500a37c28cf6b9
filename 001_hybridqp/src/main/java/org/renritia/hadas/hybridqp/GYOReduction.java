package org.renritia.hadas.hybridqp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import org.renritia.hadas.hsqlparser.CompoundAttribute;
import org.renritia.hadas.hsqlparser.Condition;
import org.renritia.hadas.hsqlparser.FromRel;
import org.renritia.hadas.hsqlparser.PrimitiveValue;
import org.renritia.hadas.hsqlparser.TimeWindow;
import org.renritia.hadas.hsqlparser.TupleWindow;
import org.renritia.hadas.hsqlparser.Window;
import org.renritia.hadas.hybridqp.Exceptions.CyclicHypergraphException;
import org.renritia.hadas.hybridqp.Log.Log;
import org.renritia.hadas.servicecatalog.Operation;
import org.renritia.hadas.servicecatalog.Parameter;
import org.renritia.hadas.servicecatalog.ServiceCatalog;

public class GYOReduction {
	
	protected Hypergraph<String, String> hypergraph;
	protected ServiceCatalog catalog;
	protected ServiceCatalog tempCatalog;
	protected DataServiceInstCatalog dataServInstCatalog;
	
	protected boolean hypergraphInitialized = false;
	protected boolean catalogInitialized = false;
	
	protected Map<String, String> aliases;
	protected Map<String, String> paramWithAliasInOp;
	protected Set<String> usedOpsNames;
	
	protected SimpleNode root;
	
	protected QEPNode qepRoot;
	protected List<Condition> joinConditions;
	protected List<Condition> filterConditions;
	protected Map<String, PrimitiveValue> freedParameters;
	protected Map<String, Operation> aliasedSchemas;
	protected Map<String, Operation> unaliasedSchemas;
	protected Map<String, Window> streamToWindow;
	

	public void setDataServInstCatalog(DataServiceInstCatalog dataServInstCatalog) {
		this.dataServInstCatalog = dataServInstCatalog;
	}

	public void setStreamToWindow(Map<String, Window> streamToWindow) {
		this.streamToWindow = streamToWindow;
	}

	/**
	 * Two separate catalogs are loaded from the same file. tempCatalog is the one freed by
	 * constants and by consumed ears, and catalog keeps the declared binding patterns.
	 */
	public void initCatalog( String catalogFile ){
		catalog = new ServiceCatalog();
		catalog.initialize(catalogFile);
		Log.out.println("Initialized data services catalog in GYO Reduction");
		catalog.print();
		
		tempCatalog = new ServiceCatalog();
		tempCatalog.initialize(catalogFile);
		Log.out.println("Initialized temporal data services catalog in GYO Reduction");
		
		catalogInitialized = true;
	}
	
	/**
	 * Requires initCatalog first. createAliases must run before the edge loop because it fills
	 * usedOpsNames. Each operation becomes one hyperedge whose vertices are its parameters'
	 * aliases.
	 */
	public void initHypergraph( List<Condition> joinConditions, List<Condition> filterConditions, 
			ArrayList<FromRel> ops ){
		
		if(!catalogInitialized)
			throw new RuntimeException("The catalog has not been initialized");
			
		aliases = new HashMap<String, String>();
		paramWithAliasInOp = new HashMap<String, String>();
		usedOpsNames = new HashSet<String>();
		freedParameters = new HashMap<String, PrimitiveValue>();
		this.joinConditions = joinConditions;
		this.filterConditions = filterConditions;
		aliasedSchemas = new HashMap<String, Operation>();
		unaliasedSchemas = new HashMap<String, Operation>();

		createAliases(joinConditions);
		Log.out.println("Aliases: ");
		printHashMap((HashMap)aliases);
		
		processBindSelectionConditions(this.filterConditions);
		printHashMap((HashMap)freedParameters);
		
		Log.out.println();
		
		hypergraph = new Hypergraph<String, String>();
		
		// With one relation there are no join conditions to name it, so its id is added as
		// "id:id".
		if(ops.size() == 1)
			usedOpsNames.add(ops.get(0).getId()+":"+ops.get(0).getId());

		Iterator qOpNamesIterator = usedOpsNames.iterator();
		while( qOpNamesIterator.hasNext() ){
			String qOpName = ((String)qOpNamesIterator.next());
			Operation operation = catalog.getOperationByQName(qOpName);
			Iterator parametersIterator = operation.getParametersIterator();
			ArrayList<String> paramsList = new ArrayList<String>();
			while( parametersIterator.hasNext() ){
				Parameter parameter = (Parameter)parametersIterator.next();
				// An unjoined parameter keeps its own qualified name, so it is a vertex of this
				// edge alone and is removed as isolated with it.
				String paramAlias = getAlias(aliases, qOpName+"."+parameter.getName());
				paramsList.add(paramAlias);
			}
			hypergraph.addEdge(qOpName, paramsList);
		}
		hypergraphInitialized = true;
		Log.out.println();
		hypergraph.print();
		Log.out.println();
		
	}
	
	/*
	 * 
	 * Reduces hypergraph ears iteratively
	 * 
	 */
	public void reduce() throws CyclicHypergraphException{		
		doReduce(hypergraph);
	}
	
	/**
	 * Each pass removes one ear edge, and its isolated vertices, until nothing is left. The
	 * consumer's SimpleNode takes the ear as a child, so the parse tree grows bottom-up. An empty
	 * graph is rejected first because the loop below always runs at least once. If no ear can be
	 * found, a CyclicHypergraphException is thrown.
	 */
	private <V,H> boolean doReduce(Hypergraph<V, H> hypergraph) throws CyclicHypergraphException {
		if (!hypergraphInitialized)
			throw new RuntimeException("The hypergraph has not been initialized");
		
		if (hypergraph.getVertices().isEmpty()&& hypergraph.getEdges().isEmpty())
			throw new RuntimeException("The hypergraph is empty");

		// Nodes are keyed by edge name so an edge that consumes several ears keeps one node that
		// collects all of them as children.
		Map<String, SimpleNode> nodes = new HashMap<String, SimpleNode>();  // vértices do grafo
		SimpleNode consumedEdgeNode;
		boolean acyclic = false;
		do{
			
			//finds an ear in the hypergraph
			EarData<V, H> earData = findEar(hypergraph);  
			
			if( earData == null ){
				Log.out.println("hypergraph is cyclic");
				acyclic =  false;
				throw new CyclicHypergraphException("Hypergraph is cyclic");
			}
			Log.out.println("Hypergraph from doReduce before removing vertex and hyperedge");
			this.hypergraph.print();
			Log.out.println();
			
			for (V isolatedV : earData.isolated) {
				hypergraph.removeVertex(isolatedV);
			}
			
			Log.out.println("Removing hyperedge: " + earData.ear.toString());
			hypergraph.removeEdge(earData.ear);
			
			
			String consumedEdgeStr = (String)earData.ear;
			consumedEdgeNode = nodes.get(consumedEdgeStr);
			if (consumedEdgeNode == null) {
				consumedEdgeNode = new SimpleNode( consumedEdgeStr );
				nodes.put(consumedEdgeStr, consumedEdgeNode);
			}
			
			if (earData.consumers != null) {
				//only 1 consumer is supported at the time
				String consumerEdgeStr = (String)earData.consumers.iterator().next();
				Log.out.println("The consumer is: "+consumerEdgeStr);
				//sets all parameters of the consumer operation to free in the temporary catalog
				tempCatalog.setOperationParametersFree(consumerEdgeStr);
				SimpleNode consumerEdgeNode = nodes.get(consumerEdgeStr);
				
				if (consumerEdgeNode == null) {
					consumerEdgeNode = new SimpleNode( consumerEdgeStr );
					 nodes.put(consumerEdgeStr, consumerEdgeNode);
				}
				consumerEdgeNode.addChild(consumedEdgeNode);
			}
		}while( hypergraph.getEdges().size()!=0 || hypergraph.getVertices().size()!=0   );
		Log.out.println("hypergraph reduced to oblivion");
		// The edge removed last never gets a parent, so it becomes the root of the parse tree.
		root = consumedEdgeNode;
		Log.out.println("PARSE TREE: ");
		printTree(root, "    ");
		SimpleNode joinTree= createJoinTree(root);
		Log.out.println("JOIN TREE (infix): ");
		Log.out.println(joinTree.getText());
		
		InfixToPostfix converter = new InfixToPostfix();
		String postfixExpr = converter.convertToPostfix( joinTree.getText() );
		
		Log.out.println("JOIN TREE (postfix): ");
		Log.out.println(postfixExpr);
		
		//Really create the join tree nodes
		SimpleNode realJoinTree = converter.createTreeFromPostfixExp(postfixExpr);
		Log.out.println("REAL JOIN TREE: ");
		printTree( realJoinTree, "    ");
		
		QEPNode qepTree = createQEPJoinSubtreeFromPostfixExp(postfixExpr);
		qepRoot = qepTree;
		Log.out.println("REAL REAL JOIN TREE: ");
		printQEPTree( qepTree, "    ");
		acyclic =  true;
		catalog.print();
		Log.out.println();
		tempCatalog.print();
		return acyclic;
	}

	
	/**
	 * Returns the first edge that holds a vertex found in no other edge and that has a compatible
	 * consumer. The result depends on the iteration order of getVertices(). Returns null when no
	 * edge qualifies, which doReduce treats as a cyclic hypergraph.
	 */
	private <V,H> EarData<V,H> findEar(Hypergraph<V, H> hypergraph){
		Log.out.println("Hypergraph from findEar");
		hypergraph.print();
		Log.out.println();
		for (V v : hypergraph.getVertices()) {
			if (hypergraph.getIncidentEdges(v).size() == 1) {
				H h = hypergraph.getIncidentEdges(v).iterator().next();
				Set<V> isolated = new HashSet<V>();
				Set<V> shared = new HashSet<V>();
				
				// Vertices only in h are dropped together with h. The others are shared, and the
				// consumer must contain all of them.
				for (V vh : hypergraph.getIncidentVertices(h)) {
					if (hypergraph.getIncidentEdges(vh).size() == 1) {
						isolated.add(vh);
					} else {
						shared.add(vh);
					}
				}

				// With nothing shared there is nothing to join to, so the ear is reported with
				// null consumers and shared sets.
				if (shared.size() == 0) {
					// ear without shared vertices and without consumer
					// (happens with single relation queries with selection)
					return new EarData<V,H>(h, null, isolated, null);
				}
				//retains only 1 shared attribute
				V sv = shared.iterator().next();
				
				// Candidates are only the edges through the first shared vertex. The containsAll
				// check below still requires the consumer to cover every shared vertex.
				Collection<H> candidates = hypergraph.getIncidentEdges(sv);
				Set<H> good = new HashSet<H>();
				for (H hEdge : candidates) {
					if (!hEdge.equals(h) && hypergraph.getIncidentVertices(hEdge).containsAll(shared)) {						
						//A) Only adds the operation to the good list if the binding pattern condition is not violated
						//B) Allows bind join
						boolean presumedCompatible = false;
						boolean consumerHasBoundParams = tempCatalog.operationHasBoundParameters(hEdge.toString());
						boolean earHasBoundParams = tempCatalog.operationHasBoundParameters(h.toString());
						// A consumer with bound parameters only accepts an all-free ear. A free
						// consumer accepts any ear, which is what lets a bound ear be fed by a
						// bind join.
						if(consumerHasBoundParams){
							presumedCompatible = !earHasBoundParams; 
						}else{
							presumedCompatible = true;
						}
						if( presumedCompatible ){
							boolean satisfied = checkBindingCompatible(hEdge.toString(), consumerHasBoundParams, h.toString(), earHasBoundParams);
							if(satisfied){
								good.add(hEdge);
							}
						}
					} 
				}
				if (good.size() > 0) {
					return new EarData<V,H>(h, good, isolated, shared);
				} 
			}
		}
		return null;
	}
	
	/*
	 * Checks that every bound parameter of the bound operation has an aliased
	 * counterpart in the other operation
	 */
	private boolean checkBindingCompatible(String consumer,
			boolean consumerHasBoundParams, String ear, boolean earHasBoundParams) {
		boolean satisfied = true;
		if(consumerHasBoundParams || earHasBoundParams){
			String boundOpName = null;
			String allFreeOpName = null;
			if( consumerHasBoundParams ){
				boundOpName = consumer;
				allFreeOpName = ear;
			}else{
				boundOpName = ear;
				allFreeOpName = consumer;
			}
			
			Iterator<Parameter> iterator = tempCatalog.getOpParametersIterator(boundOpName);
			while( iterator.hasNext() ){
				Parameter param = iterator.next();
				Log.out.println(param.getName()+(param.isBound()?" is bound" : " is NOT bound"));
				
				if( param.isBound() ){
					String alias = aliases.get(boundOpName+"."+param.getName());
					if( alias != null ){
						// Keys are the operation name and the alias concatenated with no
						// separator, matching how createAliases fills paramWithAliasInOp.
						String correspParam = paramWithAliasInOp.get(allFreeOpName+alias);
						if( correspParam==null ){
							satisfied = false;
							Log.out.println("correspondence was not found for bound parameter: "+param.getName()+" using operation name '"+allFreeOpName+"' and alias: '"+alias+"' for boundOpName "+boundOpName);
						}
					}else{
						satisfied = false;
						Log.out.println("alias was not found for bound parameter: "+param.getName());
					}
				}
			}
		}
		return satisfied;
	}

	private String getAlias( Map<String, String> aliases, String name){
		String alias = aliases.get(name);
		return alias == null? name : alias;
	}

	/*
	 * Creates aliases for attributes from different operators but with equality condition
	 */
	private void createAliases(List<Condition> joinConditions) {
		AliasGenerator generator = new AliasGenerator();
		HashMap<String, Set<String>>paramsWithAlias = new HashMap<String, Set<String>>();
		for( Condition cond : joinConditions ){
			//the name of the operation is placed before the parameter name, e.g. hotels.name, sensors.temperature  
			String leftExpr = cond.getLeftExpr().toString();
			String rightExpr = cond.getRightExpr().toString();
			
			String leftAlias = null;
			String rightAlias = null;
			
			if( aliases.get(leftExpr) == null ){
				if( aliases.get(rightExpr) == null ){
					leftAlias = generator.generateAlias();
					rightAlias = leftAlias;
				}else{
					leftAlias = aliases.get(rightExpr);
					rightAlias = leftAlias;
				}
			}else{
				if( aliases.get(rightExpr) == null ){
					leftAlias = aliases.get(leftExpr);
					rightAlias = leftAlias;
					
				}else{//both belong to existing aliases
					// The two params already belong to alias groups, so the right group is merged
					// into the left one and every member is rewritten to the left alias.
					leftAlias = aliases.get(leftExpr);
					rightAlias = aliases.get(rightExpr);

					//should substitute rightAlias with leftAlias all over the params of alias rightAlias
					Set<String> leftSet = paramsWithAlias.get(leftAlias);
					Set<String> rightSet = paramsWithAlias.remove(rightAlias);
					// both may already be the same group, which must stay under its alias
					paramsWithAlias.put(leftAlias, leftSet);
					leftSet.addAll(rightSet);
					for(String paramName : rightSet){
						aliases.put(paramName, leftAlias);
						paramWithAliasInOp.put(paramName.substring(0, paramName.indexOf('.'))+leftAlias, paramName);
					}
					rightAlias = leftAlias;
				}
			}
			
			aliases.put(leftExpr, leftAlias);
			paramWithAliasInOp.put(leftExpr.substring(0, leftExpr.indexOf('.'))+leftAlias, leftExpr);
			aliases.put(rightExpr, rightAlias);
			paramWithAliasInOp.put(rightExpr.substring(0, rightExpr.indexOf('.'))+rightAlias, rightExpr);
			
			Set<String> leftSet = paramsWithAlias.get(leftAlias);
			if(leftSet==null){
				leftSet = new HashSet<String>();
				paramsWithAlias.put(leftAlias, leftSet);
			}
			Set<String> rightSet = paramsWithAlias.get(rightAlias);
			if(rightSet==null){
				rightSet = new HashSet<String>();
				paramsWithAlias.put(rightAlias, rightSet);
			}
			leftSet.add(leftExpr);
			rightSet.add(rightExpr);
			
			String leftOpName = leftExpr.substring(0,leftExpr.indexOf('.'));
			String rightOpName = rightExpr.substring(0,rightExpr.indexOf('.'));
			Log.out.println("leftOpName: "+leftOpName);
			Log.out.println("rightOpName: "+rightOpName);
			// This is the only place usedOpsNames is filled from join conditions. initHypergraph
			// therefore builds no edges for a query with several relations and no join condition.
			usedOpsNames.add( leftOpName );
			usedOpsNames.add( rightOpName );
		}
	}
	
	/*
	 * 
	 * Creates join tree from parse tree. It joins after the next element in the relation
	 */
	protected SimpleNode createJoinTree(SimpleNode node){
		// Folds the children left-deep in their list order, recursing into each child first. A
		// node A with children B and C yields ( ( A JOIN B ) JOIN C ).
		if(node.children.size()==0)
			return node;
		else{
			ArrayList<SimpleNode> nodeList = new ArrayList<SimpleNode>();
			for(SimpleNode child : node.children)
				nodeList.add(child);
			while(nodeList.size() > 0){
				SimpleNode leftNode = node;
				SimpleNode rightNode = createJoinTree(nodeList.remove(0));
				SimpleNode joinedNode = this.joinNodes(leftNode, rightNode);
				node = joinedNode;
			}
			return node;
		}
	}
	
	protected SimpleNode joinNodes(SimpleNode leftNode, SimpleNode rightNode) {
		return new SimpleNode( " ( "+leftNode.getText() + " JOIN " + rightNode.getText() + " ) ");
	}

	protected void printTree(SimpleNode node, String indent){
		Log.out.print(indent);
		Log.out.println(node.text);
		for( SimpleNode child : node.children )
			printTree(child, indent+"    ");
	}
	
	protected void printQEPTree(QEPNode node, String indent){
		Log.out.print(indent);
		Operation aliasedSchema = aliasedSchemas.get(node.getOperator().getId());
		if(aliasedSchema != null){
			Log.out.println(aliasedSchema.toString());
		}else{
			Log.out.println(node.getOperator().getId());
		}
		for( QEPNode child : node.getChildren() )
			printQEPTree(child, indent+"    ");
	}

	
	public void printHashMap( HashMap hMap ){
		for(Object key : hMap.keySet()){
			Log.out.print(key+": ");
			Log.out.println(hMap.get(key));
		}
	}

	/**
	 * Conditions with a function call are skipped. The others must compare an "op.param" with a
	 * PrimitiveValue on either side, or an IllegalArgumentException is thrown. Only parameters bound
	 * in catalog are recorded, and they are freed in tempCatalog alone. catalog still reports them
	 * bound, which is why createLeafNode later looks them up in freedParameters.
	 */
	private void processBindSelectionConditions(List<Condition> filterConditions) {
		for(Condition filterCond : filterConditions){
			if( filterCond.hasFunctionCall() )
				continue;
			else{
				
				PrimitiveValue primVal = null;
				String attName = null;
				if( filterCond.getLeftExpr() instanceof PrimitiveValue && filterCond.getRightExpr() instanceof CompoundAttribute){
					primVal = (PrimitiveValue)filterCond.getLeftExpr();
					attName = filterCond.getRightExpr().toString(); 
				}else if( filterCond.getLeftExpr() instanceof CompoundAttribute && filterCond.getRightExpr() instanceof PrimitiveValue){
					primVal = (PrimitiveValue)filterCond.getRightExpr();
					attName = filterCond.getLeftExpr().toString();
				}else{
					// an attribute that no FROM operation provides was replaced by null
					throw new IllegalArgumentException("Filter condition does not compare a known attribute with a value: " + filterCond);
				}
				if( !catalog.paramInOpIsFree(attName.substring(0, attName.indexOf('.')), attName.substring(attName.indexOf('.')+1, attName.length())) ){
					Log.out.println("freeing parameter "+attName+" with value "+primVal);
					freedParameters.put(attName, primVal);
					tempCatalog.setOperationParameterFree(attName.substring(0, attName.indexOf('.')), attName.substring(attName.indexOf('.')+1, attName.length()));
				}
			}
		}
	}

	private QEPNode createQEPJoinSubtreeFromPostfixExp(String postfixExpr) {
		StringTokenizer tokenizer = new StringTokenizer(postfixExpr);
		Stack<QEPNode> stack = new Stack<QEPNode>();
		InfixToPostfix converter = new InfixToPostfix();
		
		while(tokenizer.hasMoreTokens()){
			String token = tokenizer.nextToken();
			if(converter.isOperand(token)){
				QEPNode node = createLeafNode(token);
				stack.push(node);
			}else if(converter.isOperator(token)){
				if(token.equals("JOIN")){
					 // The first pop yields the operand pushed last, and it is passed as leftNode.
					 // An empty expression makes pop() throw EmptyStackException.
					 QEPNode leftNode = stack.pop();
					 QEPNode rightNode = stack.pop();
					 QEPNode joinNode = createQEPJoinNode(leftNode, rightNode);
					 stack.push(joinNode);
				}
			}
		}
		return stack.pop();
	}

	
	/**
	 * Both children must already have schemas registered under their operator ids by
	 * createLeafNode or an earlier join, or the lookups below return null. The merged output
	 * schemas are stored under the new join operator's id so parent joins can find them.
	 */
	private QEPNode createQEPJoinNode( QEPNode leftNode, QEPNode rightNode) {
		Log.out.println("Creating join node for: "+leftNode.getOperator().toString()+" "+rightNode.getOperator().toString());
		
		//A) Verifies the type of QEP operations in the children
		boolean leftNodeOpIsOnDemand = leftNode.getOperator() instanceof OnDemandDataServiceQEPOp;
		boolean rightNodeOpIsOnDemand = rightNode.getOperator() instanceof OnDemandDataServiceQEPOp;
		
		//B) retrieves the unaliased schemas of nodes -- important for progress calculation
		Operation leftUnaliasedSchema = unaliasedSchemas.get(leftNode.getOperator().getId()); 
		Operation rightUnaliasedSchema = unaliasedSchemas.get(rightNode.getOperator().getId());
		//Common join attributes between leftNode and rightNode
		//Alias used for finding common join atts!
		Operation leftAliasedSchema = aliasedSchemas.get(leftNode.getOperator().getId());
		Operation rightAliasedSchema = aliasedSchemas.get(rightNode.getOperator().getId());
		
		//C)Create the node to be returned
		QEPNode joinNode = new QEPNode();
		joinNode.addChild(leftNode);
		joinNode.addChild(rightNode);
		List<String> leftJoinAtts = new ArrayList<String>();
		List<String> rightJoinAtts = new ArrayList<String>();
		
		//D) two options are possible : (1) join of non-on-demand operations; (2) bind join
		if( !leftNodeOpIsOnDemand && !rightNodeOpIsOnDemand ){ // (1) none OnDemand operation is included in the op
			Log.out.println("GYOReduction.createQEPJoinNode() if( !leftNodeOpIsOnDemand && !rightNodeOpIsOnDemand )");
			
			/*
			 * Creates the join node 
			 */
			//D1) Correlates the names of the join parameters based on what operation is on the left
			correlateJoinAttributes(leftNode, rightNode, leftJoinAtts, rightJoinAtts, null);
			JoinQEPOp joinQEPOp = new JoinQEPOp(leftJoinAtts, rightJoinAtts);
			joinNode.setOperator(joinQEPOp);
		}else{ // (2) one OnDemand operation is included in the op; left or right??
			Log.out.println("GYOReduction.createQEPJoinNode() else {");
			
			boolean inputAtLeft = true;
			String qOpName = null;
			Map<String, PrimitiveValue> freedParamValues = null;
			Map<String, String> attMappings = new HashMap<String, String>();
			BindJoinQEPOp bindJoinQEPOp = null;
			// If both children are on-demand, the left one's name is used.
			qOpName = leftNodeOpIsOnDemand? ((OnDemandDataServiceQEPOp)leftNode.getOperator()).getQOpName() : ((OnDemandDataServiceQEPOp)rightNode.getOperator()).getQOpName();
	        //ALERT: no support for multiple on demand instances for now
			String simpleOpName = qOpName.substring(qOpName.indexOf(':')+1, qOpName.length());
			OnDemandDataServiceInst ondemandInst = (OnDemandDataServiceInst)dataServInstCatalog.getDataServiceInstance( simpleOpName );
			Log.out.println("GYOReduction.createQEPJoinNode() simpleOpName:"+ondemandInst.getServiceName());
	        if( leftNodeOpIsOnDemand ){
	        	Log.out.println("GYOReduction.createQEPJoinNode() if( leftNodeOpIsOnDemand ) {");
	        	//bind join detected --- left operation is the on demand one
	        	inputAtLeft = false;
	        	bindJoinQEPOp = new BindJoinQEPOp(ondemandInst);
	        	
	        	freedParamValues = ((OnDemandDataServiceQEPOp)leftNode.getOperator()).getFreedParamValues();
				// The on-demand side is passed as toNode, so its bound parameters land in
				// attMappings, mapped to the other side's unaliased names.
				correlateJoinAttributes(rightNode, leftNode, rightJoinAtts, leftJoinAtts, attMappings);
				bindJoinQEPOp.setLeftJoinAtts(rightJoinAtts);
				bindJoinQEPOp.setRightJoinAtts(leftJoinAtts);
	        	
	        }else{
	        	Log.out.println("GYOReduction.createQEPJoinNode( else {)");
	        	bindJoinQEPOp = new BindJoinQEPOp(ondemandInst);

	        	freedParamValues = ((OnDemandDataServiceQEPOp)rightNode.getOperator()).getFreedParamValues();
				correlateJoinAttributes(leftNode, rightNode, leftJoinAtts, rightJoinAtts, attMappings);
				bindJoinQEPOp.setLeftJoinAtts(leftJoinAtts);
				bindJoinQEPOp.setRightJoinAtts(rightJoinAtts);
	        }
	        bindJoinQEPOp.setInputAtLeft(inputAtLeft);
	        bindJoinQEPOp.setQOpName(qOpName);
	        bindJoinQEPOp.setOperation(catalog.getOperationByQName(qOpName));
	        bindJoinQEPOp.setFreedParamValues(freedParamValues);
	        bindJoinQEPOp.setAttMappings(attMappings);
	        joinNode.setOperator(bindJoinQEPOp);
		}
		
		/* Calculates output schema of Join operation
		 * 
		 * Built as the merge of the unaliased schemas of both children
		 */
		Operation joinedUnaliasedSchema = Operation.createMergedOperation(leftUnaliasedSchema, rightUnaliasedSchema);
		// Every parameter of the merged schema is marked free, since the join output supplies all
		// of its attributes.
		joinedUnaliasedSchema.setParametersFree();
		Operation joinedAliasedSchema = Operation.createMergedOperation(leftAliasedSchema, rightAliasedSchema);
		joinedAliasedSchema.setParametersFree();
		unaliasedSchemas.put(joinNode.getOperator().getId(), joinedUnaliasedSchema);
		aliasedSchemas.put(joinNode.getOperator().getId(), joinedAliasedSchema);

		return joinNode;
	}

	/**
	 * Parameters whose aliased name starts with '#' are treated as join aliases. Position i is
	 * valid in both the aliased and unaliased schemas because the aliased schema is a copy with
	 * only names changed. A free match becomes an equi-join pair. A bound match is recorded in
	 * attMappings when one is given and dropped otherwise.
	 */
	private void correlateJoinAttributes(QEPNode fromNode, QEPNode toNode, List<String> fromJoinAtts, List<String> toJoinAtts, Map<String, String> attMappings) {
		/*
		 * Matches the aliased join attributes of fromNode with those of toNode
		 */
		Operation fromUnaliasedSchema = unaliasedSchemas.get(fromNode.getOperator().getId());
		Log.out.println("fromUnaliasedSchema: "+fromUnaliasedSchema.toString());
		Operation toUnaliasedSchema = unaliasedSchemas.get(toNode.getOperator().getId());
		Log.out.println("toUnaliasedSchema: "+toUnaliasedSchema.toString());
		
		Operation fromAliasedSchema = aliasedSchemas.get(fromNode.getOperator().getId());
		Log.out.println("fromAliasedSchema: "+fromAliasedSchema.toString());
		Operation toAliasedSchema = aliasedSchemas.get(toNode.getOperator().getId());		
		Log.out.println("toAliasedSchema: "+toAliasedSchema.toString());
		
		List<Parameter> fromNodeAliasedParams = fromAliasedSchema.getParameters();
		for(int i=0; i<fromNodeAliasedParams.size(); i++){
			Parameter param = fromNodeAliasedParams.get(i);
			if( param.getName().startsWith("#") ){
				int matchPos = toAliasedSchema.getParameterPosition(param.getName());
				if(matchPos != -1){
					Parameter matchParam = toUnaliasedSchema.getParameters().get(matchPos);
					if( matchParam.isFree() ){
						//As the parameter name may refer to an alias instead of the original name
						//the unaliased names are used
						fromJoinAtts.add(fromUnaliasedSchema.getParameters().get(i).getName());
						toJoinAtts.add(matchParam.getName());
					}else{
						//the matching parameter is bound -- its value is mapped from the other side
						if( attMappings != null )
							attMappings.put(matchParam.getName(), fromUnaliasedSchema.getParameters().get(i).getName());
					}
				}
			}
		}
	}

	/**
	 * The operand is a qualified name split at ':'. Without a ':', substring(0, -1) throws. An
	 * operation with no bound parameters becomes a stream source, optionally under a window.
	 * Otherwise it becomes an on-demand call, wrapped in a BindSelection when every bound
	 * parameter has a constant.
	 */
	private QEPNode createLeafNode(String operand) {
		Log.out.println("Creating leaf node for: "+operand);
		Operation op = catalog.getOperationByQName( operand );
		String servName = operand.substring(0, operand.indexOf(':'));
		QEPNode node = new QEPNode();
		QEPOperator operator = null;
		// Both schemas are copies, so the setFree calls below never change the operation held by
		// the catalog.
		Operation unaliasedSchema = op.copy();//preserves the name of all parameters
		Operation aliasedSchema = createAliasedSchema(op, operand);
		
		if( !op.hasBoundParameters() ){
			//has all free parameters! treated as a stream operation
			StreamDataServiceInst streamInst = (StreamDataServiceInst)dataServInstCatalog.getDataServiceInstance( servName ); 
			// For a communication value other than SOAP or REST, operator stays null.
			if( streamInst.getCommunication().equals("SOAP") ){
				operator = new StreamDataServiceQEPOpSOAP( streamInst.getGatewayAddress(),
						streamInst.getServiceAddress(),
						streamInst.getServiceName()
						);
			}
			if( streamInst.getCommunication().equals("REST") ){
				operator = new StreamDataServiceQEPOpREST( streamInst.getGatewayAddress(),
						streamInst.getServiceAddress(),
						streamInst.getServiceName()
						);
			}
			node.setOperator(operator);
			
			//add the window node 
			Window window = streamToWindow.get(op.getName());
			if(window != null){
				node = addWindowNode(node, window);
			}
			
			//Attaches both versions of the output schema to the operator node
			//The unaliased schema is required for calculation of progression
			unaliasedSchemas.put(node.getOperator().getId(), unaliasedSchema);
			aliasedSchemas.put(node.getOperator().getId(), aliasedSchema);
			
		}else{
			/*
			 *Has bound parameters which can become possibly free due to where clauses 
			 */
			operator = new OnDemandDataServiceQEPOp( operand );
			node.setOperator(operator);
			//The assignment of the unaliased schema is required for calculation of progression
			unaliasedSchemas.put(node.getOperator().getId(), unaliasedSchema.copy());
			aliasedSchemas.put(node.getOperator().getId(), aliasedSchema.copy());

			boolean operationFreed = true;
			Map<String, PrimitiveValue> freedParamValues = new HashMap<String, PrimitiveValue>();
			List<Parameter> paramsList = op.getParameters();
			for( int i=0; i<paramsList.size(); i++ ){
				Parameter param = paramsList.get(i);
				//bound parameters freed by where conditions take their constant values
				if( param.isBound() ){
					PrimitiveValue primVal = freedParameters.get(operand+"."+param.getName());
					if( primVal != null ){
						freedParamValues.put(param.getName(), primVal);
						//updates the output schema of the QEPOperator (used for progress calculation)
						unaliasedSchema.getParameterAt(i).setFree();
						aliasedSchema.getParameterAt(i).setFree();
					}else{
						//a bound parameter without a constant value keeps the operation bound
						operationFreed = false;
					}
				}
			}
			
			((OnDemandDataServiceQEPOp)operator).setFreedParamValues(freedParamValues);
			
			// True only when every bound parameter got a constant. Otherwise the on-demand node
			// stays unwrapped and must be fed by a bind join.
			if( operationFreed ){
				//creates a BindSelection operation node if the bound attributes are constants and all their values were found
				QEPNode bindSelectNode = new QEPNode();
				bindSelectNode.addChild(node);

				OnDemandDataServiceInst ondemandInst = (OnDemandDataServiceInst)dataServInstCatalog.getDataServiceInstance( op.getName() ); 
				
				BindSelectionQEPOp bindSelectOp = new BindSelectionQEPOp( ondemandInst );
				bindSelectOp.setFreedParamValues(freedParamValues);
				bindSelectOp.setQOpName(operand);
				bindSelectOp.setOperation(catalog.getOperationByQName(operand));
				bindSelectNode.setOperator(bindSelectOp);
				
				node = bindSelectNode;
				
				// The schemas with the constant-bound parameters set free are registered under the
				// BindSelection operator, which is now the leaf seen by joins.
				unaliasedSchemas.put(node.getOperator().getId(), unaliasedSchema);
				aliasedSchemas.put(node.getOperator().getId(), aliasedSchema);
			}
		}
		Log.out.println( "Created leaf node for: "+operand+" with schema: " );
		Log.out.println( aliasedSchema.toString() );
		Log.out.println( unaliasedSchema.toString() );
		return node;
	}

	/**
	 * Renames parameters on a copy and keeps their positions, so index i still lines up with the
	 * unaliased schema.
	 */
	private Operation createAliasedSchema(Operation op, String qOpName){
		Operation aliased = op.copy();
		Iterator paramsIterator = aliased.getParametersIterator();
		while( paramsIterator.hasNext() ){
			Parameter param = (Parameter)paramsIterator.next(); 
			//gets alias based on op name and parameter name
			String alias = aliases.get(qOpName+"."+param.getName());
			if( alias != null )
				param.setName(alias);//sets name to the alias
		}
		return aliased;
	}

	private QEPNode addWindowNode(QEPNode tree, Window window) {
		//adds the window node at the top of the stream node
		QEPNode windowNode = new QEPNode();
		QEPOperator windowOp = null;
		// A window that is neither a TupleWindow nor a TimeWindow leaves the window operator null.
		if( window instanceof TupleWindow ){
			windowOp = new TupleWindowQEPOp(((TupleWindow)window).getRows());					
		}else{
			if( window instanceof TimeWindow ){
				windowOp = new TimeWindowQEPOp(((TimeWindow)window).getSeconds()); 
			}
		}
		windowNode.setOperator(windowOp);
		windowNode.addChild(tree);			
		return windowNode;
	}
	
}
