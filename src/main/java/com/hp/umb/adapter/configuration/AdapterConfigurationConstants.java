/*
 * Constants "producer" and "consumer" used as property prefixes; the private constructor blocks
 * instantiation.
 */
package com.hp.umb.adapter.configuration;

public final class AdapterConfigurationConstants {
    public static final String PRODUCER_PROPERTY_PREFIX = "producer";
    public static final String CONSUMER_PROPERTY_PREFIX = "consumer";

    private AdapterConfigurationConstants() {
    }
}
