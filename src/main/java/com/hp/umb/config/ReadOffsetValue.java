package com.hp.umb.config;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for readOffsetValue.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="readOffsetValue">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="earliest"/>
 *     &lt;enumeration value="latest"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "readOffsetValue")
@XmlEnum
public enum ReadOffsetValue {

    @XmlEnumValue("earliest")
    EARLIEST("earliest"),
    @XmlEnumValue("latest")
    LATEST("latest");
    private final String value;

    ReadOffsetValue(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ReadOffsetValue fromValue(String v) {
        // Matching is exact and case-sensitive: "Latest" does not match. A null or unknown value
        // ends in IllegalArgumentException.
        for (ReadOffsetValue c: ReadOffsetValue.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
