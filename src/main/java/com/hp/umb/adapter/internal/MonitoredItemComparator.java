package com.hp.umb.adapter.internal;

import java.util.Comparator;

/**
 * Comparator impl to sort the monitored item list according to start time (earliest on top of list)
 * 
 * 
 */

public class MonitoredItemComparator implements Comparator<MonitoredItem> {

	/*
     * (non-Javadoc)
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
	@Override
	public int compare(MonitoredItem x, MonitoredItem y) {
		// Compares the values directly instead of subtracting them, because casting a long
		// difference to int could overflow and flip the sign. Equal times give 0.
		if (x.getStartTimeInMilliseconds() < y.getStartTimeInMilliseconds()) {
			return -1;
		}
		else if (x.getStartTimeInMilliseconds() > y.getStartTimeInMilliseconds()) {
			return 1;
		}
		else {
			return 0;
		}
	}
}
