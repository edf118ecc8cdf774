/*
 * Registers and removes management beans on the JVM's platform MBean server under object names
 * given by the caller. Neither method throws for JMX errors: they are logged and swallowed, so
 * callers get no signal that a call failed.
 */
package com.hp.umb.adapter.internal.utilities;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * 
 * Utility class for UMB JMX operations
 * 
 */
public final class JMXUtils {

    public static final String ADAPTER = "com.hp.umb.adapter"; // $NON-NLS-1$

    /**
     * Derived from ADAPTER, giving "com.hp.umb.adapter.producer"; FLOWCONSUMER likewise ends in
     * ".consumer".
     */
    public static final String FLOWPRODUCER = ADAPTER + ".producer"; // $NON-NLS-1$

    public static final String FLOWCONSUMER = ADAPTER + ".consumer"; // $NON-NLS-1$

    private static final Logger log = Logger.getLogger(JMXUtils.class);

    private JMXUtils() {
    }

    public static void register(final String jmxObject, Object mbean) {
       
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // Unique identification of MBeans
        ObjectName name = null;
        try {
            // The string must have the domain:key=value form, e.g. "com.hp.umb.adapter:type=x"; a
            // bare "com.hp.umb.adapter" has no colon and is rejected here.
            name = new ObjectName(jmxObject);
            // A name already in use fails with InstanceAlreadyExistsException, which is only
            // logged, so the earlier bean stays registered.
            mbs.registerMBean(mbean, name);
        } catch (MalformedObjectNameException | InstanceAlreadyExistsException | MBeanRegistrationException | NotCompliantMBeanException e) {
            log.error(e);
        }
 
    }

    public static void unRegister(final String jmxObject) {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // Unique identification of MBeans
        ObjectName name = null;
        try {
            name = new ObjectName(jmxObject);
            // Removing a name that was never registered, or was already removed, is expected and
            // logged only at debug level.
            mbs.unregisterMBean(name);
        } catch (MalformedObjectNameException | MBeanRegistrationException e) {
            log.error(e);
        } catch (InstanceNotFoundException e) {
            if(log.isDebugEnabled()){
                log.debug("No need to unregister not found mbean: " + name); //$NON-NLS-1$
            }
        }
    }

}
