/*
 * Checked exception that needs a message, a cause, or both at construction, forwarding each to
 * Exception without adding state.
 */
package com.hp.umb.adapter.exceptions;

public class ConsumerFlowConfigurationException extends Exception {
	private static final long serialVersionUID = -2160594414714830992L;

	public ConsumerFlowConfigurationException (final String message) {
		super(message);
	}

	public ConsumerFlowConfigurationException(final String message, Throwable cause) {
		super(message, cause);
	}

	public ConsumerFlowConfigurationException(Throwable cause) {
		super(cause);
	}
}
