/*
 * Feeds events to a collector from static queues, one per topic, that tests fill through offer,
 * and counts resynchronizations per flow identifier. Both maps are static, so every instance and
 * thread shares them. pull blocks on the queue of the collector's own topic until at least one
 * event is there, then drains whatever else is waiting. The start, resynchronize and stop replies
 * report success whatever the state.
 */
package com.hp.umb.adapter;

import com.hp.uca.expert.event.Event;
import com.hp.umb.adapter.collector.BaseCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Collects the events that the tests offer for its topic, and counts its resynchronizations.
 */
public class QueueCollector extends BaseCollector {
    private static final Map<String, BlockingQueue<Event>> QUEUES = new ConcurrentHashMap<String, BlockingQueue<Event>>();
    public static final Map<String, Integer> RESYNCHRONIZATIONS = new ConcurrentHashMap<String, Integer>();

    public static void offer(String topic, String... payloads) {
        for (String payload : payloads) {
            queue(topic).add(new TestEvent(payload));
        }
    }

    public static void offer(String topic, Event event) {
        queue(topic).add(event);
    }

    private static BlockingQueue<Event> queue(String topic) {
        // If two threads race here, only the first queue inserted is kept, and both callers get
        // that same queue back from get.
        QUEUES.putIfAbsent(topic, new LinkedBlockingQueue<Event>());
        return QUEUES.get(topic);
    }

    @Override
    public void onInitialization() {
    }

    @Override
    public ActionReply startCollection() {
        return new ActionReply(ActionStatus.SUCCESS, "started");
    }

    @Override
    public Collection<Event> pull() throws InterruptedException {
        List<Event> events = new ArrayList<Event>();
        // take blocks until an event exists, so pull never returns an empty list; drainTo then
        // adds the rest without waiting, e.g. three queued events come back together, in order,
        // from one call.
        events.add(queue(getTopic()).take());
        queue(getTopic()).drainTo(events);
        return events;
    }

    @Override
    public ActionReply resynchCollection() {
        // merge stores 1 the first time a flow identifier is seen and adds 1 on each later call,
        // e.g. two resynchronizations give 2.
        RESYNCHRONIZATIONS.merge(getFlowIdentifier(), 1, Integer::sum);
        return new ActionReply(ActionStatus.SUCCESS, " resynchronized");
    }

    @Override
    public ActionReply stopCollection() {
        return new ActionReply(ActionStatus.SUCCESS, "stopped");
    }

    @Override
    public Map<String, String> getCollectionAudit() {
        // Reports the events still waiting for this topic, e.g. "Queued" maps to "2" when two are
        // queued.
        return Collections.singletonMap("Queued", String.valueOf(queue(getTopic()).size()));
    }

    @Override
    public void onDestruction() {
    }
}
