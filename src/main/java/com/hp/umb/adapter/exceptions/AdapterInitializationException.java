/*
 * Message-only checked exception; the tests expect it whenever an adapter start is refused.
 */
package com.hp.umb.adapter.exceptions;

public class AdapterInitializationException extends Exception {
    private static final long serialVersionUID = 1669513900663404249L;

    public AdapterInitializationException(String message) {
        super(message);
    }
}
