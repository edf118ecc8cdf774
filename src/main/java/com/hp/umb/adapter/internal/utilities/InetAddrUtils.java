package com.hp.umb.adapter.internal.utilities;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * 
 * Utility class for network address check
 * 
 */
public class InetAddrUtils {

    private static final Logger LOG = Logger.getLogger(InetAddrUtils.class);

    /**
     * This method is for checking whether an ip is the address of the current local machine.
     * 
     * @param address
     *            String
     * @return boolean
     */
    public static boolean isLocalHostAddress(String address) {
        try {
            Enumeration<NetworkInterface> ni = NetworkInterface.getNetworkInterfaces();

            while (ni.hasMoreElements()) {
                Enumeration<InetAddress> ia = ni.nextElement().getInetAddresses();
                while (ia.hasMoreElements()) {

                    if (ia.nextElement().getHostAddress().equalsIgnoreCase(address)) {
                        return true;
                    }

                }
            }

            return false;

        } catch (SocketException ex) {
            LOG.warn("Cannot check local addresses", ex);
            return false;
        }

    }

}
