/*
 * Consumer flow that reads a named topic directly instead of a target adapter's flow. Its one
 * constructor therefore takes a topic in place of target names and parameters, and offers no
 * monitoring or read-offset options.
 */
package com.hp.umb.adapter.consumer;

import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.consumer.internal.CommonConsumerFlow;
import com.hp.umb.adapter.exceptions.ConsumerFlowCreationException;

public class NonUMBConsumerFlow extends CommonConsumerFlow implements ConsumerFlowInterface {
	
	public NonUMBConsumerFlow(BaseAdapter adapter, String requesterId, String topic, ConsumerMessageHandlerGenericInterface<?> messageHandler) throws ConsumerFlowCreationException {
		super(adapter, requesterId, topic, messageHandler);
	}

}
