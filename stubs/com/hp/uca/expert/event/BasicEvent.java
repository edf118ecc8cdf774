/*
 * Stand-in for the UCA library (com.hp.uca), which no package registry serves: only the members
 * that this project calls, written from those callers.
 */
package com.hp.uca.expert.event;

import java.util.UUID;

/**
 * Base of the events carried by flows: its subclasses hold the identifier and the target value
 * pack, this class the event's UUID, time and Kafka position.
 */
public abstract class BasicEvent implements Event {
    private static final long serialVersionUID = 1L;

    private UUID eventUuid;
    protected long timeInMilliseconds;
    private int partition;
    private long offset;

    public BasicEvent() {
        eventUuid = UUID.randomUUID();
        timeInMilliseconds = System.currentTimeMillis();
    }

    public BasicEvent(BasicEvent originalEvent) {
        eventUuid = originalEvent.eventUuid;
        timeInMilliseconds = originalEvent.timeInMilliseconds;
        partition = originalEvent.partition;
        offset = originalEvent.offset;
    }

    @Override
    public abstract String getIdentifier();

    public abstract void setTargetValuePack(String targetValuePack);

    public void setEventUuid(UUID eventUuid) {
        this.eventUuid = eventUuid;
    }

    public int getPartition() {
        return partition;
    }

    public void setPartition(int partition) {
        this.partition = partition;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
