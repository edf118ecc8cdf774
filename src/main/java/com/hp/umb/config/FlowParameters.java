package com.hp.umb.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowParameters complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowParameters", propOrder = {
    "flowParameter"
})
public class FlowParameters implements Serializable
{
    // Changing this breaks deserialization of previously serialized FlowParameters instances.
    private static final long serialVersionUID = 985674321L;
    
	// Null until getFlowParameter is first called, or until a flowParameter element is
	// unmarshalled.
	protected List<FlowParameter> flowParameter;
    
	@XmlAttribute(name = "__tooltip")
	public static final String TOOLTIP = "List of flow parameters" ;

    /**
     * Gets the value of the flowParameter property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the flowParameter property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFlowParameter().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FlowParameter }
     * 
     * 
     */
    public List<FlowParameter> getFlowParameter() {
        // Created lazily, so callers never see null. The live list is returned, and additions or
        // removals change this object directly.
        if (flowParameter == null) {
            flowParameter = new ArrayList<FlowParameter>();
        }
        return this.flowParameter;
    }

}
