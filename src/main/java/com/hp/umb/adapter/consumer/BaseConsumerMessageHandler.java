/*
 * Base class for message handlers that forwards every identity, topic, parameter, status and
 * adapter query to the consumer flow it is attached to.
 */
package com.hp.umb.adapter.consumer;

import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.FlowStatus;
import com.hp.umb.adapter.Parameter;
import com.hp.umb.adapter.consumer.internal.BaseConsumerFlow;
import com.hp.umb.config.FlowType;

import java.util.List;

import org.apache.log4j.Logger;

public abstract class BaseConsumerMessageHandler {
	
	protected static final Logger log = Logger.getLogger(BaseConsumerMessageHandler.class);

	/**
	 * Stays null until setConsumerFlow assigns it, and every getter dereferences it, so calling
	 * any getter before then throws NullPointerException.
	 */
	private BaseConsumerFlow flow;
	
	private void setConsumerFlow(BaseConsumerFlow flow) {
		this.flow = flow;
	}
		
	public String getFlowIdentifier() {
		return flow.getFlowIdentifier();
	}
	
	public String getRequesterId() {
		return flow.getRequesterId();
	}
	
	public String getTargetAdapter() {
		return flow.getTargetAdapter();
	}
	
	public FlowType getType() {
		return flow.getType();
	}
	
	public List<Parameter> getParameters() {
		return flow.getParameters();
	}
	
	public String getTopic() {
		return flow.getTopic();
	}
	
	public FlowStatus getStatus() {
		return flow.getStatus();
	}
		
	public String getStatusExplanation() {
		return flow.getStatusExplanation();
	}
		
	/**
	 * Returns the flow's local adapter, not the target adapter whose name getTargetAdapter
	 * returns.
	 */
	public BaseAdapter getAdapter() {
		return flow.getLocalAdapter();
	}
	
	public BaseConsumerFlow getFlow() {
		return flow;
	}

}
