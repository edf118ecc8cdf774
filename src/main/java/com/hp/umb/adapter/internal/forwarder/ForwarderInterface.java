package com.hp.umb.adapter.internal.forwarder;

import com.hp.uca.expert.event.Event;

import java.util.Collection;

/**
 * forwarder interface is to be implemented by any class that wants to play the role of a Forwarder. Any implementing class should make sure messages are
 * sent over the bus on a timely manner.
 * 
 */

public interface ForwarderInterface {

    /**
     * when implementing this method, caller can assume that the forwarder will forward ALL the messages in collection.
     * 
     * @param messages
     *            all messages to forward.
     */
    void pushAll(Collection<Event> messages);

    /**
     * Close the Forwarder and cleanup if needed.
     */
    void shutdown();

}
