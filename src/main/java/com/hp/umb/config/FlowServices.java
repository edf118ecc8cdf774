package com.hp.umb.config;

import com.hp.umb.adapter.configuration.ExtendedFlow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowServices complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowServices", propOrder = {
    "flow"
})
public class FlowServices implements Serializable
{
    // Changing this breaks deserialization of previously serialized FlowServices instances.
    private static final long serialVersionUID = 985674321L;
    
    // Every flow element is unmarshalled as an ExtendedFlow, even though the list is declared as
    // Flow. This matches ObjectFactory.createFlow.
    @XmlElement(type = ExtendedFlow.class)
	protected List<Flow> flow;
    
	@XmlAttribute(name = "__tooltip")
	public static final String TOOLTIP = "List of Mediation Flows for the ValuePack." ;

    /**
     * Gets the value of the flow property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the flow property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFlow().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Flow }
     * 
     * 
     */
    public List<Flow> getFlow() {
        // Created lazily, so an empty flowServices element still yields an empty list rather than
        // null. The live list is returned.
        if (flow == null) {
            flow = new ArrayList<Flow>();
        }
        return this.flow;
    }

}
