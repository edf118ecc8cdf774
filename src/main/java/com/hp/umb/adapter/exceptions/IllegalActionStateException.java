/*
 * Checked exception built with no details or with a message only; it never records a cause.
 */
package com.hp.umb.adapter.exceptions;

public class IllegalActionStateException extends Exception {

	private static final long serialVersionUID = -8192723596033200787L;


	public IllegalActionStateException() {
		super();
	}
	

	public IllegalActionStateException(String message) {
		super(message);
	}
}
