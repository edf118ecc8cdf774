package com.hp.umb.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for autoConsumers complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="autoConsumers">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}autoConsumer"/>
 *         &lt;element ref="{}autoNonUMBConsumer"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "autoConsumers", propOrder = {
    "autoConsumerOrAutoNonUMBConsumer"
})
public class AutoConsumers
    implements Serializable
{

    // Shared serialVersionUID; changing it breaks reading instances serialized earlier.
    private final static long serialVersionUID = 985674321L;
    // Each entry is an AutoConsumer or an AutoNonUMBConsumer, chosen by element name. The list
    // keeps document order, so the two kinds may interleave. Callers must test each entry with
    // instanceof before casting.
    @XmlElements({
        @XmlElement(name = "autoConsumer", type = AutoConsumer.class),
        @XmlElement(name = "autoNonUMBConsumer", type = AutoNonUMBConsumer.class)
    })
    protected List<Serializable> autoConsumerOrAutoNonUMBConsumer;
    @XmlAttribute(name = "__tooltip")
    public final static String TOOLTIP = "List of Consumer Flows to start automatically at Adapter startup";

    /**
     * Gets the value of the autoConsumerOrAutoNonUMBConsumer property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the autoConsumerOrAutoNonUMBConsumer property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAutoConsumerOrAutoNonUMBConsumer().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AutoConsumer }
     * {@link AutoNonUMBConsumer }
     * 
     * 
     */
    public List<Serializable> getAutoConsumerOrAutoNonUMBConsumer() {
        // Lazy creation means this never returns null. An absent autoConsumers content comes back
        // as an empty list.
        if (autoConsumerOrAutoNonUMBConsumer == null) {
            autoConsumerOrAutoNonUMBConsumer = new ArrayList<Serializable>();
        }
        return this.autoConsumerOrAutoNonUMBConsumer;
    }

}
