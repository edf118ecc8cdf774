package com.hp.umb.adapter.internal.actions;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.HazelcastInstanceAware;
import com.hp.umb.adapter.ActionReply;
import com.hp.umb.adapter.ActionStatus;
import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.internal.producer.ProducerFlow;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task run on a peer member to delete one of its producer flows. Only flowIdentifier is
 * serialized; the other fields are rebound by setHazelcastInstance after deserialization.
 */
public class DeleteFlow implements HazelcastInstanceAware,  Callable<ActionReply>,  Serializable{

	private static final long serialVersionUID = 1460897607691401975L;
	private  String flowIdentifier = null;
	private transient HazelcastInstance localInstance;
	private transient BaseAdapter localAdapter=null;
	private transient Logger log = LoggerFactory.getLogger(DeleteFlow.class);

	
	public DeleteFlow(String flowIdentifier ) {
		this.flowIdentifier = flowIdentifier;
		}

	/**
	 * Deletes the local production flow identified by flowIdentifier.
	 * @see java.util.concurrent.Callable#call()
	 */
	@Override
	public ActionReply call() {
		ActionReply result = null;
		// The lookup only sees flows held by this member's adapter. An identifier unknown here
		// yields FAILED and deletes nothing.
		ProducerFlow flow = localAdapter.getProducerFlowsMap().get(flowIdentifier);
		if (flow != null) {
			result=flow.deleteFlow("Flow deleted by requestor");
			if (log.isDebugEnabled()) {
				String msg="Call to deleteFlow("+flowIdentifier+") on Hazelcast Member ["+localInstance.toString()+"] returns: "+result.getStatusExplanation();
				log.debug(msg);
			}
		} else {
			result = new ActionReply(ActionStatus.FAILED,"invalid FlowIdentifier");
		}
		
		
		return result;
	}
	
	/**
	 * Inject dependency on the Hazelcast instance when this instance of the DeleteFlow is about to be executed on peer instance
	 * This is part of DeleteFlow serialization/deserialization protocol
	 * @see com.hazelcast.core.HazelcastInstanceAware#setHazelcastInstance(com.hazelcast.core.HazelcastInstance)
	 */
	@Override
	public void setHazelcastInstance(HazelcastInstance hazelcastInstance) {
		this.localInstance = hazelcastInstance;

		// Get a reference on the Adapter instance.
		this.localAdapter = (BaseAdapter) this.localInstance.getUserContext().get("Adapter");
		// The logger is transient and null after deserialization, so it is recreated before use.
		log = LoggerFactory.getLogger(DeleteFlow.class);

		if (log.isDebugEnabled()) {
			String message = "Executing DeleteFlow.setHazelcastInstance(...). Setting hazelcastInstance to: "+ hazelcastInstance.getName()+ " Hazelcast instance";
			log.debug(message);
		}
	}

}
