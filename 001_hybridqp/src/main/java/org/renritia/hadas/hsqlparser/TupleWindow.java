package org.renritia.hadas.hsqlparser;

/**
 * [rows N]: the last N tuples.
 */
public class TupleWindow extends Window {

	private int rows;

	public TupleWindow(int rows) {
		this.rows = rows;
	}

	public int getRows() {
		return rows;
	}
}
