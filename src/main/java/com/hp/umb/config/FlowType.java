package com.hp.umb.config;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="flowType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Static"/>
 *     &lt;enumeration value="Dynamic"/>
 *     &lt;enumeration value="Nonumb"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "flowType")
@XmlEnum
public enum FlowType {

    @XmlEnumValue("Static")
    STATIC("Static"),
    @XmlEnumValue("Dynamic")
    DYNAMIC("Dynamic"),
    @XmlEnumValue("Nonumb")
    NONUMB("Nonumb");
    private final String value;

    FlowType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static FlowType fromValue(String v) {
        for (FlowType c: FlowType.values()) {
            // Matching is exact and case-sensitive: "static" does not match "Static". A null or
            // unknown value falls through to the exception.
            if (c.value.equals(v)) {
                return c;
            }
        }
        // The message is the rejected value itself, which is "null" when v is null.
        throw new IllegalArgumentException(v);
    }

}
