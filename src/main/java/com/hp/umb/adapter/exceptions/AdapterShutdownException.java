/*
 * Checked exception whose four constructors forward an optional message and cause to Exception
 * unchanged.
 */
package com.hp.umb.adapter.exceptions;

public class AdapterShutdownException  extends Exception{
	private static final long serialVersionUID = -6052997112326355429L;


	public AdapterShutdownException() {
		super();
	}

	public AdapterShutdownException(String message) {
		super(message);
	}

	public AdapterShutdownException(String message, Throwable cause) {
		super(message, cause);
	}

	public AdapterShutdownException(Throwable cause) {
		// The message becomes the cause's toString, or null if cause is null.
		super(cause);
	}
	

}
