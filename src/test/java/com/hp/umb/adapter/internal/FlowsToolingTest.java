/*
 * Checks how FlowsTooling builds topic names, which are sanitized, and flow identifiers, which are
 * not.
 */
package com.hp.umb.adapter.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FlowsToolingTest {

    @Test
    public void topicNamesReplaceEachRunOfOtherCharactersWithOneDash() {
        // Traced: the dot in "my.adapter" becomes one dash, the two spaces in "in  out_2" become
        // one dash, and the underscore and digits stay.
        assertEquals("my-adapter-in-out_2", FlowsTooling.buildStaticTopicName("my.adapter", "in  out_2"));
        assertEquals("ui-u-1-ad-f", FlowsTooling.buildDynamicTopicName("ui", "u 1", "ad", "f"));
    }

    @Test
    public void identifiersKeepTheNamesAsGiven() {
        assertEquals("a.b-f", FlowsTooling.buildProducerStaticIdentifier("a.b", "f"));
        // The space in "u 1" and the dot in "a.b" survive in identifiers, unlike in topic names.
        assertEquals("ui-u 1-ad-f", FlowsTooling.buildProducerDynamicIdentifier("ui", "u 1", "ad", "f"));
        assertEquals(FlowsTooling.buildProducerDynamicIdentifier("ui", "u 1", "ad", "f"), FlowsTooling.buildConsumerIdentifier("ui", "u 1", "ad", "f"));
        assertEquals("ui-u1-ad-f", FlowsTooling.buildConsumerIdentifier("ui", "u1", "ad-f"));
    }
}
