package org.renritia.hadas.hsqlparser;

/**
 * [range N]: the tuples of the last N seconds.
 */
public class TimeWindow extends Window {

	private int seconds;

	public TimeWindow(int seconds) {
		this.seconds = seconds;
	}

	public int getSeconds() {
		return seconds;
	}
}
