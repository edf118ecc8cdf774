/*
 * Message-only checked exception; the action tests expect one that names an unknown target in
 * quotes.
 */
package com.hp.umb.adapter.exceptions;

public class AdapterNotFoundException extends Exception {
    private static final long serialVersionUID = 2478480047916266104L;

    public AdapterNotFoundException(String message) {
        super(message);
    }
}
