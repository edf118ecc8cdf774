package com.hp.umb.config;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for action complex type.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType name="action">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="actionClass" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="inherits" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "action", propOrder = {

})
public class Action
    implements Serializable
{

    // Every class in this package uses this same serialVersionUID. Changing it makes instances
    // serialized earlier unreadable.
    private final static long serialVersionUID = 985674321L;
    // This field has no annotation, so field access maps it to a child element named "parameters".
    // It is null when that element is absent.
    protected Parameters parameters;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "actionClass", required = true)
    protected String actionClass;
    @XmlAttribute(name = "inherits")
    protected String inherits;
    // The tooltip constants are static and final. They belong to the class, are the same for every
    // instance, and hold no per-action state.
    @XmlAttribute(name = "__tooltip")
    public final static String TOOLTIP = "Action definition";
    @XmlAttribute(name = "__tooltip_name")
    public final static String TOOLTIP_NAME = "action's name";
    @XmlAttribute(name = "__tooltip_actionClass")
    public final static String TOOLTIP_ACTION_CLASS = "class name that implement the action interface com.hp.umb.adapter.ActionInterface";
    @XmlAttribute(name = "__tooltip_inherits")
    public final static String TOOLTIP_INHERITS = "Allows inheritance of parameters of action specified";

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
        // The schema requires name, but the getter supplies no default. It returns null on an
        // instance built in code until setName is called.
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
     * Gets the value of the actionClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getActionClass() {
        // actionClass is required as well and has no getter default. Per TOOLTIP_ACTION_CLASS it
        // holds a class name, stored here as a plain string with no class loaded.
        return actionClass;
    }

    /**
     * Sets the value of the actionClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setActionClass(String value) {
        this.actionClass = value;
    }

    /**
     * Gets the value of the inherits property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInherits() {
        // inherits is optional, so this may return null.
        return inherits;
    }

    /**
     * Sets the value of the inherits property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInherits(String value) {
        this.inherits = value;
    }

}
