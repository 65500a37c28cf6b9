package org.renritia.hadas.compservices.structures.rtree;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.index.strtree.ItemBoundable;
import org.locationtech.jts.index.strtree.ItemDistance;
import org.locationtech.jts.index.strtree.STRtree;

/**
 * R-tree over named points (JTS's STRtree). The tree is built at the first query, so all points
 * are inserted before nearestNeighbor is called.
 */
public class RTreeIndex {

	// distance between the points' envelopes
	private static final ItemDistance DISTANCE = new ItemDistance() {
		public double distance(ItemBoundable a, ItemBoundable b) {
			return ((Envelope) a.getBounds()).distance((Envelope) b.getBounds());
		}
	};

	private STRtree tree = new STRtree();

	public void insert(String name, String id, double lat, double lon) {
		tree.insert(new Envelope(lon, lon, lat, lat), name);
	}

	/**
	 * Returns the name of the point closest to (lat, lon), or null when the index is empty.
	 */
	public String nearestNeighbor(double lat, double lon) {
		return (String) tree.nearestNeighbour(new Envelope(lon, lon, lat, lat), null, DISTANCE);
	}
}
