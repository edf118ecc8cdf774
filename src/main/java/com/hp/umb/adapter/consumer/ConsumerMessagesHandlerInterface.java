package com.hp.umb.adapter.consumer;

import com.hp.uca.expert.event.BasicEvent;

/**
 * Taking each message from the iterator records its partition offset on the flow.
 */
public interface ConsumerMessagesHandlerInterface<K extends BasicEvent> extends ConsumerMessageHandlerGenericInterface<K> {
	
	/**
	 * This method is called whenever a new message set is received.
	 * @param messages received message set
	 */
	public void onNewMessages(MessagesIterator<K> messages);

}
