/*
 * Gates console printing behind two static flags, one for standard output and one for standard
 * error, both on at start. Log.on and Log.off switch both streams together, while each nested
 * class's own on and off switch only its stream.
 */
package org.renritia.hadas.hybridqp.Log;

public class Log {

	public static void on() {
		out.on();
		err.on();
	}

	public static void off() {
		out.off();
		err.off();
	}

	public static class out {
		/**
		 * Static, so one switch silences every caller of Log.out in the program.
		 */
		private static boolean on = true;

		public static void println() {
			if (on) System.out.println();
		}

		public static void println(Object msg) {
			if (on) System.out.println(msg);
		}

		public static void print(Object msg) {
			if (on) System.out.print(msg);
		}

		/**
		 * When off, the format string is never parsed, so a bad one throws only while output is
		 * on.
		 */
		public static void format(String format, Object... args) {
			if (on) System.out.format(format, args);
		}
		
		public static void on() {
			on = true;
		}
		
		public static void off() {
			on = false;
		}

	}

	public static class err {
		/**
		 * Separate from out's flag, so errors can keep printing while standard output is muted.
		 */
		private static boolean on = true;

		public static void println() {
			if (on) System.err.println();
		}

		public static void println(Object msg) {
			if (on) System.err.println(msg);
		}

		public static void print(Object msg) {
			if (on) System.err.print(msg);
		}

		public static void format(String format, Object... args) {
			if (on) System.err.format(format, args);
		}
		
		public static void on() {
			on = true;
		}
		
		public static void off() {
			on = false;
		}

	}

}
