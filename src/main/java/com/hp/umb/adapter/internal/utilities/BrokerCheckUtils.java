/*
 * Reports whether at least one Kafka broker is registered in ZooKeeper, by opening a short-lived
 * session, listing the children of the broker id path and closing the session again. connect
 * blocks until the session is connected or a timeout elapses, and isBrokerAlive turns every
 * failure into false.
 */
package com.hp.umb.adapter.internal.utilities;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;

/**
 * 
 * Number of connected broker checking
 * 
 */
public class BrokerCheckUtils {

    private static final Logger LOG = Logger.getLogger(BrokerCheckUtils.class);

    /**
     * Kafka registers each live broker as a child node here, named by its broker id.
     */
    private static final String BROKERS_IDS_PATH = "/brokers/ids";

    /**
     * Serves both as the ZooKeeper session timeout and as the longest wait for the first
     * connection in connect.
     */
    private static final int SESSION_TIMEOUT_IN_MILLISECONDS = 5000;

    private static final String BROKERINFOFORMAT = "Kafka broker is [%s], the broker ID is: [%s], the Zookeeper connected session ID is: [%s]";

    private BrokerCheckUtils() {
    }

    public static boolean isBrokerAlive(String zookeeperconnection) {

        // Stays false on every error path; only a non-empty child list sets it to true.
        boolean retVal = false;

        if ((zookeeperconnection == null) || zookeeperconnection.isEmpty()) {
            LOG.error("The ZooKeeper connection string is empty!");
            return retVal;
        }

        ZooKeeper zk = null;
        try {
            zk = connect(zookeeperconnection);
            // false leaves no watch on the node, since the session is closed right after.
            List<String> ids = zk.getChildren(BROKERS_IDS_PATH, false);
            if ((ids != null) && !ids.isEmpty()) {
                if (LOG.isInfoEnabled()) {
                    // Only the first id is logged; e.g. children [1, 2] log broker ID [1], while
                    // any count above zero counts as alive.
                    LOG.info(String.format(BROKERINFOFORMAT,
                                           "alive",
                                           ids.get(0),
                                           zk.getSessionId()));
                }
                retVal = true;

            } else {
                LOG.info(String.format(BROKERINFOFORMAT, "dead", "empty", zk.getSessionId()));
                retVal = false;
            }

        } catch (KeeperException | IOException ex) {
            LOG.info("Failed to retrieve Kafka brokers", ex);

        } catch (InterruptedException e) {
            LOG.info("Inetrupted while getting Kafka brokers.", e);

            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // can still see it.
            Thread.currentThread().interrupt();
        } finally {
            // zk stays null when connect threw; connect already closes its own session on timeout.
            if (zk != null) {

                try {
                    zk.close();
                } catch (InterruptedException ex) {

                    Thread.currentThread().interrupt();
                }
            }
        }

        return retVal;
    }

    private static ZooKeeper connect(String host) throws IOException, InterruptedException {
        final CountDownLatch connSignal = new CountDownLatch(1);
        // The constructor returns before the session is up; the watcher sees each state change and
        // only SyncConnected releases the latch.
        ZooKeeper zookeeper = new ZooKeeper(host, SESSION_TIMEOUT_IN_MILLISECONDS, new Watcher() {
            @Override
            public void process(WatchedEvent event) {

                if (event.getState() == Watcher.Event.KeeperState.SyncConnected) {
                    connSignal.countDown();
                }
            }
        });
        // await returns false after 5000 ms without a connection; the pending session is closed
        // before throwing so it is not left open.
        if (!connSignal.await(SESSION_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS)) {
            zookeeper.close();
            throw new IOException("No connection to ZooKeeper " + host + " within " + SESSION_TIMEOUT_IN_MILLISECONDS + " ms");
        }
        return zookeeper;

    }
}
