/*
 * Event handed to status listeners. It holds the flow together with the status and explanation
 * captured at construction, and since there are no setters these values stay fixed after
 * construction.
 */
package com.hp.umb.adapter.consumer;

import com.hp.umb.adapter.FlowStatus;
import com.hp.umb.adapter.consumer.internal.BaseConsumerFlow;

public class ConsumerFlowStateEvent {
	
	private BaseConsumerFlow flow;
	
	/**
	 * The status is stored here instead of being read from the flow, so the event keeps the status
	 * it was created with even if the flow's status changes later.
	 */
	private FlowStatus status;
	private String statusExplanation;
	
	public ConsumerFlowStateEvent(BaseConsumerFlow flow, FlowStatus status, String statusExplanation) {
		this.flow=flow;
		this.status=status;
		this.statusExplanation=statusExplanation;
	}
	
	public BaseConsumerFlow getFlow() {
		return flow;
	}
	
	public FlowStatus getStatus() {
		return status;
	}
	
	public String getStatusExplanation() {
		return statusExplanation;
	}
	
	/**
	 * Identity fields are read live from the flow, while status comes from this event. A null
	 * status makes status.toString() throw NullPointerException.
	 */
	public String toString() {
		return "ConsumerFlowStateEvent: Identifier="+flow.getFlowIdentifier()
		+"\n              type="+flow.getType()
		+"\n              requesterId="+flow.getRequesterId()
		+"\n              targetAdapter="+flow.getTargetAdapter()
		+"\n              targetFlowName="+flow.getTargetFlowName()
		+"\n              topic="+flow.getTopic()
		+"\n              status="+status.toString()
		+"\n              statusExplanation="+statusExplanation;
	}

}
