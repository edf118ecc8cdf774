/*
 * Message-only checked exception; FileLineCollector throws it when opening or closing fails.
 */
package com.hp.umb.adapter.exceptions;

public class CollectorException extends Exception {
    private static final long serialVersionUID = 7478767428181885641L;

    public CollectorException(String message) {
        super(message);
    }
}
