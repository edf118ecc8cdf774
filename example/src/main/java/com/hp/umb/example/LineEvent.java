/*
 * Event holding one line of collected text. Its identifier, source identifier and target value
 * pack are set after construction, and toString shows them together with the line.
 */
package com.hp.umb.example;

import com.hp.uca.expert.event.BasicEvent;

/**
 * One line read from the collected file.
 */
public class LineEvent extends BasicEvent {
    private static final long serialVersionUID = 1L;

    private String identifier;
    private String sourceIdentifier;
    private String targetValuePack;
    /**
     * The only field fixed at construction. The others stay null until they are set, and toString
     * then prints "null" for them.
     */
    private final String line;

    public LineEvent(String line) {
        this.line = line;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setSourceIdentifier(String sourceIdentifier) {
        this.sourceIdentifier = sourceIdentifier;
    }

    @Override
    public void setTargetValuePack(String targetValuePack) {
        this.targetValuePack = targetValuePack;
    }

    @Override
    public String toString() {
        return "LineEvent[" + identifier + " from " + sourceIdentifier + " to " + targetValuePack + "]: " + line;
    }
}
