/*
 * Read-only management view of a consumer flow, covering its identity, topic, target, parameters
 * as strings, status, start time, consumed-event count and last event time; it has only getters,
 * so nothing can be changed through it.
 */
package com.hp.umb.adapter.consumer;

import com.hp.umb.adapter.FlowStatus;
import com.hp.umb.config.FlowType;

import java.util.List;

public interface BaseConsumerFlowMXBean {

	public String getFlowIdentifier();
	
	public String getTargetFlowName();
		
	public String getTopic();
	
	public FlowType getType();

	public String getRequesterId();

	public String getTargetAdapter();
	
	public List<String> getParametersAsStrings();
	
	public FlowStatus getStatus();

	public String getStatusExplanation();

	public String getStartTime();
	
	public int getNumberOfConsumedEvents();
	
	public String getLastEventTime();
	
	public boolean isMonitored();

}
