/*
 * Checks how AdapterXmlConfiguration loads a file: through the path in the system property,
 * through a path passed to the constructor, the order in which the consumer group falls back, and
 * the defaults of optional parts. Test files come either from a classpath resource copied to a
 * temporary file or from RecordingAdapter.configurationFile, and they are deleted when the JVM
 * exits.
 */
package com.hp.umb.adapter.internal.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.umb.adapter.RecordingAdapter;
import com.hp.umb.adapter.configuration.AdapterConfiguration;
import com.hp.umb.adapter.configuration.ExtendedFlow;
import com.hp.umb.config.AutoConsumer;
import com.hp.umb.config.AutoNonUMBConsumer;
import com.hp.umb.config.FlowType;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class AdapterXmlConfigurationTest {

    /**
     * createTempFile has already made an empty file, so REPLACE_EXISTING is needed; without it,
     * Files.copy throws FileAlreadyExistsException.
     */
    static File copyOfResource(String resource) throws Exception {
        File file = File.createTempFile("AdapterConfiguration", ".xml");
        file.deleteOnExit();
        try (InputStream in = AdapterXmlConfigurationTest.class.getClassLoader().getResourceAsStream(resource)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Asserts the values expected from TestAdapterConfiguration.xml. A missing map key or empty
     * list fails with NullPointerException or IndexOutOfBoundsException rather than an assertion
     * message.
     */
    static void checkLoaded(AdapterConfiguration configuration) {
        assertEquals("TestAdapter", configuration.getName());
        assertEquals("TestGroup", configuration.getActionGroupName());
        assertEquals("1.0", configuration.getVersion());
        ExtendedFlow flow = configuration.getFlowDefMap().get("Lines");
        assertEquals(FlowType.STATIC, flow.getType());
        assertEquals(2, flow.getNumberOfPartitions().intValue());
        assertFalse(flow.getParameters().getParameter().get(0).isOverridable());
        assertEquals("rewind", flow.getActions().getAction().get(0).getName());
        assertEquals("com.hp.umb.adapter.TestAction", configuration.getActionDefMap().get("test").getActionClass());
        // The cast assumes the first auto consumer is the UMB kind; any other kind throws
        // ClassCastException.
        AutoConsumer consumer = (AutoConsumer) configuration.getAutoConsumers().get(0);
        assertEquals("Lines", consumer.getTargetFlowName());
        assertFalse(consumer.isMonitored());
        assertEquals("mode", consumer.getFlowParameters().getFlowParameter().get(0).getKey());
        assertEquals("all", consumer.getFlowParameters().getFlowParameter().get(0).getValue());
    }

    @Test
    public void loadsTheFileNamedBySystemProperty() throws Exception {
        File file = copyOfResource("TestAdapterConfiguration.xml");
        System.setProperty(AdapterXmlConfiguration.ADAPTER_CONFIGURATION_PROPERTY, file.getPath());
        try {
            // The no-argument constructor takes its path from the property, and finally clears the
            // property so it does not leak into other tests.
            checkLoaded(new AdapterXmlConfiguration().getConfiguration());
        } finally {
            System.clearProperty(AdapterXmlConfiguration.ADAPTER_CONFIGURATION_PROPERTY);
        }
    }

    @Test
    public void consumerGroupOverridesFlowGroupWhichOverridesTheName() throws Exception {
        // consumerGroup wins over flowGroup, and flowGroup wins over the name; with neither set,
        // the group is the adapter name "A", which consumerGroupOf always writes.
        assertEquals("CG", consumerGroupOf("consumerGroup=\"CG\""));
        assertEquals("CG", consumerGroupOf("flowGroup=\"FG\" consumerGroup=\"CG\""));
        assertEquals("FG", consumerGroupOf("flowGroup=\"FG\""));
        assertEquals("A", consumerGroupOf(""));
    }

    @Test
    public void optionalPartsLeftOutTakeTheirDefaults() throws Exception {
        // Only the required attributes are given: the action has no parameters, and neither
        // consumer sets monitored.
        File file = RecordingAdapter.configurationFile("name=\"A\"", "<actionServices><action name=\"bare\" actionClass=\"com.hp.umb.adapter.EchoAction\"/></actionServices>"
                + "<autoConsumers><autoConsumer consumerIdentifier=\"c\" targetAdapterName=\"B\" targetFlowName=\"F\" messageConsumerClass=\"H\"/>"
                + "<autoNonUMBConsumer consumerIdentifier=\"n\" topicName=\"t\" messageConsumerClass=\"H\"/></autoConsumers>");
        AdapterXmlConfiguration configuration = new AdapterXmlConfiguration(file.getPath());
        // The full text is passed as the failure message, so a mismatch shows what was printed.
        assertTrue(configuration.toString(), configuration.toString().contains("action: bare"));
        // Indexes 0 and 1 follow document order, and monitored defaults to false for both consumer
        // kinds.
        assertFalse(((AutoConsumer) configuration.getConfiguration().getAutoConsumers().get(0)).isMonitored());
        assertFalse(((AutoNonUMBConsumer) configuration.getConfiguration().getAutoConsumers().get(1)).isMonitored());
    }

    private static String consumerGroupOf(String attributes) throws Exception {
        File file = RecordingAdapter.configurationFile("name=\"A\" " + attributes, "");
        return new AdapterXmlConfiguration(file.getPath()).getConfiguration().getConsumerGroupName();
    }
}
