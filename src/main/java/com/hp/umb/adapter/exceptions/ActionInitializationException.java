/*
 * Checked exception carrying a message and, through the second constructor, the cause that led to
 * it.
 */
package com.hp.umb.adapter.exceptions;

public class ActionInitializationException extends Exception {
    private static final long serialVersionUID = 4145474036331979768L;

    public ActionInitializationException(String message) {
        super(message);
    }

    public ActionInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
