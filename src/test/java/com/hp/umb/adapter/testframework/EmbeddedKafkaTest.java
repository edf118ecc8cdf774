/*
 * Starts EmbeddedKafka on two free ports, produces one record and reads it back through a
 * consumer, then checks that stopServer released both ports. A port counts as released when a
 * connection to it is refused.
 */
package com.hp.umb.adapter.testframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.Test;

public class EmbeddedKafkaTest {

    public static int freePort() throws IOException {
        // Binding to port 0 makes the system choose a port; the socket closes on return, so the
        // port is free at that moment for the server to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void recordProducedIsConsumedBackAndStopServerClosesPorts() throws Exception {
        int zkPort = freePort();
        int kafkaPort = freePort();
        EmbeddedKafka.startServer(zkPort, kafkaPort);
        try {
            Properties producerProps = new Properties();
            producerProps.put("bootstrap.servers", "127.0.0.1:" + kafkaPort);
            try (KafkaProducer<String, String> producer = new KafkaProducer<String, String>(producerProps, new StringSerializer(), new StringSerializer())) {
                // get waits for the broker's acknowledgement, so the record is stored before the
                // consumer subscribes.
                producer.send(new ProducerRecord<String, String>("embedded-test", "key", "hello")).get();
            }
            Properties consumerProps = new Properties();
            consumerProps.put("bootstrap.servers", "127.0.0.1:" + kafkaPort);
            consumerProps.put("group.id", "embedded-test");
            // A new group has no committed offset; without earliest, the consumer would start at
            // the end and miss the record produced before it subscribed.
            consumerProps.put("auto.offset.reset", "earliest");
            try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(consumerProps, new StringDeserializer(), new StringDeserializer())) {
                consumer.subscribe(Collections.singletonList("embedded-test"));
                ConsumerRecords<String, String> records = ConsumerRecords.empty();
                // Polls up to 60 times at 500 ms each, about 30 seconds, and stops at the first
                // batch that is not empty, since partition assignment can take several polls.
                for (int i = 0; i < 60 && records.isEmpty(); i++) {
                    records = consumer.poll(500);
                }
                assertEquals(1, records.count());
                assertEquals("hello", records.iterator().next().value());
            }
        } finally {
            // In finally, so the server stops even when an assertion fails.
            EmbeddedKafka.stopServer();
        }
        for (int port : new int[] { zkPort, kafkaPort }) {
            // A successful connection means something is still listening, so the test fails; an
            // IOException such as connection refused is the expected outcome.
            try (Socket socket = new Socket("127.0.0.1", port)) {
                fail("port " + port + " still open after stopServer");
            } catch (IOException expected) {
                // closed
            }
        }
    }
}
