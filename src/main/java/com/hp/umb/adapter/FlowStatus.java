/*
 * Lists the states a flow can be in.
 */
package com.hp.umb.adapter;

/**
 * Flow status management.
 */
public enum FlowStatus {
	UNKNOWN, FAILED, ACTIVE, INACTIVE, STARTING, STOPPING, FAILOVER, DESTROYED
}
