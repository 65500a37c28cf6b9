package org.renritia.hadas.asminterpreter;

/**
 * Error in an ASM program: a syntax error found by AsmParser, or a failure while a step runs
 * (unknown method or variable, guard that is not a boolean, failing call). The message starts
 * with the line of the program where it happened.
 */
public class AsmException extends RuntimeException {

	public AsmException(String message) {
		super(message);
	}

	public AsmException(String message, Throwable cause) {
		super(message, cause);
	}
}
