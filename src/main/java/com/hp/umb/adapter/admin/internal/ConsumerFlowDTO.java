/*
 * Takes a one-time, serializable copy of a consumer flow's identifier, topic, type, status,
 * requester, local adapter name, start time and consumed-event count, and exposes these through
 * getters only.
 */
package com.hp.umb.adapter.admin.internal;

import com.hp.umb.adapter.consumer.ConsumerFlowInterface;

/**
 * 
 * ConsumerFlowDTO wraps all attributes related to a ConsumerFlow.
 * ConsumerFlowDTO is a POJO.
 *
 */
public class ConsumerFlowDTO implements IDTO {

	private static final long serialVersionUID = -1872721454225896755L;

	private String flowIdentifier;
	private String topic;
	private String type;
	private String status;
	private String requesterId;
	private String requesterAdapter;
	private String startTime;
	private int numberOfConsumedEvents ;

	public ConsumerFlowDTO(ConsumerFlowInterface flow)
	{
		this.flowIdentifier = flow.getFlowIdentifier();
		this.topic = flow.getTopic();
		// A missing type or status is stored as the text "null" rather than a null reference, so
		// the getters for these two fields never return null.
		this.type = flow.getType()==null ? "null" : flow.getType().toString();
		this.status = flow.getStatus() ==null ? "null" : flow.getStatus().toString();
		this.requesterId = flow.getRequesterId();
		// requesterAdapter is filled from the name of the flow's local adapter, not from a
		// requester field on the flow.
		this.requesterAdapter = flow.getLocalAdapter().getName();
		this.startTime = flow.getStartTime();
		this.numberOfConsumedEvents = flow.getNumberOfConsumedEvents();
	}
	
	public String getFlowIdentifier() {
		return flowIdentifier;
	}

	public String getTopic() {
		return topic;
	}

	public String getType() {
		return type;
	}


	public String getStatus() {
		return status;
	}

	public String getRequesterId() {
		return requesterId;
	}

	public String getRequesterAdapter() {
		return requesterAdapter;
	}

	public String getStartTime() {
		return startTime;
	}


	public int getNumberOfConsumedEvents() {
		return numberOfConsumedEvents;
	}

}
