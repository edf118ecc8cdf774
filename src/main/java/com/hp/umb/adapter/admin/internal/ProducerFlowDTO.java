/*
 * Takes a one-time, serializable copy of a producer flow's identifier, name, topic, type, status,
 * requester, start time and produced-event count, and exposes these through getters only.
 */
package com.hp.umb.adapter.admin.internal;

import com.hp.umb.adapter.internal.producer.ProducerFlow;

/**
 * 
 * ProducerFlowDTO wraps all attributes related to a ProducerFlow.
 * ProducerFlowDTO is a POJO.
 *
 */
public class ProducerFlowDTO implements IDTO {

	private static final long serialVersionUID = -1872721454225896755L;

	private String flowIdentifier;
	private String flowName;
	private String topic;
	private String type;
	private String status;
	private String requesterId;
	private String requesterAdapter;
	private String startTime;
	private int numberOfProducedEvents;

	public ProducerFlowDTO(ProducerFlow flow)
	{
		this.flowIdentifier = flow.getFlowIdentifier();
		this.flowName = flow.getFlowName();
		this.topic = flow.getTopic();
		// Type and status are kept as their text forms, so callers compare strings rather than the
		// flow's own types.
		this.type = flow.getType().toString();
		this.status = flow.getStatus().toString();
		this.requesterId = flow.getRequesterId();
		// Unlike the consumer snapshot, the requester adapter comes directly from the flow rather
		// than from a local adapter's name.
		this.requesterAdapter = flow.getRequesterAdapter();
		this.startTime = flow.getStartTime();
		this.numberOfProducedEvents = flow.getNumberOfProducedEvents();
	}
	
	public String getFlowIdentifier() {
		return flowIdentifier;
	}
	
	public String getFlowName() {
		return flowName;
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

	public int getNumberOfProducedEvents() {
		return numberOfProducedEvents;
	}

}
