/*
 * Checked exception built from a message, optionally with an Exception as cause, both handed to
 * the superclass.
 */
package com.hp.umb.adapter.exceptions;

public class EntryEvictedException extends Exception{
	
	private static final long serialVersionUID = -2817085042558665564L;
	
	public EntryEvictedException(String message) {
		super(message);
	}
	
	public EntryEvictedException(String message, Exception e) {
		super(message, e); 
	}


}
