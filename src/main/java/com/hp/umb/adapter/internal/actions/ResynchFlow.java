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
 * Task that asks the receiving member's adapter to resynchronize one of its producer flows. Only
 * flowIdentifier is serialized; the other fields are rebound by setHazelcastInstance.
 */
public class ResynchFlow implements HazelcastInstanceAware,  Callable<ActionReply>,  Serializable{

	private static final long serialVersionUID = 8354409952659219062L;
	private  String flowIdentifier = null;
	private transient HazelcastInstance localInstance;
	private transient BaseAdapter localAdapter=null;
	private transient Logger log = LoggerFactory.getLogger(ResynchFlow.class);

	
	public ResynchFlow(String flowIdentifier ) {
		this.flowIdentifier = flowIdentifier;
		}

	/**
	 * Resynchronizes the local production flow identified by flowIdentifier.
	 * @see java.util.concurrent.Callable#call()
	 */
	@Override
	public ActionReply call() {
		ActionReply result = null;
		// The lookup only sees this member's flows. An unknown identifier yields FAILED and
		// resynchronizes nothing.
		ProducerFlow flow = localAdapter.getProducerFlowsMap().get(flowIdentifier);
		if (flow != null) {
			result=flow.resynchFlow();
			if (log.isDebugEnabled()) {
				String msg="Call to resynchFlow("+flowIdentifier+") on Hazelcast Member ["+localInstance.toString()+"] returns: "+result.getStatusExplanation();
				log.debug(msg);
			}
		} else {
			result = new ActionReply(ActionStatus.FAILED,"invalid FlowIdentifier");
		}
		
		
		return result;
	}
	
	/**
	 * Inject dependency on the Hazelcast instance when this instance of the ResynchFlow is about to be executed on peer instance
	 * This is part of ResynchFlow serialization/deserialization protocol
	 * @see com.hazelcast.core.HazelcastInstanceAware#setHazelcastInstance(com.hazelcast.core.HazelcastInstance)
	 */
	@Override
	public void setHazelcastInstance(HazelcastInstance hazelcastInstance) {
		this.localInstance = hazelcastInstance;

		// Get a reference on the Adapter instance.
		this.localAdapter = (BaseAdapter) this.localInstance.getUserContext().get("Adapter");
		// The logger is transient and null after deserialization, so it is recreated here.
		log = LoggerFactory.getLogger(ResynchFlow.class);

		if (log.isDebugEnabled()) {
			String message = "Executing ResynchFlow.setHazelcastInstance(...). Setting hazelcastInstance to: "+ hazelcastInstance.getName()+ " Hazelcast instance";
			log.debug(message);
		}
	}

}
