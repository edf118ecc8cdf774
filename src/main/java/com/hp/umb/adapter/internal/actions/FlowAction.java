package com.hp.umb.adapter.internal.actions;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.HazelcastInstanceAware;
import com.hp.umb.adapter.ActionReply;
import com.hp.umb.adapter.ActionStatus;
import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.Parameter;
import com.hp.umb.adapter.internal.producer.ProducerFlow;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task that runs a named action on one producer flow held by the receiving member's adapter. The
 * flow identifier, action name and parameter list are serialized as given.
 */
public class FlowAction implements HazelcastInstanceAware,  Callable<ActionReply>,  Serializable {

	private static final long serialVersionUID = 8354409952659219062L;
	private  String flowIdentifier = null;
	private  String actionName = null;
	private  List<Parameter> parameters = null;
	private transient HazelcastInstance localInstance;
	private transient BaseAdapter localAdapter=null;
	private transient Logger log = LoggerFactory.getLogger(FlowAction.class);

	
	public FlowAction(String flowIdentifier, String actionName, List<Parameter> parameters  ) {
		this.flowIdentifier = flowIdentifier;
		this.actionName = actionName;
		this.parameters = parameters;
		}

	/**
	 * Runs the named action on the local production flow identified by flowIdentifier.
	 * @see java.util.concurrent.Callable#call()
	 */
	@Override
	public ActionReply call() {
		ActionReply result = null;
		// The lookup only sees this member's flows. An unknown identifier yields FAILED without
		// calling any flow.
		ProducerFlow flow = localAdapter.getProducerFlowsMap().get(flowIdentifier);
		if (flow != null) {
			result=flow.flowAction(actionName,parameters);
			if (log.isDebugEnabled()) {
				// Built only at debug level. It requires a non-null parameter list and a non-null
				// reply from flowAction.
				String msg="Flow:"+flowIdentifier+" Call to flowaction("+actionName+"parameters:"+parameters.toString()+") on Hazelcast Member ["+localInstance.toString()+"] returns: "+result.getStatusExplanation();
				log.debug(msg);
			}
		} else {
			result = new ActionReply(ActionStatus.FAILED,"invalid FlowIdentifier");
		}
		
		
		return result;
	}
	
	/**
	 * Inject dependency on the Hazelcast instance when this instance of the FlowAction is about to be executed on peer instance
	 * This is part of FlowAction serialization/deserialization protocol
	 * @see com.hazelcast.core.HazelcastInstanceAware#setHazelcastInstance(com.hazelcast.core.HazelcastInstance)
	 */
	@Override
	public void setHazelcastInstance(HazelcastInstance hazelcastInstance) {
		this.localInstance = hazelcastInstance;

		// Get a reference on the Adapter instance.
		this.localAdapter = (BaseAdapter) this.localInstance.getUserContext().get("Adapter");
		// The logger is transient and null after deserialization, so it is recreated before the
		// debug check below.
		log = LoggerFactory.getLogger(FlowAction.class);

		if (log.isDebugEnabled()) {
			String message = "Executing ResynchFlow.setHazelcastInstance(...). Setting hazelcastInstance to: "+ hazelcastInstance.getName()+ " Hazelcast instance";
			log.debug(message);
		}
	}

}
