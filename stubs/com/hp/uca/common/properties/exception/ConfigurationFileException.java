/*
 * Stand-in for the UCA library (com.hp.uca), which no package registry serves: only the members
 * that this project calls, written from those callers.
 */
package com.hp.uca.common.properties.exception;

public class ConfigurationFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigurationFileException(String message) {
        super(message);
    }

    public ConfigurationFileException(Throwable cause) {
        super(cause);
    }
}
