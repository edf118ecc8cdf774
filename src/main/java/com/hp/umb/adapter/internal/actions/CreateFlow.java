/*
 * Builds a producer flow on the adapter of the Hazelcast member that runs this task and returns
 * the outcome as an ActionReply. Only the requestor ids, the flow name and the parameter map are
 * serialized. The member-side fields are transient and are filled by setHazelcastInstance, which
 * call relies on having run first. call refuses unless the adapter is RUNNING, then looks up the
 * flow definition by name and hands it to createFlow. createFlow constructs, initializes and
 * creates a ProducerFlow, and deletes it again if any step throws or the reply is FAILED.
 */
package com.hp.umb.adapter.internal.actions;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.HazelcastInstanceAware;
import com.hp.umb.adapter.ActionReply;
import com.hp.umb.adapter.ActionStatus;
import com.hp.umb.adapter.AdapterStatus;
import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.Parameter;
import com.hp.umb.adapter.configuration.ExtendedFlow;
import com.hp.umb.adapter.exceptions.AdapterConfigurationException;
import com.hp.umb.adapter.exceptions.ProducerFlowInitializationException;
import com.hp.umb.adapter.exceptions.ProducerFlowNotFoundException;
import com.hp.umb.adapter.exceptions.ZookeeperConnectionException;
import com.hp.umb.adapter.internal.producer.ProducerFlow;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateFlow implements HazelcastInstanceAware,  Callable<ActionReply>,  Serializable {

	private static final long serialVersionUID = 1385331546277085648L;
	private String requestorId;
	private String requestorAdapter;
	private String flowName = null;
	private Map<String, List<String>> parameters = null;
	/**
	 * Transient fields are not sent with the task; they are null after deserialization until
	 * setHazelcastInstance sets them on the executing member.
	 */
	private transient HazelcastInstance localInstance;
	private transient BaseAdapter localAdapter=null;
	private transient Logger log = LoggerFactory.getLogger(CreateFlow.class);

	
	public CreateFlow(String requestorId, String requestorAdapter, String flowName, List<Parameter> parameters  ) {
		this.requestorId = requestorId;
		this.requestorAdapter = requestorAdapter;
		this.flowName = flowName;
		// The Parameter list is converted here, on the sending side, so the task carries the
		// name-to-values map that ProducerFlow.init expects.
		this.parameters = Parameter.buildParameterMapAsString(parameters);
		}
	
	/**
	 * Returns the reply of flow.createFlow(), or a FAILED reply built from the exception message
	 * if construction, init or creation throws.
	 */
	public ActionReply createFlow(ExtendedFlow flowDef) {
		ActionReply reply = null;
		ProducerFlow flow = null;
		try {
			flow = new ProducerFlow(localAdapter, flowDef);
			flow.init(requestorId, requestorAdapter, flowName,parameters);
			reply = flow.createFlow();
			
		} catch (ProducerFlowNotFoundException | ZookeeperConnectionException | ProducerFlowInitializationException | AdapterConfigurationException e) {
			String message = String.format("Flow creation failed: %s", e.getMessage()); 
			log.error(message, e);
			// flow is still null when the ProducerFlow constructor itself threw, so there is
			// nothing to delete in that case.
			if (flow != null) {
				flow.deleteFlow("Flow failed to start, deleting flow");
				// already deleted: the FAILED reply check below must not delete it again
				flow = null;
			}
			reply = new ActionReply(ActionStatus.FAILED, message);
		}
		// Also catches a FAILED reply that createFlow returned without throwing, so a flow that
		// did not start is not left in place.
		if (reply != null && ActionStatus.FAILED.equals(reply.getStatus())) {
			if (flow != null) {
				flow.deleteFlow("Flow failed to start, deleting flow");
			}
		}
		return reply;
	}

	/**
	 * @see java.util.concurrent.Callable#call()
	 */
	@Override
	public ActionReply call() {
		ActionReply result = null;
		
		// A member whose adapter is not RUNNING refuses the request without touching any flow
		// definitions.
		if (!localAdapter.getAdapterStatus().equals(AdapterStatus.RUNNING)) {
			String msg = localAdapter.getName()+" is in " + localAdapter.getAdapterStatus()+" state. flow creation refused!";
			log.warn(msg);
			result = new ActionReply(ActionStatus.FAILED,msg);
		} else if (localAdapter.getMyConfiguration().getFlowDefMap() != null) {
			ExtendedFlow flowDef = localAdapter.getMyConfiguration().getFlowDefMap().get(flowName);
			if (flowDef != null) {
				result=createFlow(flowDef);
			} else {
				result = new ActionReply(ActionStatus.FAILED,"the requested flow definition Name ("+flowName+") does not exist");
			}
		} else {
			result = new ActionReply(ActionStatus.FAILED,"the target adapter does not define any flow");
		}
		
		if (log.isDebugEnabled()) {
			String msg="Call to createFlow("+flowName+") on Hazelcast Member ["+localInstance.toString()+"] returns: "+result.getStatusExplanation();
			log.debug(msg);
		}
		
		return result;
	}

	/**
	 * Inject dependency on the Hazelcast instance when this instance of the CreateFlow is about to be executed on peer instance
	 * This is part of CreateFlow serialization/deserialization protocol
	 * @see com.hazelcast.core.HazelcastInstanceAware#setHazelcastInstance(com.hazelcast.core.HazelcastInstance)
	 */
	@Override
	public void setHazelcastInstance(HazelcastInstance hazelcastInstance) {
		this.localInstance = hazelcastInstance;

		// Get a reference on the Adapter instance.
		this.localAdapter = (BaseAdapter) this.localInstance.getUserContext().get("Adapter");
		// Reassigned because the transient field initializer does not run when the task is
		// deserialized, which would leave log null.
		log = LoggerFactory.getLogger(CreateFlow.class);

		if (log.isDebugEnabled()) {
			String message = "Executing CreateFlow.setHazelcastInstance(...). Setting hazelcastInstance to: "+ hazelcastInstance.getName()+ " Hazelcast instance";
			log.debug(message);
		}
	}

}
