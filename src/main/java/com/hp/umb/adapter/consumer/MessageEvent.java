package com.hp.umb.adapter.consumer;

/**
 * Pairs one message with the flow that received it, for the deprecated handler interfaces.
 */
@Deprecated
public class MessageEvent<K> {
	
	private K message;
	
	private ConsumerFlowInterface consumerFlow;
	
	public MessageEvent(ConsumerFlowInterface consumerFlow, K message) {
		this.message=message;
		this.consumerFlow=consumerFlow;
	}
	
	/**
	 * Returns received message
	 */
	public K getMessage() {
		return message;
	}
	
	/**
	 * Returns reference of Consumer instance, that received the message
	 */
	public ConsumerFlowInterface getConsumerFlow() {
		return consumerFlow;
	}

}
