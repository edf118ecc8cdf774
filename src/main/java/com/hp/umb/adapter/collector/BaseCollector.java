/*
 * Abstract base for collectors that holds one producer flow and delegates every flow query
 * (identifier, requester, type, name, parameters, topic, status, adapter) to it. Status changes
 * pass through a transition check based on the current status before reaching the flow. flowAction
 * has a default reply that only logs; the other collector operations are left to subclasses.
 */
package com.hp.umb.adapter.collector;

import com.hp.umb.adapter.ActionReply;
import com.hp.umb.adapter.ActionStatus;
import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.FlowStatus;
import com.hp.umb.adapter.Parameter;
import com.hp.umb.adapter.exceptions.InvalidStateTransitionException;
import com.hp.umb.adapter.internal.producer.ProducerFlow;
import com.hp.umb.config.FlowType;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class BaseCollector implements CollectorInterface {

    /**
     * Static and protected, so subclasses share this logger and write under the BaseCollector
     * category.
     */
    protected static Logger log = Logger.getLogger(BaseCollector.class);

    /**
     * Assigned only through the private setter; every delegating getter dereferences it, so a call
     * made before it is set throws NullPointerException.
     */
    private ProducerFlow flow;

    private void setProducerFlow(ProducerFlow flow) {
	this.flow = flow;
    }

    public String getFlowIdentifier() {
	return flow.getFlowIdentifier();
    }

    public String getRequesterId() {
	return flow.getRequesterId();
    }

    public String getRequesterAdapter() {
	return flow.getRequesterAdapter();
    }

    public FlowType getType() {
	return flow.getType();
    }

    public String getFlowName() {
	return flow.getFlowName();
    }

    public Map<String, List<String>> getParameters() {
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
     * From STARTING or STOPPING, FAILED is the only target accepted.
     */
    private static void setStatusWhileInStartingOrStoppingState(FlowStatus status) throws InvalidStateTransitionException {
	if (!status.equals(FlowStatus.FAILED)) {
		throw new InvalidStateTransitionException(
			"Can't change flow status to something else than FAILED while it is in STARTING or STOPPING states");
	}   
    }   

    /**
     * From ACTIVE, FAILED or FAILOVER are the only targets accepted.
     */
    private static void setStatusWhileInActiveState(FlowStatus status) throws InvalidStateTransitionException {
	if (!status.equals(FlowStatus.FAILED) && !status.equals(FlowStatus.FAILOVER)) {
		throw new InvalidStateTransitionException(
			"Can't change flow status to something else than FAILED or FAILOVER while it is in ACTIVE state");
	}  
    }

    /**
     * From FAILOVER, the flow may go back to ACTIVE or drop to FAILED.
     */
    private static void setStatusWhileInFailoverState(FlowStatus status) throws InvalidStateTransitionException {
	if (!status.equals(FlowStatus.ACTIVE) && !status.equals(FlowStatus.FAILED)) {
		throw new InvalidStateTransitionException(
			"Can't change flow status to something else than ACTIVE or FAILED while it is in FAILOVER state");
	}   
    }

    /**
     * Validates against the current status before writing. For example, ACTIVE to FAILOVER passes,
     * FAILOVER to ACTIVE passes, and ACTIVE to STOPPING throws. A null target throws
     * NullPointerException from equals in the checked states.
     */
    public void setStatus(FlowStatus status, String statusExplanation) throws InvalidStateTransitionException {
	switch (getStatus()) {
	case INACTIVE:
	case UNKNOWN: 
	case FAILED: 
	case DESTROYED:
		throw new InvalidStateTransitionException("Can't change flow status while it is in INACTIVE, UNKNOWN, FAILED or DESTROYED states");
	case STARTING:
	case STOPPING:
		setStatusWhileInStartingOrStoppingState(status);
		break;
	case ACTIVE:
		setStatusWhileInActiveState(status);
		break;
	case FAILOVER:
		setStatusWhileInFailoverState(status);
		break;
	}
	
	// Reached only when the check above did not throw, so a rejected status never reaches the
	// flow.
	flow.setStatus(status, statusExplanation);
    }

    public BaseAdapter getAdapter() {
	return flow.getAdapter();
    }

    /**
     * Performs no work and always reports SUCCESS. The debug message is built only when debug
     * logging is on.
     */
    @Override
    public ActionReply flowAction(String actionName, List<Parameter> parameters) {
	if (log.isDebugEnabled()) {
	    StringBuilder message = new StringBuilder();
	    message.append("default flowAction(); called on flow=").append(getFlowIdentifier()).append("  action Called:")
		    .append(actionName);
	    log.debug(message.toString());
	}

	return new ActionReply(ActionStatus.SUCCESS, "BaseCollector: flow action:" + actionName + " default implementation");
    }

}
