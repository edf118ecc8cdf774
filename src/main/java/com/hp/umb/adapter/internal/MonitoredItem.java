package com.hp.umb.adapter.internal;

/** 
 *
 * MonitoredItem interface defines method for retrieving the scheduled time in the monitoring system
 *
 */
public interface MonitoredItem {
	
	/**
	 * Scheduled start time in milliseconds; MonitoredItemComparator orders items by this value,
	 * earliest first.
	 */
	public long getStartTimeInMilliseconds();
}
