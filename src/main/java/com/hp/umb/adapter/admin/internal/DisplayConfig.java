/*
 * Loads the adapter XML configuration and prints its header after a prefix taken from the first
 * argument, or "ADMIN" when none is given. If the configuration file fails, an error is printed
 * instead.
 */
package com.hp.umb.adapter.admin.internal;

import com.hp.uca.common.properties.exception.ConfigurationFileException;
import com.hp.umb.adapter.internal.configuration.AdapterXmlConfiguration;

public class DisplayConfig {

    public static void main(String args[]) {
        String prefix = args.length >= 1 ? args[0] : "ADMIN";
        try {
            AdapterXmlConfiguration adapterXMLConfiguration = new AdapterXmlConfiguration();
            System.out.println(prefix + " (" + adapterXMLConfiguration.getConfiguration().toStringHeader() + ")");
        } catch (ConfigurationFileException e) {
            System.err.println(prefix + "Cannot initialize AdapterXmlConfiguration : " + e.getMessage());
        }
    }

}
