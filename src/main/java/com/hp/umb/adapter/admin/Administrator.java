/*
 * Connects an IManaged object to a shared Hazelcast topic: publish sends a Command to the topic,
 * and subscribe registers this object as a listener. Each received Command is handed to the
 * managed object's onAdminCommand. unsubscribe acts only after subscribe, since it needs the
 * stored registration id.
 */
package com.hp.umb.adapter.admin;

import com.hazelcast.core.ITopic;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

/**
 * Generic Administrator that can be used to publish and receive administration commands
 *
 */


public class Administrator implements MessageListener<Command> {

	private final static String ADMIN_TOPIC = "administrationTopic";

	ITopic <Command> topic;
	String regId=null;
	IManaged managed;
	
	public Administrator(IManaged managed) {
		this.managed = managed;
		topic = managed.getHazelcastInstance().getTopic(ADMIN_TOPIC);
	}
	
	public void publish(Command cmd) {
		topic.publish(cmd);
	}	
	
	public void subscribe() {
		regId = topic.addMessageListener(this);
		
	}
	public void unsubscribe() {
		if (regId!=null) {
			topic.removeMessageListener(regId);
			regId = null;
		}
	}
	public void onMessage(Message <Command> msg) {
		managed.onAdminCommand (msg.getMessageObject());
	}	

}
