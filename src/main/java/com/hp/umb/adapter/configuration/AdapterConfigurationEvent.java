/*
 * Carries a configuration name and, optionally, its AdapterConfiguration to the configuration
 * listener callbacks. There are no setters after construction.
 */
package com.hp.umb.adapter.configuration;

public class AdapterConfigurationEvent {

    private String name = null;
    private AdapterConfiguration adapterConfiguration = null;
    private static final long serialVersionUID = -1604739357340567928L;

    /**
     * With this constructor the configuration stays null, so getAdapterConfiguration returns null.
     */
    public AdapterConfigurationEvent(String name) {
	this.name = name;
    }

    public AdapterConfigurationEvent(String name, AdapterConfiguration adapterConfiguration) {
	this.name = name;
	this.adapterConfiguration = adapterConfiguration;
    }

    public String getName() {
	return this.name;
    }

    public AdapterConfiguration getAdapterConfiguration() {
	return this.adapterConfiguration;
    }

}
