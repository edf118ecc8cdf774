package com.hp.umb.adapter.exceptions;

/**
 * Specific exception raised when the consumer flow fails to stop
 */
public class ConsumerFlowStopException  extends Exception{


	/**
	 * Only a message constructor exists, so no cause can be chained.
	 */
	private static final long serialVersionUID = 8942318551551700138L;
	public ConsumerFlowStopException (final String message) {
		super(message);
	}
}
