/*
 * Callbacks that receive an AdapterProxyEvent when a proxy entry is added, removed or updated.
 */
package com.hp.umb.adapter.configuration;

public interface AdapterProxyListenerInterface {
    public void entryAdded(AdapterProxyEvent event);

    public void entryRemoved(AdapterProxyEvent event);

    public void entryUpdated(AdapterProxyEvent event);
}
