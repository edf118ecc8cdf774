/*
 * Event type for tests that carries a payload string fixed at construction, plus identifier,
 * source identifier and target value pack fields that stay null until set. QueueCollector.offer
 * wraps each payload string in one of these, and the handlers receive them.
 */
package com.hp.umb.adapter;

import com.hp.uca.expert.event.BasicEvent;

public class TestEvent extends BasicEvent {
    private static final long serialVersionUID = 1L;

    private String identifier;
    private String sourceIdentifier;
    private String targetValuePack;
    /**
     * Public and final, so tests read the payload directly and it cannot change after
     * construction.
     */
    public final String payload;

    public TestEvent(String payload) {
        this.payload = payload;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSourceIdentifier() {
        return sourceIdentifier;
    }

    public void setSourceIdentifier(String sourceIdentifier) {
        this.sourceIdentifier = sourceIdentifier;
    }

    public String getTargetValuePack() {
        return targetValuePack;
    }

    @Override
    public void setTargetValuePack(String targetValuePack) {
        this.targetValuePack = targetValuePack;
    }
}
