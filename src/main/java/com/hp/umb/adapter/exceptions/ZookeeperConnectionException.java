/*
 * Checked exception made from a message, optionally with an Exception as its cause, both forwarded
 * to the superclass.
 */
package com.hp.umb.adapter.exceptions;

public class ZookeeperConnectionException extends Exception {

	private static final long serialVersionUID = 4001841921698171076L;

	public ZookeeperConnectionException(String message) {
		super(message);
	}

	public ZookeeperConnectionException(String message, Exception e) {
		super(message, e);
	}
}
