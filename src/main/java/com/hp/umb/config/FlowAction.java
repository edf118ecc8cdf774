package com.hp.umb.config;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowAction complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowAction", propOrder = {

})
public class FlowAction implements Serializable
{
    // Changing this breaks deserialization of previously serialized FlowAction instances.
    private static final long serialVersionUID = 985674321L;
    
	// This maps to an optional child element and stays null when it is absent.
	protected Parameters parameters;
    // required only affects the generated schema. Without validation, name can still be null after
    // unmarshalling.
    @XmlAttribute(name = "name", required = true)
    protected String name;
    
	@XmlAttribute(name = "__tooltip")
	public static final String TOOLTIP = "Action definition" ;

	@XmlAttribute(name = "__tooltip_name")
	public static final String TOOLTIP_NAME = "action's name" ;
    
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

}
