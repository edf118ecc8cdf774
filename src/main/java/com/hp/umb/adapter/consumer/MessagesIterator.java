/*
 * Wraps a batch iterator for a message handler. Each event it hands out is first recorded on the
 * flow through storeMessagePartitionOffset, so that offset commits match what the handler has
 * actually pulled.
 */
package com.hp.umb.adapter.consumer;

import com.hp.uca.expert.event.BasicEvent;
import com.hp.umb.adapter.consumer.internal.BaseConsumerFlow;

import java.util.Iterator;

public class MessagesIterator<K extends BasicEvent> implements Iterator<K> {
		
	private Iterator<BasicEvent> iterator;
	private BaseConsumerFlow flow;
	
	public MessagesIterator(BaseConsumerFlow flow, Iterator<BasicEvent> iterator) {
		this.iterator = iterator;
		this.flow = flow;
	}
		
	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public K next() {
		BasicEvent event = iterator.next();
		// The offset is stored before the event is returned, so an event counts as taken as soon
		// as next returns it, even if the handler then fails while processing it.
		flow.storeMessagePartitionOffset(event);
		return (K) event;
	}
	
}
