package com.hp.umb.adapter.exceptions;

/**
 * Specific exception raised when the consumer flow is out of sync
 */
public class ConsumerFlowResyncException  extends Exception{


	/**
	 * Only a message constructor exists, so no cause can be chained.
	 */
	private static final long serialVersionUID = 8942318551551700138L;
	public ConsumerFlowResyncException (final String message) {
		super(message);
	}
}
