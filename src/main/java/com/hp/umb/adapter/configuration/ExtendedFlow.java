/*
 * A Flow definition extended with the properties of its broker. The copy constructor takes the
 * bean properties of an existing Flow. initBrokerProperties then loads the subset of the adapter
 * configuration selected by the flow's broker and rejects a broker with no entries.
 */
package com.hp.umb.adapter.configuration;

import com.hp.umb.adapter.exceptions.AdapterConfigurationException;
import com.hp.umb.adapter.internal.configuration.AdapterPropertiesUtils;
import com.hp.umb.config.Flow;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.configuration.Configuration;

public class ExtendedFlow extends Flow implements Serializable {
    private static final long serialVersionUID = -3133974857597847469L;

    /**
     * Excluded from JAXB binding, so it is filled from the adapter configuration rather than from
     * the flow XML.
     */
    @XmlTransient
    private Properties brokerProperties;
    
    // Error message definition.
    public static final String ERROR_CONFIG_MISMATCH = "Error when reading adapter.properties. Possible mismatch with broker name in adapter configuration";
    
    public ExtendedFlow() {
	super();
    }

    /**
     * copyProperties copies matching readable and writable properties by reference, so nested
     * objects are shared with the source Flow. Reflection failures propagate to the caller.
     */
    public ExtendedFlow(Flow flow) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
	PropertyUtils.copyProperties(this, flow);
    }

    /**
     * Loads the properties of this flow's broker from the given configuration.
     * 
     * @param configuration adapter configuration to read the broker properties from
     * @throws AdapterConfigurationException if no properties are found for the broker
     */
    public void initBrokerProperties(Configuration configuration) throws AdapterConfigurationException {
	// getBroker() chooses which subset is read. If it is null or empty, the exception is thrown
	// and brokerProperties keeps its earlier value.
	Properties props = AdapterPropertiesUtils.retrievePropertiesSubset(configuration, getBroker());

	if (props != null && !props.isEmpty()) {
	    setBrokerProperties(props);
	    return;
	}
	throw new AdapterConfigurationException(ERROR_CONFIG_MISMATCH);
    }

    public Properties getBrokerProperties() {
	return this.brokerProperties;
    }

    /**
     * Stores the given object directly, without the non-empty check that initBrokerProperties
     * applies.
     */
    public void setBrokerProperties(Properties brokerProperties) {
	this.brokerProperties = brokerProperties;
    }

}
