package com.hp.umb.config;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * UMB Adapter Parameters Root element
 * 
 * <p>Java class for anonymous complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="{}flowServices" minOccurs="0"/>
 *         &lt;element ref="{}actionServices" minOccurs="0"/>
 *         &lt;element ref="{}autoConsumers" minOccurs="0"/>
 *       &lt;/all>
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" default="" />
 *       &lt;attribute name="actionGroup" type="{http://www.w3.org/2001/XMLSchema}string" default="" />
 *       &lt;attribute name="flowGroup" type="{http://www.w3.org/2001/XMLSchema}string" default="" />
 *       &lt;attribute name="consumerGroup" type="{http://www.w3.org/2001/XMLSchema}string" default="" />
 *       &lt;attribute name="producerGroup" type="{http://www.w3.org/2001/XMLSchema}string" default="" />
 *       &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "adapter")
public class Adapter
    implements Serializable
{

    // Shared serialVersionUID; changing it breaks reading instances serialized earlier.
    private final static long serialVersionUID = 985674321L;
    // The three child sections are optional inside an xs:all, so their getters may return null.
    // The empty propOrder leaves them in any order.
    protected FlowServices flowServices;
    protected ActionServices actionServices;
    protected AutoConsumers autoConsumers;
    // The schema gives these five string attributes a default of "". The getters apply that
    // default on read and do not store it, so the fields themselves stay null.
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "actionGroup")
    protected String actionGroup;
    @XmlAttribute(name = "flowGroup")
    protected String flowGroup;
    @XmlAttribute(name = "consumerGroup")
    protected String consumerGroup;
    @XmlAttribute(name = "producerGroup")
    protected String producerGroup;
    // version is required and has no default. getVersion returns null on an instance built in code
    // until it is set.
    @XmlAttribute(name = "version", required = true)
    protected String version;
    @XmlAttribute(name = "__tooltip")
    public final static String TOOLTIP = "Configuration of an Adapter";

    /**
     * Gets the value of the flowServices property.
     * 
     * @return
     *     possible object is
     *     {@link FlowServices }
     *     
     */
    public FlowServices getFlowServices() {
        return flowServices;
    }

    /**
     * Sets the value of the flowServices property.
     * 
     * @param value
     *     allowed object is
     *     {@link FlowServices }
     *     
     */
    public void setFlowServices(FlowServices value) {
        this.flowServices = value;
    }

    /**
     * Gets the value of the actionServices property.
     * 
     * @return
     *     possible object is
     *     {@link ActionServices }
     *     
     */
    public ActionServices getActionServices() {
        return actionServices;
    }

    /**
     * Sets the value of the actionServices property.
     * 
     * @param value
     *     allowed object is
     *     {@link ActionServices }
     *     
     */
    public void setActionServices(ActionServices value) {
        this.actionServices = value;
    }

    /**
     * Gets the value of the autoConsumers property.
     * 
     * @return
     *     possible object is
     *     {@link AutoConsumers }
     *     
     */
    public AutoConsumers getAutoConsumers() {
        return autoConsumers;
    }

    /**
     * Sets the value of the autoConsumers property.
     * 
     * @param value
     *     allowed object is
     *     {@link AutoConsumers }
     *     
     */
    public void setAutoConsumers(AutoConsumers value) {
        this.autoConsumers = value;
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
        // Null becomes "", so callers never receive null. For example, an adapter element with no
        // name attribute gives getName() equal to "".
        if (name == null) {
            return "";
        } else {
            return name;
        }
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
        // A null stored here is still reported as "" by getName, and the attribute is left out
        // when marshalled.
        this.name = value;
    }

    /**
     * Gets the value of the actionGroup property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getActionGroup() {
        // Same null-to-"" rule as getName.
        if (actionGroup == null) {
            return "";
        } else {
            return actionGroup;
        }
    }

    /**
     * Sets the value of the actionGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setActionGroup(String value) {
        this.actionGroup = value;
    }

    /**
     * Gets the value of the flowGroup property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFlowGroup() {
        // Same null-to-"" rule as getName.
        if (flowGroup == null) {
            return "";
        } else {
            return flowGroup;
        }
    }

    /**
     * Sets the value of the flowGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFlowGroup(String value) {
        this.flowGroup = value;
    }

    /**
     * Gets the value of the consumerGroup property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConsumerGroup() {
        // Same null-to-"" rule as getName.
        if (consumerGroup == null) {
            return "";
        } else {
            return consumerGroup;
        }
    }

    /**
     * Sets the value of the consumerGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConsumerGroup(String value) {
        this.consumerGroup = value;
    }

    /**
     * Gets the value of the producerGroup property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProducerGroup() {
        // Same null-to-"" rule as getName.
        if (producerGroup == null) {
            return "";
        } else {
            return producerGroup;
        }
    }

    /**
     * Sets the value of the producerGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProducerGroup(String value) {
        this.producerGroup = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
