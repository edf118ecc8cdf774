package com.hp.umb.adapter.testframework.internal;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.kafka.common.utils.Utils;
import org.apache.zookeeper.server.NIOServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * A standalone ZooKeeper server in this JVM, listening on 127.0.0.1 and keeping its data in a
 * temporary folder that shutdown deletes.
 */
public class EmbeddedZookeeper {
    private static final int TICK_TIME = 500;
    /**
     * Passed to the connection factory as its limit on client connections.
     */
    private static final int MAX_CLIENT_CONNECTIONS = 1024;

    private final int port;
    private File dataDir;
    private NIOServerCnxnFactory factory;

    public EmbeddedZookeeper(int port) {
        this.port = port;
    }

    public String getConnection() {
        return "127.0.0.1:" + port;
    }

    public void startup() throws IOException {
        dataDir = Files.createTempDirectory("embedded-zookeeper").toFile();
        factory = new NIOServerCnxnFactory();
        factory.configure(new InetSocketAddress("127.0.0.1", port), MAX_CLIENT_CONNECTIONS);
        try {
            // One folder holds both the snapshots and the transaction log. TICK_TIME is the server
            // tick in milliseconds.
            factory.startup(new ZooKeeperServer(dataDir, dataDir, TICK_TIME));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while starting ZooKeeper", e);
        }
    }

    public void shutdown() {
        if (factory != null) {
            factory.shutdown();
            factory = null;
        }
        if (dataDir != null) {
            Utils.delete(dataDir);
            dataDir = null;
        }
    }
}
