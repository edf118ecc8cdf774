/*
 * Checked exception whose four constructors forward an optional message and cause to Exception,
 * adding no state.
 */
package com.hp.umb.adapter.exceptions;

public class ProducerFlowInitializationException  extends Exception{
	private static final long serialVersionUID = 2544085897708855988L;

	public ProducerFlowInitializationException() {
		// With no arguments, getMessage and getCause both return null.
		super();
	}
	
	public ProducerFlowInitializationException(final String message) {
		super(message);
	}

	public ProducerFlowInitializationException(final String message, Throwable cause) {
		super(message, cause);
	}

	public ProducerFlowInitializationException(Throwable cause) {
		super(cause);
	}
	

}
