/*
 * Checked exception carrying a message and, through the second constructor, the cause that led to
 * it.
 */
package com.hp.umb.adapter.exceptions;

public class AdapterConfigurationException extends Exception {
    private static final long serialVersionUID = 6007760600528797356L;

    public AdapterConfigurationException(String message) {
        super(message);
    }

    public AdapterConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
