/*
 * Checked exception that can only be built with a message, passed to Exception.
 */
package com.hp.umb.adapter.exceptions;

public class ProducerFlowNotFoundException  extends Exception{
	private static final long serialVersionUID = 4001841921698171076L;

	public ProducerFlowNotFoundException(final String message) {
		super(message);
	}
}
