/*
 * Empty marker supertype that lets flow constructors accept any handler interface.
 */
package com.hp.umb.adapter.consumer;

import com.hp.uca.expert.event.Event;

public interface ConsumerMessageHandlerGenericInterface<K extends Event> {
	
}
