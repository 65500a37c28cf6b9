package org.renritia.hadas.hybridqp;

import org.renritia.hadas.hybridqp.Log.Log;

import edu.uci.ics.jung.graph.SetHypergraph;

/**
 * Query hypergraph: vertices are (aliased) parameters and each hyperedge is an operation joining
 * them. JUNG's SetHypergraph keeps the incidence; print lists each edge with its vertices.
 */
public class Hypergraph<V, H> extends SetHypergraph<V, H> {

	private static final long serialVersionUID = 1L;

	public void print() {
		for (H edge : getEdges()) {
			Log.out.println(edge + ": " + getIncidentVertices(edge));
		}
		Log.out.println("vertices: " + getVertices());
	}
}
