package com.hp.umb.adapter;

/**
 * Defines the state of the Adapter
 */
public enum AdapterStatus {
	/**
	 * Reordering constants changes ordinal() and compareTo results.
	 */
	NOT_CONFIGURED, STARTING, RUNNING, STOPPING, STOPPED, STANDBY
}
