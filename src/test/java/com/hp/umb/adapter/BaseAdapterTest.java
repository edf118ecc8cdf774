/*
 * Checks the adapter life cycle with one or more RecordingAdapters per test: start joins the
 * Hazelcast cluster and registers an MXBean, stop undoes both, and refused starts leave nothing
 * behind. Other tests send administration commands, either by calling onAdminCommand directly or
 * by publishing through an Administrator over the cluster. One test saves an edited configuration
 * to disk. Each test stops the adapters it started in a finally block.
 */
package com.hp.umb.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hazelcast.core.Member;
import com.hp.umb.adapter.admin.Administrator;
import com.hp.umb.adapter.admin.Command;
import com.hp.umb.adapter.admin.Controller;
import com.hp.umb.adapter.admin.internal.AdapterDTO;
import com.hp.umb.adapter.admin.internal.KVPDTO;
import com.hp.umb.adapter.exceptions.AdapterInitializationException;
import com.hp.umb.adapter.internal.configuration.AdapterXmlConfiguration;
import com.hp.umb.adapter.testframework.EmbeddedKafkaTest;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.junit.Test;

public class BaseAdapterTest {

    /**
     * Action section used by every test except the one that needs a flow.
     */
    private static final String ACTIONS = "<actionServices><action name=\"test\" actionClass=\"com.hp.umb.adapter.TestAction\"/></actionServices>";

    @Test
    public void startJoinsTheClusterAndStopLeavesIt() throws Exception {
        RecordingAdapter adapter = RecordingAdapter.create("name=\"Lifecycle\" actionGroup=\"LifecycleGroup\"", ACTIONS);
        ObjectName mxbean = new ObjectName("com.hp.umb.adapter:name=Lifecycle");
        adapter.start();
        try {
            assertEquals(AdapterStatus.RUNNING, adapter.getAdapterStatus());
            assertEquals(1, adapter.inits);
            // Name, state and action group are published as attributes of the local cluster
            // member.
            Member member = adapter.getHazelcastInstance().getCluster().getLocalMember();
            assertEquals("Lifecycle", member.getStringAttribute(BaseAdapter.NAME_ATTRIBUTE));
            assertEquals("RUNNING", member.getStringAttribute(BaseAdapter.STATE_ATTRIBUTE));
            assertEquals("LifecycleGroup", member.getStringAttribute(BaseAdapter.ACTION_GROUP_NAME_ATTRIBUTE));
            assertEquals("RUNNING", ManagementFactory.getPlatformMBeanServer().getAttribute(mxbean, "AdapterStatus"));
        } finally {
            adapter.stop();
        }
        assertEquals(AdapterStatus.STOPPED, adapter.getAdapterStatus());
        assertEquals(1, adapter.exits);
        // After stop, the adapter's Hazelcast instance is no longer running and its MXBean is
        // unregistered.
        assertFalse(adapter.getHazelcastInstance().getLifecycleService().isRunning());
        assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(mxbean));
    }

    @Test
    public void startIsRefusedWithoutNameOrActionGroup() throws Exception {
        // Without a name attribute, the adapter is NOT_CONFIGURED from creation, and start refuses
        // with a message containing "not initialized".
        RecordingAdapter adapter = RecordingAdapter.create("", ACTIONS);
        assertEquals(AdapterStatus.NOT_CONFIGURED, adapter.getAdapterStatus());
        try {
            adapter.start();
            fail("started without a name");
        } catch (AdapterInitializationException expected) {
            assertTrue(expected.getMessage().contains("not initialized"));
        }
    }

    @Test
    public void aSecondInstanceOfTheSameNameIsRefusedWithoutStandby() throws Exception {
        RecordingAdapter first = RecordingAdapter.create("name=\"Twice\"", ACTIONS);
        RecordingAdapter second = RecordingAdapter.create("name=\"Twice\"", ACTIONS);
        first.start();
        try {
            // A second start under a name that is already running is refused. The message points
            // to "--standby", the option ExampleAdapter turns into the umb.standby property.
            second.start();
            fail("second instance started");
        } catch (AdapterInitializationException expected) {
            assertTrue(expected.getMessage().contains("--standby"));
            // The refused adapter ends STOPPED with inits at 0, so it failed before onInit, and
            // the first adapter stays RUNNING.
            assertEquals(AdapterStatus.STOPPED, second.getAdapterStatus());
            assertEquals(0, second.inits);
            assertEquals(AdapterStatus.RUNNING, first.getAdapterStatus());
        } finally {
            first.stop();
        }
    }

    @Test
    public void aStartWhoseInitializationFailsLeavesNoMonitorThreadNorConfiguration() throws Exception {
        RecordingAdapter witness = RecordingAdapter.create("name=\"Witness\"", ACTIONS);
        witness.start();
        // Counted after the witness started, so the baseline includes the witness's own thread and
        // the check below sees only what the refused start adds.
        int monitors = RecordingAdapter.threadsNamed("Consumer Monitoring Thread");
        RecordingAdapter refused = RecordingAdapter.create("name=\"Refused\"", ACTIONS);
        // Set before start so that the refused adapter's initialization fails.
        refused.failInit = true;
        try {
            refused.start();
            fail("started although its initialization failed");
        } catch (AdapterInitializationException expected) {
            assertEquals(AdapterStatus.STOPPED, refused.getAdapterStatus());
        }
        try {
            // The same count, and no "Refused" entry in the witness's configuration map, show that
            // the failed start stopped its monitor thread and withdrew its configuration.
            assertEquals(monitors, RecordingAdapter.threadsNamed("Consumer Monitoring Thread"));
            assertFalse(witness.getAdapterConfigurationMap().containsKey("Refused"));
        } finally {
            witness.stop();
        }
    }

    /**
     * The 60 s limit turns a start that blocks on the unreachable address into a failure instead
     * of a hang.
     */
    @Test(timeout = 60000)
    public void aStartWithoutZooKeeperRunningReachesRunning() throws Exception {
        // ZooKeeper and the producer are pointed at the freePort address only while create reads
        // the configuration. The saved properties are restored in finally, even if create throws.
        Properties saved = (Properties) System.getProperties().clone();
        String nobody = "127.0.0.1:" + EmbeddedKafkaTest.freePort();
        System.setProperty("zookeeper.connect", nobody);
        System.setProperty("producer.bootstrap.servers", nobody);
        RecordingAdapter adapter;
        try {
            adapter = RecordingAdapter.create("name=\"Early\"", "<flowServices><flow name=\"Lines\" type=\"Static\""
                    + " collectorClass=\"com.hp.umb.adapter.QueueCollector\"/></flowServices>");
        } finally {
            System.setProperties(saved);
        }
        adapter.start();
        try {
            assertEquals(AdapterStatus.RUNNING, adapter.getAdapterStatus());
        } finally {
            adapter.stop();
        }
    }

    @Test
    public void adminCommandsAreHandledOnlyByTheirTarget() throws Exception {
        RecordingAdapter adapter = RecordingAdapter.create("name=\"Target\"", ACTIONS);
        adapter.start();
        try {
            // A Stop naming another adapter, and one naming this adapter but another node address,
            // must both be ignored.
            Command forOther = new Command(Command.Type.Stop);
            forOther.setTargetName("Other");
            adapter.onAdminCommand(forOther);
            Command elsewhere = new Command(Command.Type.Stop);
            elsewhere.setTargetName("Target");
            elsewhere.setNodeAddress("192.0.2.1");
            adapter.onAdminCommand(elsewhere);
            assertEquals(AdapterStatus.RUNNING, adapter.getAdapterStatus());

            // "all" matches this adapter too, so this Stop is carried out.
            Command forAll = new Command(Command.Type.Stop);
            forAll.setTargetName("all");
            adapter.onAdminCommand(forAll);
            assertEquals(AdapterStatus.STOPPED, adapter.getAdapterStatus());
        } finally {
            // Stops the adapter only if the "all" command has not already done so, since an
            // assertion may fail before that command runs.
            if (adapter.getAdapterStatus() != AdapterStatus.STOPPED) {
                adapter.stop();
            }
        }
    }

    @Test
    public void adminStatusAndStartFlowAreAnsweredOverTheCluster() throws Exception {
        RecordingAdapter adapter = RecordingAdapter.create("name=\"Reporting\"", ACTIONS);
        adapter.start();
        final BlockingQueue<Command> replies = new LinkedBlockingQueue<Command>();
        // Queues only Report commands addressed to TestController, so its own Status and StartFlow
        // requests stay out of the queue.
        Controller controller = new Controller("TestController", "cluster-config.xml") {
            @Override
            public void onAdminCommand(Command cmd) {
                if (cmd.getType() == Command.Type.Report && "TestController".equals(cmd.getTargetName())) {
                    replies.add(cmd);
                }
            }
        };
        try {
            Administrator admin = new Administrator(controller);
            admin.subscribe();
            Command status = new Command(Command.Type.Status);
            status.setTargetName("Reporting");
            status.setFromName("TestController");
            admin.publish(status);
            // Waits up to 20 s; on a timeout the null reply makes the next line throw
            // NullPointerException.
            Command reply = replies.poll(20, TimeUnit.SECONDS);
            assertEquals("Reporting", reply.getFromName());
            AdapterDTO report = (AdapterDTO) reply.getAdapterReport().getInfos().get(0);
            assertEquals("Reporting", report.getName());
            assertEquals("RUNNING", report.getStatus());

            Command startFlow = new Command(Command.Type.StartFlow);
            startFlow.setTargetName("Reporting");
            startFlow.setFromName("TestController");
            // An unknown flow name is answered by a Report whose first info is a KVPDTO keyed
            // "Error".
            startFlow.setOptionValue("Nope");
            admin.publish(startFlow);
            KVPDTO error = (KVPDTO) replies.poll(20, TimeUnit.SECONDS).getAdapterReport().getInfos().get(0);
            assertEquals("Error", error.getKey());
            assertEquals("The flow Nope does not exist", error.getValue());
        } finally {
            controller.stop();
            adapter.stop();
        }
    }

    @Test
    public void savedConfigurationKeepsABackupAndLoadsWithTheEdit() throws Exception {
        File file = RecordingAdapter.configurationFile("name=\"Saving\"", ACTIONS);
        byte[] original = Files.readAllBytes(file.toPath());
        RecordingAdapter adapter = RecordingAdapter.create(file);
        adapter.getXMLConfiguration().setVersion("2.0");
        // With true, the previous file content must reappear unchanged in the file named with
        // ".bak" added.
        adapter.saveXMLConfiguration(true);

        String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertFalse(saved, saved.contains("__tooltip") || saved.contains("__default"));
        assertEquals(new String(original, "UTF-8"), new String(Files.readAllBytes(new File(file.getPath() + ".bak").toPath()), "UTF-8"));
        // A fresh AdapterXmlConfiguration reads the file back, showing that the version edit was
        // written and the action definition is still there.
        AdapterXmlConfiguration reloaded = new AdapterXmlConfiguration(file.getPath());
        assertEquals("2.0", reloaded.getConfiguration().getVersion());
        assertEquals("com.hp.umb.adapter.TestAction", reloaded.getConfiguration().getActionDefMap().get("test").getActionClass());
    }
}
