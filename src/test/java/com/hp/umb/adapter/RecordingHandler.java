/*
 * Records the events that consumer handlers receive into static blocking queues keyed by flow
 * identifier, and tests read them back through next with a timeout. The three nested handlers
 * cover single-message, array-set and iterator delivery, and each records under the identifier of
 * its own flow. InSets also keeps, in LARGEST_SET, the largest set size each flow has received.
 * With manual commit, OneByOne commits each message after recording it, and Iterated commits all
 * partitions once its iterator is drained.
 */
package com.hp.umb.adapter;

import com.hp.uca.expert.event.BasicEvent;
import com.hp.umb.adapter.consumer.BaseConsumerMessageHandler;
import com.hp.umb.adapter.consumer.ConsumerMessageHandlerInterface;
import com.hp.umb.adapter.consumer.ConsumerMessageSetHandlerInterface;
import com.hp.umb.adapter.consumer.ConsumerMessagesHandlerInterface;
import com.hp.umb.adapter.consumer.MessageEvent;
import com.hp.umb.adapter.consumer.MessagesIterator;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the events each consumer flow hands to its handler, by flow identifier; its subclasses
 * are the three handler kinds.
 */
public abstract class RecordingHandler extends BaseConsumerMessageHandler {
    private static final Map<String, BlockingQueue<BasicEvent>> RECEIVED = new ConcurrentHashMap<String, BlockingQueue<BasicEvent>>();
    public static final Map<String, Integer> LARGEST_SET = new ConcurrentHashMap<String, Integer>();

    private static BlockingQueue<BasicEvent> received(String flowIdentifier) {
        // The queue is created by whichever call comes first, next or record, so a test may start
        // waiting before any event has arrived.
        RECEIVED.putIfAbsent(flowIdentifier, new LinkedBlockingQueue<BasicEvent>());
        return RECEIVED.get(flowIdentifier);
    }

    /**
     * @return the next event handed to the flow's handler, or null after 30 seconds
     */
    public static BasicEvent next(String flowIdentifier) throws InterruptedException {
        // poll returns null on timeout instead of throwing, so a missing event shows up as a null
        // result.
        return received(flowIdentifier).poll(30, TimeUnit.SECONDS);
    }

    /**
     * @return the next event handed to the flow's handler within the given time, or null
     */
    public static BasicEvent next(String flowIdentifier, long milliseconds) throws InterruptedException {
        return received(flowIdentifier).poll(milliseconds, TimeUnit.MILLISECONDS);
    }

    void record(BasicEvent event) {
        received(getFlowIdentifier()).add(event);
    }

    public static class OneByOne extends RecordingHandler implements ConsumerMessageHandlerInterface<TestEvent> {
        @Override
        public void onNewMessage(MessageEvent<TestEvent> message) {
            // The event is recorded before the commit, so the test sees it whether or not the flow
            // uses manual commit.
            record(message.getMessage());
            if (getFlow().isManualCommit()) {
                getFlow().commit(message.getMessage());
            }
        }
    }

    public static class InSets extends RecordingHandler implements ConsumerMessageSetHandlerInterface<TestEvent> {
        @Override
        public void onNewMessageSet(MessageEvent<TestEvent>[] messages) {
            // The first set stores its own length, and later sets keep the larger value, e.g. sets
            // of 3, then 5, then 2 leave 5.
            LARGEST_SET.merge(getFlowIdentifier(), messages.length, Math::max);
            for (MessageEvent<TestEvent> message : messages) {
                record(message.getMessage());
            }
        }
    }

    public static class Iterated extends RecordingHandler implements ConsumerMessagesHandlerInterface<BasicEvent> {
        @Override
        public void onNewMessages(MessagesIterator<BasicEvent> messages) {
            // The iterator is drained completely before the commit, so commitAllPartitions covers
            // every message taken.
            while (messages.hasNext()) {
                record(messages.next());
            }
            // with manualCommit, what was taken from the iterator is committed here
            if (getFlow().isManualCommit()) {
                getFlow().commitAllPartitions();
            }
        }
    }
}
