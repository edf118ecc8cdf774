/*
 * Starts in-process ZooKeeper and Kafka broker pairs for tests and keeps each started instance in
 * static lists, so that one stopServer call can shut them all down. Each startServer call builds a
 * ZooKeeper on the first port and a one-broker cluster on the second port, wired to that
 * ZooKeeper.
 */
package com.hp.umb.adapter.testframework;

import com.hp.umb.adapter.testframework.internal.EmbeddedKafkaCluster;
import com.hp.umb.adapter.testframework.internal.EmbeddedZookeeper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmbeddedKafka {

    /**
     * Shared by all calls: each startServer call adds one entry to each list, so several started
     * pairs all stay reachable.
     */
    private static List<EmbeddedZookeeper> embeddedZookeeperList = new ArrayList<EmbeddedZookeeper>();
    private static List<EmbeddedKafkaCluster> embeddedKafkaClusterList = new ArrayList<EmbeddedKafkaCluster>();

    private static final Logger log = LoggerFactory.getLogger(EmbeddedKafka.class);

    // all constructors are private as this is a util class
    private EmbeddedKafka() {
    };

    public static void startServer(int zookeeperPort, int kafkaPort) throws IOException {
        EmbeddedZookeeper newEmbeddedZookeeper = new EmbeddedZookeeper(zookeeperPort);
        embeddedZookeeperList.add(newEmbeddedZookeeper);
        List<Integer> kafkaPorts = new ArrayList<Integer>();
        kafkaPorts.add(kafkaPort);
        EmbeddedKafkaCluster newKafkaServer = new EmbeddedKafkaCluster(newEmbeddedZookeeper.getConnection(), new Properties(), kafkaPorts);
        embeddedKafkaClusterList.add(newKafkaServer);
        newEmbeddedZookeeper.startup();
        log.info("### Embedded Zookeeper connection: " + newEmbeddedZookeeper.getConnection());
        // The broker starts only after ZooKeeper is up, because it was built with that ZooKeeper's
        // connection string.
        newKafkaServer.startup();
        log.info("### Embedded Kafka cluster broker list: " + newKafkaServer.getBrokerList());
    }

    public static void stopServer() {
        // Brokers go down before the ZooKeeper instances they are connected to.
        for (EmbeddedKafkaCluster kafkaServer : embeddedKafkaClusterList) {
            kafkaServer.shutdown();
        }
        for (EmbeddedZookeeper zookeeper : embeddedZookeeperList) {
            zookeeper.shutdown();
        }
    }

}
