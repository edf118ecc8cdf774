/*
 * Carries an adapter's name, action group name and AdapterStatus to the proxy listener callbacks.
 * There are no setters after construction.
 */
package com.hp.umb.adapter.configuration;

import com.hp.umb.adapter.AdapterStatus;

public class AdapterProxyEvent {

    private String name = null;
    private String actionGroupName = null;
    private AdapterStatus state = null;

    /**
     * No argument is checked, so any getter may return null.
     */
    public AdapterProxyEvent(String name, String actionGroupName, AdapterStatus state) {
	this.name = name;
	this.actionGroupName = actionGroupName;
	this.state = state;
    }

    public String getName() {
	return this.name;
    }

    public String getActionGroupName() {
	return this.actionGroupName;
    }

    public AdapterStatus getState() {
	return this.state;
    }

}
