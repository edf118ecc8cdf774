package com.hp.umb.adapter.consumer;

import com.hp.uca.expert.event.Event;

/**
 * Message handler for consumer collection tasks.
 * <p>A class that is used as data collector from a data flow, must implement this interface.
 */
@Deprecated
public interface ConsumerMessageHandlerInterface<K extends Event> extends ConsumerMessageHandlerGenericInterface<K> {
	
	/** This method is called whenever a new message is received.
	 * @param message received message */
	public void onNewMessage(MessageEvent<K> message);

}
