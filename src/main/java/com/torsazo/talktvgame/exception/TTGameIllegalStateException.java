/*
 * Unchecked exception that carries only a message, so callers need no throws clause.
 */
package com.torsazo.talktvgame.exception;

public class TTGameIllegalStateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TTGameIllegalStateException(String message) {
		super(message);
	}

}
