package com.hp.umb.adapter.internal;

import java.util.regex.Pattern;

/**
 * Toolkit class for flows
 * 
 * 
 */
public final class FlowsTooling {

    /**
     * Private constructor to avoid instantiation of this class
     */
    private FlowsTooling() {
    }

    /**
     * Autorized characters in a topic name
     */
    private static String AUTORIZED_CHARACTERS_IN_TOPICS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-";
    /**
     * Regexp that matches not autorized characters in a Topic name
     */
    private static String NOT_AUTORIZED_CHARACTERS_IN_TOPIC_REGEXP = "[^" + AUTORIZED_CHARACTERS_IN_TOPICS + "][^" + AUTORIZED_CHARACTERS_IN_TOPICS + "]*";
    /**
     * pattern used to replace in a Topic name
     */
    private static final Pattern PATTERN = Pattern.compile(NOT_AUTORIZED_CHARACTERS_IN_TOPIC_REGEXP);
    /**
     * Replacement used by the pattern
     */
    private static String REGEX_REPLACEMENT = "-";

    /**
     * 
     * @param adapterName
     *            name of the producer Adapter
     * @param flowName
     *            flow name
     * @return topic corresponding to request params
     */
    public static String buildStaticTopicName(final String adapterName, final String flowName) {
        // Each run of one or more characters outside [0-9a-zA-Z_-] becomes a single "-". For
        // example, adapter "my.adapter" with flow "in  out" gives "my-adapter-in-out". The "-"
        // stays last in the class so it is read literally, not as a range. Null arguments become
        // the text "null".
        return PATTERN.matcher(adapterName + "-" + flowName).replaceAll(REGEX_REPLACEMENT);
    }

    /**
     * 
     * @param requesterAdapter
     *            name of the consumer Adapter
     * @param requesterId
     *            user's id on consumer Adapter
     * @param adapterName
     *            name of the producer Adapter
     * @param flowName
     *            flow name
     * @return topic corresponding to request params
     */
    public static String buildDynamicTopicName(final String requesterAdapter, final String requesterId, final String adapterName, final String flowName) {
        // The same cleanup applies as for static topics. For example, "ui", "u 1", "ad", "f" gives
        // "ui-u-1-ad-f".
        return PATTERN.matcher(requesterAdapter + "-" + requesterId + "-" + adapterName + "-" + flowName).replaceAll(REGEX_REPLACEMENT);
    }

    /**
     * Build a producer flow identifier for static flow
     * 
     * @param adapterName
     *            name of the producer Adapter
     * @param flowName
     *            flow name
     * @return producer flow identifier corresponding to request params
     */
    public static String buildProducerStaticIdentifier(final String adapterName, final String flowName) {
    	// The identifier is not cleaned, so it can differ from the topic. For example, "a.b" with
    	// "f" gives the identifier "a.b-f" but the topic "a-b-f". Inputs that contain "-" can
    	// collide: "a-b" with "c" and "a" with "b-c" both give "a-b-c".
    	return adapterName + "-" + flowName;
    }
    
    /**
     * Build a producer flow identifier for dynamic flow
     * 
     * @param requesterAdapter
     *            name of the consumer Adapter
     * @param requesterId
     *            user's id on consumer Adapter
     * @param adapterName
     *            name of the producer Adapter
     * @param flowName
     *            flow name
     * @return producer flow identifier corresponding to request params
     */
    public static String buildProducerDynamicIdentifier(final String requesterAdapter, final String requesterId, final String adapterName, final String flowName) {
    	return requesterAdapter + "-" + requesterId + "-" + adapterName + "-" + flowName;
    }
    
    /**
     * Build a consumer flow identifier
     * 
     * @param requesterAdapter
     *            name of the consumer Adapter
     * @param requesterId
     *            user's id on consumer Adapter
     * @param adapterName
     *            name of the producer Adapter
     * @param flowName
     *            flow name
     * @return consumer flow identifier corresponding to request params
     */
    public static String buildConsumerIdentifier(final String requesterAdapter, final String requesterId, final String adapterName, final String flowName) {
    	// This gives the same string as buildProducerDynamicIdentifier for the same four
    	// arguments.
    	return requesterAdapter + "-" + requesterId + "-" + adapterName + "-" + flowName;
    }
    
    /**
     * Build a consumer flow identifier
     * 
     * @param requesterAdapter
     *            name of the consumer Adapter
     * @param requesterId
     *            user's id on consumer Adapter
     * @param topic
     *            topic name
     * @return consumer flow identifier corresponding to request params
     */
    public static String buildConsumerIdentifier(final String requesterAdapter, final String requesterId, final String topic) {
    	// The topic is appended as given. For example, "ui", "u1", "ad-f" gives "ui-u1-ad-f".
    	return requesterAdapter + "-" + requesterId + "-" + topic;
    }
    
}
