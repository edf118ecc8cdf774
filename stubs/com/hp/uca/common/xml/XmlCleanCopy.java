/*
 * Stand-in for the UCA library (com.hp.uca), which no package registry serves: only the members
 * that this project calls, written from those callers.
 */
package com.hp.uca.common.xml;

import com.hp.uca.common.properties.exception.ConfigurationFileException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes marshalled XML without the "__tooltip*" and "__default*" attributes that JAXB writes from
 * the constant fields of the configuration classes.
 */
public final class XmlCleanCopy {
    private XmlCleanCopy() {
    }

    public static void copy(String xml, OutputStream out) throws ConfigurationFileException {
        try {
            out.write(xml.replaceAll("\\s+__(tooltip|default)\\w*=\"[^\"]*\"", "").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ConfigurationFileException(e);
        }
    }
}
