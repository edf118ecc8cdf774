/*
 * JMX view of one adapter. It exposes its names, status and start time, plus activity counters.
 * Each count of consumed and produced events and of executed, successful, failed and cancelled
 * actions is an int, paired with the time of the last such event returned as a String.
 */
package com.hp.umb.adapter;

/**
 * This interface defines JMX controls to an adapter
 * @see BaseAdapter
 *
 */
public interface  BaseAdapterMXBean {
	public String getName(); 
	public String getActionGroupName(); 
	public String getConsumerGroupName(); 
	public String getProducerGroupName(); 
	public AdapterStatus getAdapterStatus();
	public String getAdapterStartTime();
	public int getTotalNumberOfConsumedEvents();
	public String getTimeOfLastEventConsumed();
	public int getTotalNumberOfProducedEvents();
	public String getTimeOfLastEventProduced();
	public int getTotalNumberOfActionsExecuted();
	public String getTimeOfLastActionExecuted();
	public int getTotalNumberOfActionsSuccessful();
	public String getTimeOfLastActionSuccessful();
	public int getTotalNumberOfActionsFailed();
	public String getTimeOfLastActionFailed();
	public int getTotalNumberOfActionsCancelled();
	public String getTimeOfLastActionCancelled();
}
