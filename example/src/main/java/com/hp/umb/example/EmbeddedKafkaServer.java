package com.hp.umb.example;

import com.hp.umb.adapter.testframework.EmbeddedKafka;

/**
 * Runs ZooKeeper on 127.0.0.1:2181 and Kafka on 127.0.0.1:9092 (or the two ports given) until
 * the process is ended.
 */
public class EmbeddedKafkaServer {

    public static void main(String[] args) throws Exception {
        int zookeeperPort = args.length > 1 ? Integer.parseInt(args[0]) : 2181;
        int kafkaPort = args.length > 1 ? Integer.parseInt(args[1]) : 9092;
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                EmbeddedKafka.stopServer();
            }
        }));
        EmbeddedKafka.startServer(zookeeperPort, kafkaPort);
        System.out.println("ZooKeeper on 127.0.0.1:" + zookeeperPort + ", Kafka on 127.0.0.1:" + kafkaPort);
        Thread.sleep(Long.MAX_VALUE);
    }
}
