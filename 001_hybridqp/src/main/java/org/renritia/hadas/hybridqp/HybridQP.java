/*
 * Ties the catalogs, plan builder, GUI and executor together. The constructor loads service
 * instances (none when the filename is null) and creates the plan builder. executeQuery builds the
 * plan, sends its output operator's results to the GUI, shows the plan graph and runs the plan on
 * a new thread.
 */
package org.renritia.hadas.hybridqp;

import org.renritia.hadas.hybridqp.Exceptions.CyclicHypergraphException;

public class HybridQP {
	
	private QEPBuilder qepBuilder;
	private HypatiaGUI gui;
	private QEPExecutor qepExecutor;
	
	public HybridQP(String servCatalogFilename, String servInstCatalogFilename, HypatiaGUI gui) {
		
		DataServiceInstCatalog servInstCatalog = new DataServiceInstCatalog();
		servInstCatalog.initialize(servInstCatalogFilename);
		
		
		this.qepBuilder = new QEPBuilder(servInstCatalog, servCatalogFilename);
		this.gui = gui;
	}
	
	
	protected void executeQuery(String query) throws CyclicHypergraphException {
		QEPNode qep = qepBuilder.constructQEP(query);
		
		OutputQEPOp outputOperator = qepBuilder.getOutputOperator();
		outputOperator.setOutputListener(gui);

		
		QEPNodeToJGraph presenter = new QEPNodeToJGraph();
		presenter.createJGraph(qep);
		presenter.drawJGraph();
		
		gui.displayJGraph(presenter.getJGraph());
		
		
		// Only the latest executor is kept, so stopQuery stops the query started most recently.
		qepExecutor = new QEPExecutor(qep);
		Thread thread = new Thread(qepExecutor);
		thread.start();
	}

	/**
	 * Stops the query started last, if any.
	 */
	protected void stopQuery() {
		if (qepExecutor != null) {
			qepExecutor.stop();
		}
	}
	
}
