/*
 * Checked exception carrying a message, a cause, or both, passed unchanged to Exception; it adds
 * no fields beyond the serial version.
 */
package com.hp.umb.adapter.exceptions;

public class ConsumerFlowCreationException  extends Exception{
	private static final long serialVersionUID = 8942318551551700138L;


	public ConsumerFlowCreationException (final String message) {
		super(message);
	}

	public ConsumerFlowCreationException(final String message, Throwable cause) {
		super(message, cause);
	}

	public ConsumerFlowCreationException(Throwable cause) {
		super(cause);
	}
}
