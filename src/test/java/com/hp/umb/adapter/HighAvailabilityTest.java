/*
 * Tests standby take-over, consumer monitoring and cluster listeners, with adapters created and
 * stopped inside each test on one embedded Kafka. A standby is started with "umb.standby" set,
 * runs no flows under a "_Standby" name, and takes over the flows of the active adapter of the
 * same name once that adapter stops. Monitored consumers follow status changes forced on a
 * producer's collector, and consumer restarts are capped at 2 for the whole class. Polling helpers
 * check conditions every 100 ms for up to 30 s.
 */
package com.hp.umb.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.umb.adapter.collector.BaseCollector;
import com.hp.umb.adapter.configuration.AdapterConfiguration;
import com.hp.umb.adapter.configuration.AdapterConfigurationEvent;
import com.hp.umb.adapter.configuration.AdapterConfigurationListenerInterface;
import com.hp.umb.adapter.configuration.AdapterProxyEvent;
import com.hp.umb.adapter.configuration.AdapterProxyListenerInterface;
import com.hp.umb.adapter.consumer.ConsumerFlow;
import com.hp.umb.adapter.consumer.ConsumerFlowStateEvent;
import com.hp.umb.adapter.consumer.ConsumerFlowStatusListenerInterface;
import com.hp.umb.adapter.exceptions.AdapterInitializationException;
import com.hp.umb.adapter.testframework.EmbeddedKafka;
import com.hp.umb.adapter.testframework.EmbeddedKafkaTest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Standby take-over, flow monitoring and cluster listeners, with adapters on the embedded Kafka.
 */
public class HighAvailabilityTest {
    private static final String COLLECTOR = "collectorClass=\"com.hp.umb.adapter.QueueCollector\"";
    /**
     * Thread name counted to show that a failed take-over starts no extra consumer monitoring
     * thread.
     */
    private static final String MONITOR = "Consumer Monitoring Thread";
    /**
     * A dynamic flow that startMonitoredConsumers subscribes to twice before the static flow.
     */
    private static final String FEED = "<flow name=\"Feed\" type=\"Dynamic\" " + COLLECTOR + "/>";

    @BeforeClass
    public static void startKafka() throws Exception {
        int zookeeperPort = EmbeddedKafkaTest.freePort();
        int kafkaPort = EmbeddedKafkaTest.freePort();
        EmbeddedKafka.startServer(zookeeperPort, kafkaPort);
        System.setProperty("zookeeper.connect", "127.0.0.1:" + zookeeperPort);
        System.setProperty("producer.bootstrap.servers", "127.0.0.1:" + kafkaPort);
        System.setProperty("consumer.session.timeout.ms", "6000");
        System.setProperty("consumer.heartbeat.interval.ms", "1000");
        // Caps consumer restarts at 2, which aFailingStartIsRetriedAtMostMaxRestartTimes checks.
        System.setProperty("umb.flow.monitoring.maxrestart", "2");
    }

    @AfterClass
    public static void stopKafka() {
        EmbeddedKafka.stopServer();
    }

    /**
     * Checks the condition up to 300 times with 100 ms pauses, about 30 s, and fails with the
     * description if it never holds.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting until " + what);
    }

    /**
     * The standby property is set only around create and start, and the finally block clears it,
     * so later adapters start as active even if this start throws.
     */
    private static RecordingAdapter startStandby(String attributes, String children) throws Exception {
        System.setProperty("umb.standby", "yes");
        try {
            RecordingAdapter adapter = RecordingAdapter.create(attributes, children);
            adapter.start();
            return adapter;
        } finally {
            System.clearProperty("umb.standby");
        }
    }

    @Test
    public void theStandbyTakesOverWhenTheActiveAdapterStops() throws Exception {
        // The active adapter and its standby share this configuration: a static Beat flow, the
        // Feed flow, and an auto consumer of their own Beat flow.
        String flows = "<flowServices><flow name=\"Beat\" type=\"Static\" " + COLLECTOR + "/>" + FEED + "</flowServices><autoConsumers>"
                + "<autoConsumer consumerIdentifier=\"watch\" targetAdapterName=\"Ha\" targetFlowName=\"Beat\""
                + " messageConsumerClass=\"com.hp.umb.adapter.RecordingHandler$OneByOne\"/></autoConsumers>";
        RecordingAdapter active = RecordingAdapter.create("name=\"Ha\"", flows);
        active.start();
        final RecordingAdapter standby = startStandby("name=\"Ha\"", flows);
        RecordingAdapter observer = RecordingAdapter.create("name=\"HaObserver\"", "");
        observer.start();
        try {
            // The observer's monitored consumers are started while the active adapter runs, so the
            // take-over can later be seen from outside.
            ConsumerFlow watched = startMonitoredConsumers(observer, "Ha", "Beat");
            // While waiting, the standby carries the suffixed name, has initialized 0 times and
            // holds no flows.
            assertEquals("Ha_Standby", standby.getName());
            assertEquals(AdapterStatus.STANDBY, standby.getAdapterStatus());
            assertEquals(0, standby.inits);
            assertTrue(standby.getProducerFlowsMap().isEmpty() && standby.getConsumerFlowsMap().isEmpty());
            // Only one standby per adapter name may run.
            try {
                startStandby("name=\"Ha\"", flows);
                fail("a second standby started");
            } catch (AdapterInitializationException expected) {
                assertTrue(expected.getMessage().contains("Standby UMB adapter for adapter: \"Ha\" is already running"));
            }

            active.stop();
            // Once the active adapter stops, the standby turns RUNNING and starts both its
            // producer flow and its auto consumer.
            await("the standby runs the flows", new Callable<Boolean>() {
                public Boolean call() {
                    return standby.getAdapterStatus() == AdapterStatus.RUNNING && standby.getProducerFlowsMap().containsKey("Ha-Beat")
                            && standby.getConsumerFlowsMap().containsKey("Ha-watch-Ha-Beat");
                }
            });
            // After take-over the standby drops the suffix, initializes once and publishes the
            // plain name as its Hazelcast member attribute.
            assertEquals("Ha", standby.getName());
            assertEquals(1, standby.inits);
            assertEquals("Ha", standby.getHazelcastInstance().getCluster().getLocalMember().getStringAttribute(BaseAdapter.NAME_ATTRIBUTE));
            QueueCollector.offer("Ha-Beat", "after take-over");
            assertEquals("after take-over", ((TestEvent) RecordingHandler.next("Ha-watch-Ha-Beat")).payload);
            // An event after take-over reaches both the adapter's own auto consumer and the
            // observer's monitored consumer, which counts exactly one event.
            assertEquals("after take-over", ((TestEvent) RecordingHandler.next("HaObserver-watched-Ha-Beat")).payload);
            assertEquals(1, watched.getNumberOfConsumedEvents());
        } finally {
            observer.stop();
            standby.stop();
        }
    }

    @Test
    public void aStandbyWhoseInitializationFailsDoesNotTakeOver() throws Exception {
        RecordingAdapter observer = RecordingAdapter.create("name=\"FragileObserver\"", "");
        observer.start();
        // Counted after the observer starts and before the Fragile adapters, so any monitoring
        // thread left over from the failed take-over shows up.
        int monitors = RecordingAdapter.threadsNamed(MONITOR);
        RecordingAdapter active = RecordingAdapter.create("name=\"Fragile\"", "");
        active.start();
        final RecordingAdapter standby = startStandby("name=\"Fragile\"", "");
        // The failure is set after the standby started and before the active adapter stops, so it
        // hits the take-over and not the standby start.
        standby.failInit = true;
        active.stop();
        await("the standby tried to take over", new Callable<Boolean>() {
            public Boolean call() {
                return standby.inits == 1 && standby.getAdapterStatus() == AdapterStatus.STOPPED;
            }
        });
        // The extra wait confirms the standby stays STOPPED and does not retry.
        Thread.sleep(500);
        assertEquals(AdapterStatus.STOPPED, standby.getAdapterStatus());
        assertTrue(standby.getProducerFlowsMap().isEmpty());
        try {
            assertEquals(monitors, RecordingAdapter.threadsNamed(MONITOR));
            // A standby that failed to take over does not publish its configuration to the
            // cluster.
            assertFalse(observer.getAdapterConfigurationMap().containsKey("Fragile"));
        } finally {
            observer.stop();
        }
    }

    @Test
    public void monitoredConsumersFollowTheirProducerAndUnmonitoredOnesStop() throws Exception {
        // Only Tick has monitoringRestartPeriod; Tock does not.
        String flows = "<flowServices><flow name=\"Tick\" type=\"Static\" monitoringRestartPeriod=\"1000\" " + COLLECTOR + "/><flow name=\"Tock\" type=\"Static\" " + COLLECTOR
                + "/>" + FEED + "</flowServices>";
        RecordingAdapter producer = RecordingAdapter.create("name=\"Mon\"", flows);
        producer.start();
        RecordingAdapter consumer = RecordingAdapter.create("name=\"Watcher\"", "");
        consumer.start();
        final List<String> statusChanges = new CopyOnWriteArrayList<String>();
        // Records every consumer status change as "identifier status", in a copy-on-write list
        // that the test reads while callbacks add to it.
        consumer.addFlowStatusChangeListener(new ConsumerFlowStatusListenerInterface() {
            public void onFlowStateChange(ConsumerFlowStateEvent event) {
                statusChanges.add(event.getFlow().getFlowIdentifier() + " " + event.getStatus());
            }
        });
        // The final false makes this consumer unmonitored; the monitored consumers are created
        // with true.
        final ConsumerFlow unmonitored = new ConsumerFlow(consumer, "unmon", "Mon", "Tock", new ArrayList<Parameter>(), new RecordingHandler.OneByOne(), false);
        try {
            final ConsumerFlow monitored = startMonitoredConsumers(consumer, "Mon", "Tick");
            unmonitored.startCollection();

            BaseCollector tick = (BaseCollector) producer.getProducerFlowsMap().get("Mon-Tick").getCollector();
            // Each forced collector status reaches the monitored consumer, which takes the same
            // status.
            tick.setStatus(FlowStatus.FAILOVER, "switching");
            awaitStatus(monitored, FlowStatus.FAILOVER);
            tick.setStatus(FlowStatus.ACTIVE, "switched");
            awaitStatus(monitored, FlowStatus.ACTIVE);
            // the producer restarts its failed flow, and the consumer, still running, follows it
            tick.setStatus(FlowStatus.FAILED, "broken");
            awaitStatus(monitored, FlowStatus.FAILED);
            awaitStatus(monitored, FlowStatus.ACTIVE);
            ((BaseCollector) producer.getProducerFlowsMap().get("Mon-Tock").getCollector()).setStatus(FlowStatus.FAILED, "broken");
            awaitStatus(unmonitored, FlowStatus.INACTIVE);

            // Stopping the whole producer adapter leaves the monitored consumer FAILED.
            producer.stop();
            awaitStatus(monitored, FlowStatus.FAILED);
            assertTrue(statusChanges.toString(), statusChanges.contains("Watcher-watched-Mon-Tick FAILOVER"));
            assertTrue(statusChanges.toString(), statusChanges.contains("Watcher-unmon-Mon-Tock INACTIVE"));
            statusChanges.clear();
            // A new "Mon" with the same flows brings Tick back, and the monitored consumer resumes
            // and receives the next event.
            producer = RecordingAdapter.create("name=\"Mon\"", flows);
            producer.start();
            QueueCollector.offer("Mon-Tick", "back");
            assertEquals("back", ((TestEvent) RecordingHandler.next("Watcher-watched-Mon-Tick")).payload);
            assertEquals(1, monitored.getNumberOfConsumedEvents());
            assertTrue(producer.getProducerFlowsMap().containsKey("Mon-Tock"));
            // Even with Tock running again, the unmonitored consumer is not restarted and reports
            // no ACTIVE change.
            Thread.sleep(500);
            assertEquals(FlowStatus.INACTIVE, unmonitored.getStatus());
            assertFalse(statusChanges.toString(), statusChanges.contains("Watcher-unmon-Mon-Tock ACTIVE"));
        } finally {
            consumer.stop();
            producer.stop();
        }
        // After its adapter stops, no consumer thread of Watcher may remain.
        await("no consumer thread of the stopped adapter runs", new Callable<Boolean>() {
            public Boolean call() {
                return RecordingAdapter.threadsNamed("T-ConsumerFlow-Watcher-") == 0;
            }
        });
    }

    /**
     * Starts a monitored consumer "watched" on the static flow, and ahead of it in the monitor's
     * queue two monitored consumers on the dynamic flow Feed of the same adapter.
     */
    private static ConsumerFlow startMonitoredConsumers(BaseAdapter adapter, String target, String staticFlow) throws Exception {
        for (String requester : new String[] { "feed1", "feed2" }) {
            new ConsumerFlow(adapter, requester, target, "Feed", new ArrayList<Parameter>(), new RecordingHandler.OneByOne(), true, 15000).startCollection();
        }
        ConsumerFlow watched = new ConsumerFlow(adapter, "watched", target, staticFlow, new ArrayList<Parameter>(), new RecordingHandler.OneByOne(), true, 20000);
        watched.startCollection();
        return watched;
    }

    /**
     * Waits until the flow's status equals the given one; passing statuses change in turn waits
     * for each one in sequence.
     */
    private static void awaitStatus(final ConsumerFlow flow, final FlowStatus status) throws Exception {
        await(flow.getFlowIdentifier() + " is " + status, new Callable<Boolean>() {
            public Boolean call() {
                return flow.getStatus() == status;
            }
        });
    }

    @Test
    public void aFailingStartIsRetriedAtMostMaxRestartTimes() throws Exception {
        RecordingAdapter adapter = RecordingAdapter.create("name=\"Retrying\"", "");
        adapter.start();
        try {
            // Target adapter "Ghost" does not exist, so the start fails and the flow is FAILED
            // right away.
            final ConsumerFlow flow = new ConsumerFlow(adapter, "ghost", "Ghost", "Nothing", new ArrayList<Parameter>(), new RecordingHandler.OneByOne(), true, 200);
            flow.startCollection();
            assertEquals(FlowStatus.FAILED, flow.getStatus());
            // The monitor retries until the restart count reaches the cap of 2; the pause after it
            // shows no third attempt follows.
            await("two restarts", new Callable<Boolean>() {
                public Boolean call() {
                    return flow.getNbRestart() == 2;
                }
            });
            Thread.sleep(1000);
            assertEquals(2, flow.getNbRestart());
            assertEquals(FlowStatus.FAILED, flow.getStatus());
        } finally {
            adapter.stop();
        }
    }

    @Test
    public void listenersAreToldOfOtherAdaptersJoiningChangingAndLeaving() throws Exception {
        // Logs every configuration and proxy event as a plain string, so tests can wait for exact
        // entries.
        RecordingAdapter observer = RecordingAdapter.create("name=\"Observer\"", "");
        observer.start();
        final List<String> events = new CopyOnWriteArrayList<String>();
        observer.addAdapterConfigurationListener(new AdapterConfigurationListenerInterface() {
            public void entryAdded(AdapterConfigurationEvent event) {
                events.add("configuration added " + event.getName());
            }

            public void entryRemoved(AdapterConfigurationEvent event) {
                events.add("configuration removed " + event.getName());
            }

            public void entryUpdated(AdapterConfigurationEvent event) {
                events.add("configuration updated " + event.getName() + " " + event.getAdapterConfiguration().getVersion());
            }
        });
        observer.addAdapterProxyListener(new AdapterProxyListenerInterface() {
            public void entryAdded(AdapterProxyEvent event) {
                events.add("proxy added " + event.getName());
            }

            public void entryRemoved(AdapterProxyEvent event) {
                events.add("proxy removed " + event.getName());
            }

            public void entryUpdated(AdapterProxyEvent event) {
                events.add("proxy updated " + event.getName() + " " + event.getState());
            }
        });
        // Joining must raise a configuration-added event, a proxy-added event and a proxy update
        // to RUNNING, and make the adapter and its action group resolvable through the observer.
        RecordingAdapter joiner = RecordingAdapter.create("name=\"Joiner\" actionGroup=\"JoinerGroup\"", "");
        try {
            joiner.start();
            awaitEvent(events, "configuration added Joiner");
            awaitEvent(events, "proxy added Joiner");
            awaitEvent(events, "proxy updated Joiner RUNNING");
            assertEquals("Joiner", observer.getAdapterProxy("Joiner").getName());
            assertEquals("JoinerGroup", observer.getAdapterGroupProxy("JoinerGroup").getActionGroupName());
            assertEquals("JoinerGroup", observer.getAdapterOrActionGroupProxy("JoinerGroup").getActionGroupName());
            assertTrue(observer.getAdapterConfigurationMap().containsKey("Joiner"));

            // Putting a configuration with a new version into the shared map reaches the observer
            // as an update that carries that version.
            AdapterConfiguration changed = joiner.getMyConfiguration();
            changed.setVersion("2.0");
            joiner.getAdapterConfigurationMap().put("Joiner", changed);
            awaitEvent(events, "configuration updated Joiner 2.0");
        } finally {
            joiner.stop();
        }
        // Stopping the joiner removes both its configuration entry and its proxy in the observer.
        awaitEvent(events, "configuration removed Joiner");
        awaitEvent(events, "proxy removed Joiner");
        observer.stop();
    }

    /**
     * Waits until the exact event string has been recorded; the failure message shows the events
     * seen so far.
     */
    private static void awaitEvent(final List<String> events, final String expected) throws Exception {
        await("'" + expected + "' is among " + events, new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(expected);
            }
        });
    }
}
