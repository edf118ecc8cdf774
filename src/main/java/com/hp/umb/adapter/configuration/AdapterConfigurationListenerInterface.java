/*
 * Callbacks that receive an AdapterConfigurationEvent when a configuration entry is added, removed
 * or updated.
 */
package com.hp.umb.adapter.configuration;

public interface AdapterConfigurationListenerInterface {
    public void entryAdded(AdapterConfigurationEvent event);

    public void entryRemoved(AdapterConfigurationEvent event);

    public void entryUpdated(AdapterConfigurationEvent event);
}
