/*
 * Checks that DisplayConfig.main prints the configuration header after the prefix given as its
 * first argument. The configuration file is named through the system property, and standard output
 * is captured in memory.
 */
package com.hp.umb.adapter.admin.internal;

import static org.junit.Assert.assertEquals;

import com.hp.umb.adapter.RecordingAdapter;
import com.hp.umb.adapter.internal.configuration.AdapterXmlConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DisplayConfigTest {

    @Test
    public void printsTheConfigurationHeaderAfterThePrefix() throws Exception {
        System.setProperty(AdapterXmlConfiguration.ADAPTER_CONFIGURATION_PROPERTY,
                RecordingAdapter.configurationFile("name=\"Shown\" actionGroup=\"G\" producerGroup=\"P\" flowGroup=\"F\"", "").getPath());
        // The original stream is kept so the finally block can restore it and clear the property,
        // even if main throws, leaving later tests unaffected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            DisplayConfig.main(new String[] { "CFG" });
        } finally {
            System.setOut(out);
            System.clearProperty(AdapterXmlConfiguration.ADAPTER_CONFIGURATION_PROPERTY);
        }
        // The flowGroup value F appears as ConsumerGroup, and Version=1.0 comes from the version
        // attribute that configurationFile always writes.
        assertEquals("CFG (Name:Shown ActionGroup=G ProducerGroup=P ConsumerGroup=F Version=1.0)", printed.toString().trim());
    }
}
