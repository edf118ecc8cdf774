package com.hp.umb.adapter.internal.configuration;

import com.hp.uca.common.properties.exception.ConfigurationFileException;
import com.hp.uca.common.trace.LogHelper;
import com.hp.uca.common.xml.XmlCleanCopy;
import com.hp.uca.common.xml.XmlConfiguration;
import com.hp.umb.adapter.configuration.AdapterConfiguration;
import com.hp.umb.adapter.configuration.ExtendedFlow;
import com.hp.umb.config.Action;
import com.hp.umb.config.Adapter;
import com.hp.umb.config.Flow;
import com.hp.umb.config.ObjectFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AdapterXmlConfiguration extends XmlConfiguration {
    public static final String ADAPTER_CONFIGURATION_PROPERTY = "umb.adapter.configuration.filename";
    public static final String RESOURCE_ADAPTER_CONFIG_XML = "AdapterConfiguration.xml";
    public static final String RESOURCE_ADAPTER_CONFIG_SCHEMA = "schemas/AdapterConfiguration.xsd";
    private static final Logger log = LoggerFactory.getLogger(AdapterXmlConfiguration.class);
    private AdapterConfiguration configuration;

    /**
     * Constructs an instance of the AdapterConfiguration object used to store properties
     * necessary for the Adapter operation.
     * @throws ConfigurationFileException
     */
    public AdapterXmlConfiguration() throws ConfigurationFileException {
        // configuration must exist before refreshFromFile runs, because the overridden
        // refreshFromFile calls refreshConfig, which writes into it.
        configuration = new AdapterConfiguration();
        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "AdapterConfiguration()");
        }
        // Set the class for which this object represents the configuration
        this.setObjectClass(Adapter.class);
        // Check to see if there is an Adapter configuration override property:
        String configurationFileName = System.getProperty(ADAPTER_CONFIGURATION_PROPERTY);
        // The system property, when set, replaces the default resource name.
        if (configurationFileName == null) {
            configurationFileName = RESOURCE_ADAPTER_CONFIG_XML;
        }
        // This will throw if the configuration fails.
        this.initialize(configurationFileName, RESOURCE_ADAPTER_CONFIG_SCHEMA);
        this.refreshFromFile();
        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "ProblemProperties()");
        }
    }

    /**
     * Constructs an instance of the AdapterConfiguration object used to store properties
     * necessary for the Adapter operation. This version allows a JUnit to specify its own
     * configuration file(s) by specifying the resource file name.
     * This version of the constructor does not allow a configuration override via a property.
     * @throws ConfigurationFileException
     */
    public AdapterXmlConfiguration(String configurationJUnitResourceName) throws ConfigurationFileException {
        configuration = new AdapterConfiguration();
        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "ProblemProperties(String)");
        }
        this.setObjectClass(Adapter.class);
        this.setObjectFactory(new ObjectFactory());
        // This will throw if the configuration fails.
        this.initialize(configurationJUnitResourceName, RESOURCE_ADAPTER_CONFIG_SCHEMA);
        this.refreshFromFile();
        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "ProblemProperties(String)");
        }
    }

    //----------------------------------------------------------------------------------------------------
    // ---- Public methods ----
    //----------------------------------------------------------------------------------------------------

    @Override
    public void refreshFromFile() throws ConfigurationFileException {
        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "refreshFromFile()");
        }
        // The superclass reload must come first, so that getXMLConfig() returns the newly loaded
        // root before refreshConfig copies from it.
        super.refreshFromFile();
        refreshConfig();
        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "refreshFromFile()");
        }
    }

    /**
     * Saves the configuration to its configuration file.
     * @param createBackupFile boolean flag that tells this method to first create a backup copy of the 
     * existing configuration file.
     * @throws ConfigurationFileException 
     */
    public void saveToFile(boolean createBackupFile) throws ConfigurationFileException {
        // Saves are serialised on this instance, so a backup and the write that follows it are
        // never interleaved with another save.
        synchronized (this) {
            if (createBackupFile) {
                this.backupFile();
            }
            this.marshalAndFilterDefaults(this.getTheObject(), this.getConfigurationFile());
        }
    }

    private final Object marshalAndFilterDefaults(Object object, File fileName) throws ConfigurationFileException {
        Object jaxbObject = null;
        FileOutputStream fos = null;
        StringBuffer xml = new StringBuffer();

        try {
            // Opening the stream truncates the existing file before marshal runs, which is why
            // saveToFile takes any backup first.
            fos = new FileOutputStream(fileName);
            this.marshal(object, xml);

            XmlCleanCopy.copy(xml.toString(), fos);
        } catch (FileNotFoundException e1) {
            throw new ConfigurationFileException(e1);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // I don't worry about close exceptions.
                }
            }
        }
        return jaxbObject;
    }


    /**
     * Returns a string of all the entries in the configuration file.
     */
    @Override
    public String toString() {
        if (log.isTraceEnabled()) {
            LogHelper.method(log, "toString()");
        }
        StringBuilder buf = new StringBuilder();
        buf.append(configuration.toString());
        return buf.toString();
    }


    protected void refreshConfig() {
        if (log.isTraceEnabled()) {
            LogHelper.enter(log, "rebuildHashTables()");
        }
        // The maps are cleared and refilled in place, not replaced. Entries dropped from the file
        // disappear, and holders of these map references see the new contents.
        configuration.getFlowDefMap().clear();
        configuration.getActionDefMap().clear();
        configuration.getAutoConsumers().clear();
        configuration.setName(getXMLConfig().getName());
        configuration.setActionGroupName(getXMLConfig().getActionGroup());
        configuration.setConsumerGroupName(getXMLConfig().getFlowGroup());
        if (getXMLConfig().getConsumerGroup() != null && !("".equals(getXMLConfig().getConsumerGroup()))) {
            configuration.setConsumerGroupName(getXMLConfig().getConsumerGroup());
        }
        configuration.setProducerGroupName(getXMLConfig().getProducerGroup());
        configuration.setVersion(getXMLConfig().getVersion());
        // A missing section leaves the matching collection empty after the clear above.
        if (getXMLConfig().getFlowServices() != null) {
            for (Flow flow : getXMLConfig().getFlowServices().getFlow()) {
                // Flows that are not ExtendedFlow instances are left out of the flow map.
                if (flow instanceof ExtendedFlow) {
                    ExtendedFlow extendedFlow = (ExtendedFlow) flow;
                    // A later flow with the same name overwrites an earlier one. The same applies
                    // to actions.
                    configuration.getFlowDefMap().put(flow.getName(), extendedFlow);
                }
            }
        }
        if (getXMLConfig().getActionServices() != null) {
            for (Action action : getXMLConfig().getActionServices().getAction()) {
                configuration.getActionDefMap().put(action.getName(), action);
            }
        }
        if (getXMLConfig().getAutoConsumers() != null) {
            for (Serializable autoConsumerChoice : getXMLConfig().getAutoConsumers().getAutoConsumerOrAutoNonUMBConsumer()) {
                configuration.getAutoConsumers().add(autoConsumerChoice);
            }
        }
        if (log.isTraceEnabled()) {
            LogHelper.exit(log, "rebuildHashTables()");
        }
    }

    /**
     * Used to get the Adapter object for this configuration. The Adapter object
     * represents the root element of the configuration file, and all the data 
     * for the configuration is contained by these objects.
     * 
     * @return the root Adapter object of this configuration.
     */
    public Adapter getXMLConfig() {
        // The cast holds because both constructors set the object class to Adapter.
        return (Adapter) this.getTheObject();
    }

    /**
     * The same instance is returned across refreshes, and refreshConfig updates it in place.
     */
    public AdapterConfiguration getConfiguration() {
        return configuration;
    }
}
