/*
 * Consumer handler that drains each batch it is given, printing the flow identifier and each
 * LineEvent's toString to standard output, one line per event.
 */
package com.hp.umb.example;

import com.hp.umb.adapter.consumer.BaseConsumerMessageHandler;
import com.hp.umb.adapter.consumer.ConsumerMessagesHandlerInterface;
import com.hp.umb.adapter.consumer.MessagesIterator;

/**
 * Prints each event that its consumer flow receives.
 */
public class PrintingHandler extends BaseConsumerMessageHandler implements ConsumerMessagesHandlerInterface<LineEvent> {

    @Override
    public void onNewMessages(MessagesIterator<LineEvent> messages) {
        while (messages.hasNext()) {
            System.out.println(getFlowIdentifier() + " received " + messages.next());
        }
    }
}
