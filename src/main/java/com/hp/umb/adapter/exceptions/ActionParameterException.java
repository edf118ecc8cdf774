/*
 * Checked exception whose four constructors pass an optional message and cause unchanged to
 * Exception, adding no state.
 */
package com.hp.umb.adapter.exceptions;

public class ActionParameterException  extends Exception{
	private static final long serialVersionUID = 2544085897708855988L;

	public ActionParameterException() {
		// With no arguments, getMessage and getCause both return null.
		super();
	}
	
	public ActionParameterException(final String message) {
		super(message);
	}

	public ActionParameterException(final String message, Throwable cause) {
		super(message, cause);
	}

	public ActionParameterException(Throwable cause) {
		super(cause);
	}
	

}
