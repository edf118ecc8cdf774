package com.hp.umb.config;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for cleanupPolicy.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="cleanupPolicy">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="delete"/>
 *     &lt;enumeration value="compact"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "cleanupPolicy")
@XmlEnum
public enum CleanupPolicy {

    @XmlEnumValue("delete")
    DELETE("delete"),
    @XmlEnumValue("compact")
    COMPACT("compact");
    /**
     * This holds the XML spelling, which differs from name(): DELETE maps to "delete".
     */
    private final String value;

    CleanupPolicy(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive. "Delete" throws IllegalArgumentException, and so does
     * null, with a null message.
     */
    public static CleanupPolicy fromValue(String v) {
        for (CleanupPolicy c: CleanupPolicy.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
