package com.hp.umb.config;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A key and value handed to the producer flow that an auto consumer starts.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowParameter")
public class FlowParameter implements Serializable
{
    private static final long serialVersionUID = 985674321L;
    @XmlAttribute(name = "key", required = true)
    protected String key;
    @XmlAttribute(name = "value")
    protected String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
