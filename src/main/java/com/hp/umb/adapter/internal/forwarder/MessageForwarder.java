/*
 * Sends a batch of events to one Kafka topic through a producer supplied by the caller, and closes
 * that producer on shutdown. pushAll first turns every event into a keyed record, then hands all
 * records to the producer before waiting on any result, so the sends overlap. It returns only
 * after each send future has completed, or throws on the first failure it meets.
 */
package com.hp.umb.adapter.internal.forwarder;

import com.hp.uca.expert.event.Event;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kafka.common.FailedToSendMessageException;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.errors.InterruptException;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.log4j.Logger;

/**
 * Basic Forwarder that just forwards the message over the bus
 * 
 */

public class MessageForwarder implements ForwarderInterface {
    private static final Logger log = Logger.getLogger(MessageForwarder.class);

    private String topic = null;
    /**
     * Shared by every pushAll call and closed by shutdown; a KafkaProducer refuses sends once
     * closed, so pushAll must not follow shutdown.
     */
    private final KafkaProducer<String, Event> producer;

    public MessageForwarder(final String topic, final KafkaProducer<String, Event> kafkaProducer) throws FailedToSendMessageException,
            InterruptedException, IOException {

        this.topic = topic;
        this.producer = kafkaProducer;

    }

    /**
     * when implementing this method, caller can assume that the forwarder will forward ALL the messages in collection.
     * 
     * @param messages
     *            all messages to forward.
     * @throws FailedToSendMessageException
     *             when one or more failed
     */
    @Override
    public void pushAll(final Collection<Event> messages) throws FailedToSendMessageException {

        List<ProducerRecord<String, Event>> messagesToSend = new ArrayList<>();
        // A null or empty collection sends nothing, waits for nothing and logs nothing.
        if (messages != null && !messages.isEmpty()) {
            for (Event message : messages) {
                String key = null;
                if (message.getIdentifier() != null) {
                    key = message.getIdentifier();
                } else {
                    // Events without an identifier are keyed by their hash code, e.g. hash 42
                    // gives key "42"; under Kafka's default partitioner, records with equal keys
                    // go to the same partition.
                    key = Integer.toString(message.hashCode());
                }

                // partition is left unset
                ProducerRecord<String, Event> messageToSend = new ProducerRecord<>(topic, null, key, message);
                messagesToSend.add(messageToSend);
            }

            List<Future<RecordMetadata>> results = new ArrayList<>();
            try {
                for (ProducerRecord<String, Event> producerRecord : messagesToSend) {
                    // send returns at once with a future; a serializer failure is thrown here as
                    // SerializationException, before the record leaves.
                    results.add(this.producer.send(producerRecord));
                }
                for (Future<RecordMetadata> result : results) {
                    // Futures are awaited in send order and the first failed one ends the loop, so
                    // other records of the batch may already be on the topic when the exception
                    // reaches the caller.
                    result.get();
                }
            } catch (ExecutionException e) {
                // Unwraps the ExecutionException so the caller sees the producer's own error as
                // the cause.
                throw new FailedToSendMessageException("Failed to send message to topic " + topic, e.getCause());
            } catch (SerializationException e) {
                throw new FailedToSendMessageException("Failed to serialize message for topic " + topic, e);
            } catch (InterruptedException e) {
                // Kafka's unchecked InterruptException is used because pushAll declares no
                // InterruptedException; its constructor sets the thread's interrupt flag again.
                throw new InterruptException(e);
            }

            if (log.isDebugEnabled()) {
                // Runs only after every send future completed without error, so each logged event
                // was accepted by the producer's acknowledgement setting.
                for (Event message : messages) {
                    log.debug(String.format("Message forwarded to Unified Mediation Bus on topic [%s]: %s: %s", // $NON-NLS-1$
                            topic, message == null ? null : message.getClass().getName(), message));
                }
            }
        }
    }

    /**
     * Close the Forwarder and cleanup if needed.
     */
    @Override
    public void shutdown() {
        // Closes the producer passed to the constructor, which affects any other holder of that
        // same producer.
        producer.close();
    }

}
