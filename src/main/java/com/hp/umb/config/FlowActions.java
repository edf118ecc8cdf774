package com.hp.umb.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowActions complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowActions", propOrder = {
    "action"
})
public class FlowActions implements Serializable
{
    // Changing this breaks deserialization of previously serialized FlowActions instances.
    private static final long serialVersionUID = 985674321L;
    
	// Null until getAction is first called, or until an action element is unmarshalled.
	protected List<FlowAction> action;
    
	@XmlAttribute(name = "__tooltip")
	public static final String TOOLTIP = "List of Actions supported by this Flow" ;

    /**
     * Gets the value of the action property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the action property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAction().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FlowAction }
     * 
     * 
     */
    public List<FlowAction> getAction() {
        // Created lazily, so callers never see null. The live list is returned, and any changes go
        // straight into this object.
        if (action == null) {
            action = new ArrayList<FlowAction>();
        }
        return this.action;
    }

}
