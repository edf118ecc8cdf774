package com.hp.umb.config;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for parameter complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="parameter">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="key" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="defaultValue" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="mandatory" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="occurs" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="overridable" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="listValues" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parameter")
public class Parameter
    implements Serializable
{
    /**
     * Changing this breaks deserialization of previously serialized Parameter instances.
     */
    private static final long serialVersionUID = 985674321L;
	
    /**
     * required only marks the generated schema. Without validation, a parameter with no key
     * attribute unmarshals with key null.
     */
    @XmlAttribute(name = "key", required = true)
    protected String key;
    @XmlAttribute(name = "defaultValue")
    protected String defaultValue;
    /**
     * The Boolean wrappers keep "absent" (null) apart from an explicit false. isMandatory and
     * isOverridable map null to their own defaults.
     */
    @XmlAttribute(name = "mandatory")
    protected Boolean mandatory;
    /**
     * This is free text. The tooltip names 'once' and 'many', but nothing here rejects any other
     * value.
     */
    @XmlAttribute(name = "occurs")
    protected String occurs;
    @XmlAttribute(name = "overridable")
    protected Boolean overridable;
    /**
     * This is kept as the raw comma-separated string. It is neither split nor checked in this
     * class.
     */
    @XmlAttribute(name = "listValues")
    protected String listValues;
   
	/**
	 * These are static final constants, so unmarshalling cannot change them. The __ prefix keeps
	 * them apart from the real parameter attributes.
	 */
	@XmlAttribute(name = "__tooltip")
	public static final String TOOLTIP = "Action parameter used to define a dynamic parameter of an action." ;
	
	@XmlAttribute(name = "__tooltip_key")
	public static final String TOOLTIP_KEY = "Key (name) of the action's parameter" ;
	
	@XmlAttribute(name = "__tooltip_defaultValue")
	public static final String TOOLTIP_DEFAULT_VALUE = "default Value when this parameter is not specified by the caller" ;
       
	@XmlAttribute(name = "__tooltip_occurs")
	public static final String TOOLTIP_OCCURS = "number of allowed occurrence. can be 'once' or 'many'" ;
	
	@XmlAttribute(name = "__tooltip_overridable")
	public static final String TOOLTIP_OVERRIDABLE = "if false, the default value can't be overrided" ;
	
	@XmlAttribute(name = "__tooltip_mandatory")
	public static final String TOOLTIP_MANDATORY = "if true, this parameter must be specified" ;

	@XmlAttribute(name = "__tooltip_listValues")
	public static final String TOOLTIP_LIST_VALUES = "comma-separated list of authorized values for that parameter" ;


	/**
     * Gets the value of the key property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value of the key property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Gets the value of the defaultValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultValue() {
        // There is no fallback, so this is null when the attribute is absent.
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Gets the value of the mandatory property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isMandatory() {
        // An absent attribute means the parameter is optional.
        if (mandatory == null) {
            return false;
        } else {
            return mandatory;
        }
    }

    /**
     * Sets the value of the mandatory property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMandatory(Boolean value) {
        this.mandatory = value;
    }

    /**
     * Gets the value of the occurs property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOccurs() {
        // An absent attribute reads as "once". Any other string, including one outside 'once' and
        // 'many', is returned as given.
        if (occurs == null) {
            return "once";
        } else {
            return occurs;
        }
    }

    /**
     * Sets the value of the occurs property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOccurs(String value) {
        this.occurs = value;
    }

    /**
     * Gets the value of the overridable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isOverridable() {
        // An absent attribute means the default value may be overridden. Only an explicit false
        // locks it.
        if (overridable == null) {
            return true;
        } else {
            return overridable;
        }
    }

    /**
     * Sets the value of the overridable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setOverridable(Boolean value) {
        this.overridable = value;
    }

    /**
     * Gets the value of the listValues property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getListValues() {
        // Returns null when the attribute is absent, which callers must handle.
        return listValues;
    }

    /**
     * Sets the value of the listValues property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setListValues(String value) {
        this.listValues = value;
    }

}
