package com.hp.umb.config;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for autoNonUMBConsumer complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="autoNonUMBConsumer">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="consumerIdentifier" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="topicName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="messageConsumerClass" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="messageConsumerTimeout" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="messageConsumerMaxSetSize" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="monitored" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="monitoringRestartPeriod" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="serializerClass" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="readOffset" type="{}ReadOffsetValue" />
 *       &lt;attribute name="manualCommit" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "autoNonUMBConsumer")
public class AutoNonUMBConsumer
    implements Serializable
{

    /**
     * Shared serialVersionUID; changing it breaks reading instances serialized earlier. This type
     * has attributes only, so no propOrder is declared.
     */
    private final static long serialVersionUID = 985674321L;
    @XmlAttribute(name = "consumerIdentifier", required = true)
    protected String consumerIdentifier;
    /**
     * topicName is required and has no getter default. Per TOOLTIP_TOPIC_NAME it names the topic
     * messages are read from, in place of the target adapter and flow used by AutoConsumer.
     */
    @XmlAttribute(name = "topicName", required = true)
    protected String topicName;
    @XmlAttribute(name = "messageConsumerClass", required = true)
    protected String messageConsumerClass;
    /**
     * Optional attributes stay null when absent so the getters can substitute defaults. The
     * getters do not read the DEFAULT_* constants below.
     */
    @XmlAttribute(name = "messageConsumerTimeout")
    protected BigInteger messageConsumerTimeout;
    @XmlAttribute(name = "messageConsumerMaxSetSize")
    protected BigInteger messageConsumerMaxSetSize;
    @XmlAttribute(name = "monitored")
    protected Boolean monitored;
    @XmlAttribute(name = "monitoringRestartPeriod")
    protected BigInteger monitoringRestartPeriod;
    @XmlAttribute(name = "serializerClass")
    protected String serializerClass;
    @XmlAttribute(name = "readOffset")
    protected ReadOffsetValue readOffset;
    @XmlAttribute(name = "manualCommit")
    protected Boolean manualCommit;
    @XmlAttribute(name = "__tooltip")
    public final static String TOOLTIP = "Automatic Consumer definition";
    @XmlAttribute(name = "__tooltip_consumerIdentifier")
    public final static String TOOLTIP_CONSUMER_IDENTIFIER = "string identifier the consumer";
    @XmlAttribute(name = "__tooltip_topicName")
    public final static String TOOLTIP_TOPIC_NAME = "name of kafka topic to get messages from";
    @XmlAttribute(name = "__tooltip_messageConsumer")
    public final static String TOOLTIP_MESSAGE_CONSUMER = "message Consumer class. Must implement com.hp.umb.adapter.consumer.ConsumerMessageHandlerInterface or com.hp.umb.adapter.consumer.ConsumerMessageSetHandlerInterface interfaces";
    @XmlAttribute(name = "__tooltip_messageConsumerTimeout")
    public final static String TOOLTIP_MESSAGE_CONSUMER_TIMEOUT = "This applies when the message consumer is of type com.hp.umb.adapter.consumer.ConsumerMessageSetHandlerInterface. When no message is available after this specified interval, the actual message set is forwarded to the message Handler";
    @XmlAttribute(name = "__default_messageConsumerTimeout")
    public final static String DEFAULT_MESSAGE_CONSUMER_TIMEOUT = "1000";
    @XmlAttribute(name = "__tooltip_messageConsumerMaxSetSize")
    public final static String TOOLTIP_MESSAGE_CONSUMER_MAX_SET_SIZE = "This applies when the message consumer is of type com.hp.umb.adapter.consumer.ConsumerMessageSetHandlerInterface. This is the maximum message set size forwarded to the message Handler";
    @XmlAttribute(name = "__default_messageConsumerMaxSetSize")
    public final static String DEFAULT_MESSAGE_CONSUMER_MAX_SET_SIZE = "500";
    @XmlAttribute(name = "__tooltip_monitored")
    public final static String TOOLTIP_MONITORED = "true if the Flow is monitored (restart attempts on failures)";
    @XmlAttribute(name = "__default_monitored")
    public final static String DEFAULT_MONITORED = "false";
    @XmlAttribute(name = "__tooltip_monitoringRestartPeriod")
    public final static String TOOLTIP_MONITORING_RESTART_PERIOD = "number of millisecond before trying to restart attempt if this flow is monitored (default value is 30000)";
    @XmlAttribute(name = "__default_monitoringRestartPeriod")
    public final static BigInteger DEFAULT_MONITORING_RESTART_PERIOD = new BigInteger("30000");
    @XmlAttribute(name = "__tooltip_serializerClass")
    public final static String TOOLTIP_SERIALIZER_CLASS = "class name that implements the flow message serialization";
    @XmlAttribute(name = "__default_serializerClass")
    public final static String DEFAULT_SERIALIZER_CLASS = "com.hp.umb.adapter.internal.utilities.JavaClassSerializer";
    @XmlAttribute(name = "__tooltip_readOffset")
    public final static String TOOLTIP_READ_OFFSET = "overrides value of consumer.auto.offset.reset set in adapter.properties";
    @XmlAttribute(name = "__tooltip_manualCommit")
    public final static String TOOLTIP_MANUAL_COMMIT = "true to disable automatic commit";
    @XmlAttribute(name = "__default_manualCommit")
    public final static String DEFAULT_MANUAL_COMMIT = "false";

    /**
     * Gets the value of the consumerIdentifier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConsumerIdentifier() {
        return consumerIdentifier;
    }

    /**
     * Sets the value of the consumerIdentifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConsumerIdentifier(String value) {
        this.consumerIdentifier = value;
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
     * Gets the value of the messageConsumerClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessageConsumerClass() {
        return messageConsumerClass;
    }

    /**
     * Sets the value of the messageConsumerClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessageConsumerClass(String value) {
        this.messageConsumerClass = value;
    }

    /**
     * Gets the value of the messageConsumerTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMessageConsumerTimeout() {
        // When unset this returns 1000, as a new BigInteger on each call, so compare with equals.
        if (messageConsumerTimeout == null) {
            return new BigInteger("1000");
        } else {
            return messageConsumerTimeout;
        }
    }

    /**
     * Sets the value of the messageConsumerTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMessageConsumerTimeout(BigInteger value) {
        this.messageConsumerTimeout = value;
    }

    /**
     * Gets the value of the messageConsumerMaxSetSize property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMessageConsumerMaxSetSize() {
        // When unset this returns 500, as a new instance on each call.
        if (messageConsumerMaxSetSize == null) {
            return new BigInteger("500");
        } else {
            return messageConsumerMaxSetSize;
        }
    }

    /**
     * Sets the value of the messageConsumerMaxSetSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMessageConsumerMaxSetSize(BigInteger value) {
        this.messageConsumerMaxSetSize = value;
    }

    /**
     * Gets the value of the monitored property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isMonitored() {
        // When unset this reports DEFAULT_MONITORED, false. Monitoring is on only when the field
        // holds an explicit true, from XML or from setMonitored.
        if (monitored == null) {
            return false;
        } else {
            return monitored;
        }
    }

    /**
     * Sets the value of the monitored property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMonitored(Boolean value) {
        this.monitored = value;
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
        // When unset this returns 30000, which the tooltip gives in milliseconds.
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
     * Gets the value of the serializerClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSerializerClass() {
        // When unset this returns the JavaClassSerializer class name as a string only.
        if (serializerClass == null) {
            return "com.hp.umb.adapter.internal.utilities.JavaClassSerializer";
        } else {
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
     * Gets the value of the readOffset property.
     * 
     * @return
     *     possible object is
     *     {@link ReadOffsetValue }
     *     
     */
    public ReadOffsetValue getReadOffset() {
        // When unset this falls back to LATEST, whereas AutoConsumer falls back to EARLIEST.
        if (readOffset == null) {
            return ReadOffsetValue.LATEST;
        } else {
            return readOffset;
        }
    }

    /**
     * Sets the value of the readOffset property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReadOffsetValue }
     *     
     */
    public void setReadOffset(ReadOffsetValue value) {
        this.readOffset = value;
    }

    /**
     * Gets the value of the manualCommit property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isManualCommit() {
        // When unset this returns false, leaving automatic commit on.
        if (manualCommit == null) {
            return false;
        } else {
            return manualCommit;
        }
    }

    /**
     * Sets the value of the manualCommit property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setManualCommit(Boolean value) {
        this.manualCommit = value;
    }

}
