/*
 * Checked exception carrying only a message, with no cause constructor.
 */
package com.hp.umb.adapter.exceptions;

public class ActionExecutionException extends Exception {
    private static final long serialVersionUID = 1912559362790217599L;

    public ActionExecutionException(String message) {
        super(message);
    }
}
