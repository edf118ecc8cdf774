/*
 * Checked exception carrying only a message, with no cause constructor.
 */
package com.hp.umb.adapter.exceptions;

public class InvalidStateTransitionException extends Exception {
    private static final long serialVersionUID = 3331713881938921538L;

    public InvalidStateTransitionException(String message) {
        super(message);
    }
}
