/*
 * Checked exception built from a message, a message with a cause, or a cause alone, each forwarded
 * to Exception; it has no no-argument form.
 */
package com.hp.umb.adapter.exceptions;

public class AdapterNotActiveException extends Exception {
    private static final long serialVersionUID = 1257328900508543677L;

    public AdapterNotActiveException(String message) {
        super (message);
    }

    public AdapterNotActiveException(String message, Throwable cause) {
        super (message, cause);
    }

    public AdapterNotActiveException(Throwable cause) {
        super (cause);
    }
}
