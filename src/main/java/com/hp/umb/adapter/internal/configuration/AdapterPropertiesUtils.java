package com.hp.umb.adapter.internal.configuration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.configuration.Configuration;

/**
 * Helper methods for properties used for configuration between Adapter
 * bootstrapping and communication with the Hub.
 */
public final class AdapterPropertiesUtils {
	/**
	 * Bootstrap servers property.
	 */
	private static final String BOOTSTRAP_SERVERS = "bootstrap.servers";

	/**
	 * Constructor for AdapterPropertiesUtils. Private to avoid creation of
	 * instances of this class.
	 */
	private AdapterPropertiesUtils() {
	}

	/**
	 * Retrieves a subset of properties that begin with the given prefix.
	 * 
	 * @param properties
	 *            Adapter properties.
	 * @param prefix
	 *            The prefix before the properties that are to be gathered.
	 * @return Properties subset, which is a new set of properties excluding the
	 *         prefix plus the following dot of the property names.
	 */
	public static Properties retrievePropertiesSubset(final Configuration properties, final String prefix) {
		final Properties props = new Properties();
		Configuration configuration;

		// A null or empty prefix uses the whole configuration, and keys keep their full names.
		if (prefix == null || prefix.isEmpty()) {
			configuration = properties;
		} else {
			// subset strips the prefix and its dot. For example, "consumer.group.id" becomes
			// "group.id".
			configuration = properties.subset(prefix);
		}

		for (final Iterator<String> iterator = configuration.getKeys(); iterator.hasNext();) {
			final String key = iterator.next();
			// List values are joined with commas. For example, a list of "h1:9092" and "h2:9092"
			// becomes "h1:9092,h2:9092".
			final String value = getPropertyValue(configuration.getProperty(key));
			props.put(key, value);
		}

		return props;
	}

	/**
	 * Retrieve the properties at the given key through the passed
	 * {@link Configuration}.
	 * 
	 * @param properties
	 *            The {@link Configuration} which stores the properties.
	 * @param key
	 *            The required key.
	 * @return Properties at key, or empty properties if key is null or empty.
	 */
	public static Properties retrieveProperties(final Configuration properties, final String key) {
		final Properties props;

		// A null or empty key returns a new empty Properties, not null.
		if (key != null && !key.isEmpty()) {
			props = properties.getProperties(key);
		} else {
			props = new Properties();
		}

		return props;
	}

	/**
	 * Retrieves the consumer properties from the given complete configuration
	 * properties.
	 * 
	 * @param properties
	 *            Adapter properties.
	 * @param brokerName
	 *            Name of the broker, may be null to get just the default
	 *            properties.
	 * @return Properties subset, which is a new set of properties excluding the
	 *         prefix plus the following dot of the property names.
	 */
	public static Properties retrieveConsumerProperties(final Configuration properties, final String brokerName) {
		// props = properties.subset("consumer")
		Properties props = retrievePropertiesSubset(properties, "consumer");

		if (brokerName != null && !brokerName.isEmpty()) {
			// broker.consumer
			final Properties brokerProps = retrievePropertiesSubset(properties, brokerName + "."
					+ "consumer");

			if (brokerProps != null) {
				// props = props + broker.consumer
				props.putAll(brokerProps);
			}
		}

		// producer
		final Properties producerProps = retrievePropertiesSubset(properties, "producer");

		if (producerProps != null && producerProps.containsKey(BOOTSTRAP_SERVERS)) {
			// bootstrap.servers = producer.bootstrap.servers
			props.put(BOOTSTRAP_SERVERS, producerProps.getProperty(BOOTSTRAP_SERVERS));
		}

		return props;
	}

	/**
	 * Extracts the consumer properties from the given broker properties,
	 * stripping the consumer prefix and its following dot from the keys.
	 * 
	 * @param brokerProperties
	 *            the broker properties of a flow definition.
	 * @return the consumer properties.
	 */
	public static Properties retrieveConsumerPropertiesFromFlowDefinition(final Properties brokerProperties) {
		Properties result = new Properties();

		String consumer = "consumer";
		for (Map.Entry<Object, Object> prop : brokerProperties.entrySet()) {
			// Keys and values must be Strings; anything else throws ClassCastException.
			String key = (String) prop.getKey();
			// The prefix check has no dot, but the substring also skips one separator character.
			// For example, "consumer.group.id" becomes "group.id".
			if (key.startsWith(consumer)) {
				// key without "consumer."
				result.setProperty(key.substring(consumer.length() + 1), (String) prop.getValue());
			}
		}

		return result;
	}

	/**
	 * Retrieves the producer properties from the given complete configuration
	 * properties.
	 * 
	 * @param properties
	 *            Adapter properties.
	 * @param brokerName
	 *            Name of the broker, may be null to get just the default
	 *            properties.
	 * @return Properties subset, which is a new set of properties excluding the
	 *         prefix plus the following dot of the property names.
	 */
	public static Properties retrieveProducerProperties(final Configuration properties, final String brokerName) {
		// props = properties.subset("producer")
		Properties props = retrievePropertiesSubset(properties, "producer");

		Properties brokerProps = null;

		// The broker's producer settings override the defaults key by key. Unlike the consumer
		// case, bootstrap.servers is not taken from elsewhere.
		if (brokerName != null && !brokerName.isEmpty()) {
			brokerProps = retrievePropertiesSubset(properties, brokerName + "." + "producer");
		}

		if (brokerProps != null) {
			// props = props + broker.producer
			props.putAll(brokerProps);
		}

		return props;
	}

	/**
	 * Converts a configuration property value to a String; list values are
	 * joined with commas.
	 * 
	 * @param property
	 *            the raw property value.
	 * @return the property value as a String.
	 */
	public static String getPropertyValue(final Object property) {
		final String value;

		// Only ArrayList values are joined. A null property returns null, and any other non-String
		// type throws ClassCastException.
		if (property instanceof ArrayList<?>) {
			final StringBuilder sb = new StringBuilder();
			final ArrayList<?> l = (ArrayList<?>) property;

			for (Object s : l) {
				if (sb.length() != 0) {
					sb.append(',');
				}

				// A null list element throws NullPointerException here.
				sb.append(s.toString());
			}

			value = sb.toString();
		} else {
			value = (String) property;
		}

		return value;
	}
}
