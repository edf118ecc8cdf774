package com.hp.umb.adapter.internal.producer;

import com.hp.umb.adapter.FlowStatus;
import com.hp.umb.config.FlowType;

import java.util.List;
import java.util.Map;

/**
 * MBean interface to Monitor a Producer Flow in the Adapter in real Time.
 * 
 * 
 * 
 */
public interface ProducerFlowMXBean {
    /**
     * @return start time of flow.
     */
    String getStartTime();

    /**
     * @return flow Identifier.
     */
    String getFlowIdentifier();

    /**
     * @return flow name.
     */
    String getFlowName();

    /**
     * @return Destination of flow
     */
    String getTopic();

    /**
     * @return Flow type.
     */
    FlowType getType();

    /**
     * @return Management server that requested the flow.
     */
    String getRequesterId();

    /**
     * @return Management server Adapter.
     */
    String getRequesterAdapter();

    /**
     * @return Flow specific parameters.
     */
    Map<String, List<String>> getParameters();

    /**
     * @return Flow Status
     */
    FlowStatus getStatus();

    /**
     * @return Flow Status explanation.
     */
    String getStatusExplanation();

    /**
     * 
     * @return Number of Events produced by this flow since its start.
     */
    int getNumberOfProducedEvents();

    /**
     * 
     * @return the last event timestamp
     */
    String getLastEventTime();

}
