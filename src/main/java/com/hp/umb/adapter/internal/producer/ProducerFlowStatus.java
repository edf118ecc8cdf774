package com.hp.umb.adapter.internal.producer;

import com.hp.umb.adapter.FlowStatus;
import com.hp.umb.adapter.internal.FlowStatusManager;
import com.hp.umb.config.FlowType;

import java.io.Serializable;

/**
 * Runtime status of a Producer Flow.
 * 
 * 
 */

public class ProducerFlowStatus implements Serializable {
    private static final long serialVersionUID = -1123173705713925789L;
    /**
     * Needed to log changes of status
     */
    private transient FlowStatusManager statusManager;

    /**
     * Request identifier (flowKey)
     */
    private String flowIdentifier;

    /**
     * Flow Type.
     */
    private FlowType type;

    /**
     * Flow name.
     */
    private String flowName;

    /**
     * Requester identifier.
     */
    private String requesterId;

    /**
     * Requester corresponding adapter id.
     */
    private String requesterAdapter;

    /**
     * Destination
     */
    private String topic;

    /**
     * Producer status.
     */
    private FlowStatus status;

    /**
     * Producer status explanation.
     */
    private String statusExplanation;

    /**
     * Constructor of the status
     * 
     * @param statusManager
     *            Manager notified of status changes.
     * @param flowIdentifier
     *            Flow identifier.
     * @param type
     *            Flow Type
     * @param flowName
     *            Flow name.
     * @param requesterId
     *            Requester identifier.
     * @param requesterAdapter
     *            Requester's adapter.
     * @param topic
     *            destination
     * @param status
     *            Flow status.
     * @param statusExplanation
     *            status explanation
     */
    public ProducerFlowStatus(final FlowStatusManager statusManager, final String flowIdentifier, final FlowType type, final String flowName,
            final String requesterId, final String requesterAdapter, final String topic, final FlowStatus status, final String statusExplanation) {
        super();
        this.statusManager = statusManager;
        this.flowIdentifier = flowIdentifier;
        this.type = type;
        this.flowName = flowName;
        this.requesterId = requesterId;
        this.requesterAdapter = requesterAdapter;
        this.topic = topic;
        this.status = status;
        this.statusExplanation = statusExplanation;
        statusManager.addProducerFlow(flowIdentifier, this);
    }

    /**
     * @return flow status.
     */
    public FlowStatus getStatus() {
        return status;
    }

    /**
     * Sets Flow status.
     * 
     * @param status
     *            Flow status.
     * @param statusExplanation
     *            status explanation
     */
    public void setStatus(final FlowStatus status, final String statusExplanation) {
        this.status = status;
        this.statusExplanation = statusExplanation;
        statusManager.updateProducerFlow(flowIdentifier, this);
    }

    /**
     * @return flow identifier.
     */
    public String getFlowIdentifier() {
        return flowIdentifier;
    }

    /**
     * @return flow name.
     */
    public String getFlowName() {
        return flowName;
    }

    /**
     * @return Requester identifier.
     */
    public String getRequesterId() {
        return requesterId;
    }

    /**
     * @return Requester Adapter identifier.
     */
    public String getRequesterAdapter() {
        return requesterAdapter;
    }

    /**
     * @return destination
     */
    public String getTopic() {
        return topic;
    }

    /**
     * @return flow type.
     */
    public FlowType getType() {
        return type;
    }

    /**
     * Gets the Status explanation.
     * 
     * @return the status explanation
     */
    public String getStatusExplanation() {
        return statusExplanation;
    }

    @Override
    public String toString() {
        return "\n[Producer] type=" + type + "\n            topic=" + topic + "\n            requesterId=" + requesterId + "\n            requesterAdapter="
                + requesterAdapter + "\n            flowName=" + flowName + "\n            status=" + status + "\n            statusExplanation="
                + statusExplanation;
    }
}
