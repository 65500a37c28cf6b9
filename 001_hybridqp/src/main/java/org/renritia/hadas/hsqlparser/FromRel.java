package org.renritia.hadas.hsqlparser;

/**
 * A relation of the FROM clause with its optional window (null when none).
 */
public class FromRel {

	private String id;
	private Window window;

	public FromRel(String id, Window window) {
		this.id = id;
		this.window = window;
	}

	public String getId() {
		return id;
	}

	public Window getWindow() {
		return window;
	}
}
