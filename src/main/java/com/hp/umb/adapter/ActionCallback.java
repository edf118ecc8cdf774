/*
 * Receives the outcome of a callback-mode action, either a reply or a failure.
 */
package com.hp.umb.adapter;

public interface ActionCallback {
    void onResponse(ActionReply result);

    void onFailure(Throwable t);
}
