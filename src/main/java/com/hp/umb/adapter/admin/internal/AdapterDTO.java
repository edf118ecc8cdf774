/*
 * Copies an adapter's name, start time, status and five counters once, when it is constructed,
 * into a serializable snapshot that offers getters only. Later changes on the adapter are not
 * reflected, so a new object is needed to get current figures.
 */
package com.hp.umb.adapter.admin.internal;

import com.hp.umb.adapter.BaseAdapter;

/**
 * 
 * AdapterDTO wraps all attributes related to an Adapter.
 * AdapterDTO is a POJO.
 *
 */
public class AdapterDTO implements IDTO {

	private static final long serialVersionUID = -1872721454225896755L;

	private String name;
	private String startTime;
	private String status;
	private int numberOfProducedEvents ;
	private int numberOfConsumedEvents ;
	private int numberOfActionsExecuted ;
	private int numberOfActionsSuccessful ;
	private int numberOfActionsFailed ;
	
	/**
	 * Every value is read from the adapter here, so the adapter must not be null.
	 */
	public AdapterDTO(BaseAdapter adapter)
	{
		name = adapter.getName();
		startTime = adapter.getAdapterStartTime();
		// The status is kept as its text form, so readers of this object compare strings rather
		// than the adapter status type.
		status = adapter.getAdapterStatus().toString();
		numberOfProducedEvents = adapter.getTotalNumberOfProducedEvents();
		numberOfConsumedEvents = adapter.getTotalNumberOfConsumedEvents();
		numberOfActionsExecuted = adapter.getTotalNumberOfActionsExecuted();
		numberOfActionsSuccessful = adapter.getTotalNumberOfActionsSuccessful();
		numberOfActionsFailed = adapter.getTotalNumberOfActionsFailed();
	}
	
	public String getName() {
		return name;
	}
	
	public String getStartTime() {
		return startTime;
	}
	
	public String getStatus() {
		return status;
	}
	
	public int getNumberOfProducedEvents() {
		return numberOfProducedEvents;
	}
	
	public int getNumberOfConsumedEvents() {
		return numberOfConsumedEvents;
	}
	
	public int getNumberOfActionsExecuted() {
		return numberOfActionsExecuted;
	}
	
	public int getNumberOfActionsSuccessful() {
		return numberOfActionsSuccessful;
	}
	
	public int getNumberOfActionsFailed() {
		return numberOfActionsFailed;
	}
	
}
