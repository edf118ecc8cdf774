/*
 * Starts one Kafka broker per port against an existing ZooKeeper, giving each a broker id from 1
 * upward and its own temporary log folder. getBrokerList gives the matching bootstrap string.
 * shutdown stops the brokers one after another, then deletes their folders and clears both lists,
 * so startup can run again.
 */
package com.hp.umb.adapter.testframework.internal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kafka.server.KafkaServerStartable;

import org.apache.kafka.common.utils.Utils;

/**
 * Kafka brokers in this JVM, one per port, listening on 127.0.0.1 and keeping their logs in
 * temporary folders that shutdown deletes.
 */
public class EmbeddedKafkaCluster {
    private final String zkConnection;
    private final Properties baseProperties;
    private final List<Integer> ports;
    private final List<KafkaServerStartable> brokers = new ArrayList<KafkaServerStartable>();
    private final List<File> logDirs = new ArrayList<File>();

    public EmbeddedKafkaCluster(String zkConnection, Properties baseProperties, List<Integer> ports) {
        this.zkConnection = zkConnection;
        this.baseProperties = baseProperties;
        this.ports = ports;
    }

    public void startup() throws IOException {
        for (int i = 0; i < ports.size(); i++) {
            File logDir = Files.createTempDirectory("embedded-kafka").toFile();
            // The folder is recorded before the broker is built, so shutdown deletes it even if
            // that broker fails to start.
            logDirs.add(logDir);
            Properties properties = new Properties();
            properties.setProperty("broker.id", String.valueOf(i + 1));
            properties.setProperty("host.name", "127.0.0.1");
            properties.setProperty("port", String.valueOf(ports.get(i)));
            properties.setProperty("zookeeper.connect", zkConnection);
            properties.setProperty("log.dir", logDir.getAbsolutePath());
            // Applied last, so baseProperties overrides any of the settings above for every
            // broker.
            properties.putAll(baseProperties);
            KafkaServerStartable broker = KafkaServerStartable.fromProps(properties);
            brokers.add(broker);
            broker.startup();
        }
    }

    public String getBrokerList() {
        StringBuilder brokerList = new StringBuilder();
        for (Integer port : ports) {
            if (brokerList.length() > 0) {
                brokerList.append(',');
            }
            brokerList.append("127.0.0.1:").append(port);
        }
        return brokerList.toString();
    }

    public void shutdown() {
        for (KafkaServerStartable broker : brokers) {
            broker.shutdown();
            broker.awaitShutdown();
        }
        brokers.clear();
        // Folders are deleted only after every broker has finished shutting down.
        for (File logDir : logDirs) {
            Utils.delete(logDir);
        }
        logDirs.clear();
    }
}
