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
 * Task shipped to a cluster member and run there. Only flowIdentifier is serialized; the Hazelcast
 * instance, adapter and logger are transient and are rebound on the receiving member by
 * setHazelcastInstance, which must run before call().
 */
public class AuditFlow implements HazelcastInstanceAware,  Callable<ActionReply>,  Serializable{

	private static final long serialVersionUID = 8034886351008042079L;
	private  String flowIdentifier = null;
	private transient HazelcastInstance localInstance;
	private transient BaseAdapter localAdapter=null;
	private transient Logger log = LoggerFactory.getLogger(AuditFlow.class);

	
	public AuditFlow(String flowIdentifier ) {
		this.flowIdentifier = flowIdentifier;
		}

	/**
	 * Returns the audit of the local production flow identified by flowIdentifier.
	 * @see java.util.concurrent.Callable#call()
	 */
	@Override
	public ActionReply call() {
		ActionReply result = null;
		// The lookup only covers flows held by this member's adapter.
		ProducerFlow flow = localAdapter.getProducerFlowsMap().get(flowIdentifier);
		if (flow != null) {
			result=flow.getFlowAudit();
			if (log.isDebugEnabled()) {
				String msg="Call to statusFlow("+flowIdentifier+") on Hazelcast Member ["+localInstance.toString()+"] returns: "+result.getStatusExplanation();
				log.debug(msg);
			}
		} else {
			// Unlike the other flow actions, a flow missing on this member is reported as SUCCESS,
			// not FAILED.
			result = new ActionReply(ActionStatus.SUCCESS,"peer production flow not found");
		}
		
		return result;
	}
	
	/**
	 * Inject dependency on the Hazelcast instance when this instance of the AuditFlow is about to be executed on peer instance
	 * This is part of AuditFlow serialization/deserialization protocol
	 * @see com.hazelcast.core.HazelcastInstanceAware#setHazelcastInstance(com.hazelcast.core.HazelcastInstance)
	 */
	@Override
	public void setHazelcastInstance(HazelcastInstance hazelcastInstance) {
		this.localInstance = hazelcastInstance;

		// Get a reference on the Adapter instance.
		this.localAdapter = (BaseAdapter) this.localInstance.getUserContext().get("Adapter");
		// Transient fields are null after deserialization, so the logger is recreated here.
		log = LoggerFactory.getLogger(AuditFlow.class);

		if (log.isDebugEnabled()) {
			String message = "Executing StatusFlow.setHazelcastInstance(...). Setting hazelcastInstance to: "+ hazelcastInstance.getName()+ " Hazelcast instance";
			log.debug(message);
		}
	}

}
