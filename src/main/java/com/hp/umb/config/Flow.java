package com.hp.umb.config;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flow complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flow", propOrder = {

})
public class Flow implements Serializable
{
    // Changing this value makes instances serialized under the old value fail to deserialize. The
    // same value is used in every class of this package.
    private static final long serialVersionUID = 985674321L;
    
	// With field access and an empty propOrder, parameters and actions map to child elements that
	// may appear in any order. Each stays null when its element is absent.
	protected Parameters parameters;
    protected FlowActions actions;
    
    // required only marks the generated schema. Without schema validation on the unmarshaller, a
    // missing name, type or collectorClass leaves the field null.
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "type", required = true)
    protected FlowType type;
    // The optional flags and numbers use wrapper types so an absent attribute (null) can be told
    // apart from an explicit value. The getters below then substitute a default.
    @XmlAttribute(name = "lastEventReceivedFirstDuringResynchronization")
    protected Boolean lastEventReceivedFirstDuringResynchronization;
    @XmlAttribute(name = "collectorClass", required = true)
    protected String collectorClass;
    // Milliseconds according to its tooltip. BigInteger has no upper bound, so converting it to
    // int or long can overflow on a large value.
    @XmlAttribute(name = "monitoringRestartPeriod")
    protected BigInteger monitoringRestartPeriod;
    @XmlAttribute(name = "autoStarted")
    protected Boolean autoStarted;
    @XmlAttribute(name = "serializerClass")
    protected String serializerClass;
    @XmlAttribute(name = "broker")
    protected String broker;
    @XmlAttribute(name = "topicName")
    protected String topicName;
    @XmlAttribute(name = "numberOfPartitions")
    protected BigInteger numberOfPartitions;
    @XmlAttribute(name = "replicationFactor")
    protected BigInteger replicationFactor;
    @XmlAttribute(name = "logCleanupPolicy")
    protected CleanupPolicy logCleanupPolicy;
    @XmlAttribute(name = "retentionMinutes")
    protected BigInteger retentionMinutes;
    
    
	// These tooltip and default constants are static final, so no input document can change them.
	// The __ prefix keeps their attribute names apart from the real flow attributes.
	@XmlAttribute(name = "__tooltip")
	public static final String TOOLTIP = "Mediation Flow definition." ;

	@XmlAttribute(name = "__tooltip_name")
	public static final String TOOLTIP_NAME = "Name of the Mediation Flow" ;
	
	@XmlAttribute(name = "__tooltip_lastEventReceivedFirstDuringResynchronization")
	public static final String TOOLTIP_LAST_EVENT_RECEIVED_FIRST_DURING_RESYNCHRONIZATION = "true if the Flow is sending the Events in INVERTED order (most recent Event first)" ;

	// This must agree with the null fallback in isLastEventReceivedFirstDuringResynchronization.
	// Nothing in the code ties the two together.
	@XmlAttribute(name = "__default_lastEventReceivedFirstDuringResynchronization")
	public static final String DEFAULT_LAST_EVENT_RECEIVED_FIRST_DURING_RESYNCHRONIZATION = "false" ;

	@XmlAttribute(name = "__tooltip_collectorClass")
	public static final String TOOLTIP_COLLECTOR_CLASS = "class name that implement the flow collector interface com.hp.umb.adapter.collector.CollectorInterface" ;
	

	@XmlAttribute(name = "__tooltip_serializerClass")
	public static final String TOOLTIP_SERIALIZER_CLASS = "class name that implements the flow message serialization" ;

	@XmlAttribute(name = "__default_serializerClass")
	public static final String DEFAULT_SERIALIZER_CLASS = "com.hp.umb.adapter.internal.utilities.JavaClassSerializer";

	@XmlAttribute(name = "__tooltip_broker")
	public static final String TOOLTIP_BROKER = "name of the kafka server where address the flow" ;

	@XmlAttribute(name = "__tooltip_topicName")
	public static final String TOOLTIP_TOPIC_NAME = "Specify explicitly the name of the topic to target" ;

	@XmlAttribute(name = "__tooltip_numberOfPartitions")
	public static final String TOOLTIP_NUMBER_OF_PARTITIONS = "Specify the number of partition for the target topic" ;

	@XmlAttribute(name = "__tooltip_replicationFactor")
	public static final String TOOLTIP_REPLICATION_FACTOR = "Specify the number of replica for the target topic" ;

	@XmlAttribute(name = "__tooltip_logCleanupPolicy")
	public static final String TOOLTIP_LOG_CLEANUP_POLICY = "Specify the cleanup policy for the topic" ;

	// The 30000 stated in this text is repeated in DEFAULT_MONITORING_RESTART_PERIOD and in
	// getMonitoringRestartPeriod. All three must change together.
	@XmlAttribute(name = "__tooltip_monitoringRestartPeriod")
	public static final String TOOLTIP_MONITORING_RESTART_PERIOD = "(STATIC flows only) number of millisecond before trying to restart attempt if this flow is monitored (default value is 30000)" ;

	@XmlAttribute(name = "__default_monitoringRestartPeriod")
	public static final BigInteger DEFAULT_MONITORING_RESTART_PERIOD = new BigInteger( "30000" ) ;

	@XmlAttribute(name = "__tooltip_autoStarted")
	public static final String TOOLTIP_AUTO_STARTED = "(STATIC flows only) Static flows are automatically started at Adapter's startup. set to 'false' to prevent automatic start " ;

	// This must agree with the null fallback in isAutoStarted, which is written out separately.
	@XmlAttribute(name = "__default_autoStarted")
	public static final String DEFAULT_AUTO_STARTED = "true" ;
	
	@XmlAttribute(name = "__tooltip_retentionMinutes")
	public static final String TOOLTIP_RETENTION_MINUTES = "Specify the retention time in minutes for the specific topic" ;
    
    /**
     * Gets the value of the parameters property.
     * 
     * @return
     *     possible object is
     *     {@link Parameters }
     *     
     */
    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     * 
     * @param value
     *     allowed object is
     *     {@link Parameters }
     *     
     */
    public void setParameters(Parameters value) {
        this.parameters = value;
    }

    /**
     * Gets the value of the actions property.
     * 
     * @return
     *     possible object is
     *     {@link FlowActions }
     *     
     */
    public FlowActions getActions() {
        return actions;
    }

    /**
     * Sets the value of the actions property.
     * 
     * @param value
     *     allowed object is
     *     {@link FlowActions }
     *     
     */
    public void setActions(FlowActions value) {
        this.actions = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link FlowType }
     *     
     */
    public FlowType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link FlowType }
     *     
     */
    public void setType(FlowType value) {
        this.type = value;
    }

    /**
     * Gets the value of the lastEventReceivedFirstDuringResynchronization property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isLastEventReceivedFirstDuringResynchronization() {
        // An absent attribute reads as false. The field itself stays null, so marshalling this
        // object still omits the attribute.
        if (lastEventReceivedFirstDuringResynchronization == null) {
            return false;
        } else {
            return lastEventReceivedFirstDuringResynchronization;
        }
    }

    /**
     * Sets the value of the lastEventReceivedFirstDuringResynchronization property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setLastEventReceivedFirstDuringResynchronization(Boolean value) {
        this.lastEventReceivedFirstDuringResynchronization = value;
    }

    /**
     * Gets the value of the collectorClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCollectorClass() {
        return collectorClass;
    }

    /**
     * Sets the value of the collectorClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCollectorClass(String value) {
        this.collectorClass = value;
    }

    /**
     * Gets the value of the monitoringRestartPeriod property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMonitoringRestartPeriod() {
        // This builds its own 30000 rather than returning DEFAULT_MONITORING_RESTART_PERIOD. The
        // default is not stored, so the attribute stays absent on marshalling.
        if (monitoringRestartPeriod == null) {
            return new BigInteger("30000");
        } else {
            return monitoringRestartPeriod;
        }
    }

    /**
     * Sets the value of the monitoringRestartPeriod property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMonitoringRestartPeriod(BigInteger value) {
        this.monitoringRestartPeriod = value;
    }

    /**
     * Gets the value of the autoStarted property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isAutoStarted() {
        // An absent attribute means the flow starts automatically. Only an explicit false prevents
        // it.
        if (autoStarted == null) {
            return true;
        } else {
            return autoStarted;
        }
    }

    /**
     * Sets the value of the autoStarted property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAutoStarted(Boolean value) {
        this.autoStarted = value;
    }

    /**
     * Gets the value of the serializerClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSerializerClass() {
        // Falls back to DEFAULT_SERIALIZER_CLASS without storing it, so the field keeps telling
        // "not configured" apart from "set to the default".
        if (serializerClass == null)
        {
        	return DEFAULT_SERIALIZER_CLASS;
        }
        else
        {
        	return serializerClass;
        }
    }

    /**
     * Sets the value of the serializerClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSerializerClass(String value) {
        this.serializerClass = value;
    }

    /**
     * Gets the value of the broker property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBroker() {
        return broker;
    }

    /**
     * Sets the value of the broker property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBroker(String value) {
        this.broker = value;
    }

    /**
     * Gets the value of the topicName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTopicName() {
        return topicName;
    }

    /**
     * Sets the value of the topicName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTopicName(String value) {
        this.topicName = value;
    }

    /**
     * Gets the value of the numberOfPartitions property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getNumberOfPartitions() {
        // An absent attribute gives one partition. Unlike some other defaults, this one has no
        // DEFAULT_ constant.
        if (numberOfPartitions == null) {
            return new BigInteger("1");
        } else {
            return numberOfPartitions;
        }
    }

    /**
     * Sets the value of the numberOfPartitions property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setNumberOfPartitions(BigInteger value) {
        this.numberOfPartitions = value;
    }

    /**
     * Gets the value of the replicationFactor property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getReplicationFactor() {
        // An absent attribute gives a replication factor of 1. It has no DEFAULT_ constant either.
        if (replicationFactor == null) {
            return new BigInteger("1");
        } else {
            return replicationFactor;
        }
    }

    /**
     * Sets the value of the replicationFactor property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setReplicationFactor(BigInteger value) {
        this.replicationFactor = value;
    }

    /**
     * Gets the value of the logCleanupPolicy property.
     * 
     * @return
     *     possible object is
     *     {@link CleanupPolicy }
     *     
     */
    public CleanupPolicy getLogCleanupPolicy() {
        // There is no fallback here, so callers get null when the attribute is absent.
        return logCleanupPolicy;
    }

    /**
     * Sets the value of the logCleanupPolicy property.
     * 
     * @param value
     *     allowed object is
     *     {@link CleanupPolicy }
     *     
     */
    public void setLogCleanupPolicy(CleanupPolicy value) {
        this.logCleanupPolicy = value;
    }

    /**
     * Gets the value of the retentionMinutes property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getRetentionMinutes() {
        // An absent attribute gives 60 minutes. This default appears only here, not in a constant
        // or in the tooltip.
        if (retentionMinutes == null) {
            return new BigInteger("60");
        } else {
            return retentionMinutes;
        }
    }

    /**
     * Sets the value of the retentionMinutes property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setRetentionMinutes(BigInteger value) {
        this.retentionMinutes = value;
    }

}
