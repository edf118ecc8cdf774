/*
 * Command-line listing of the cluster. It starts its own member from the same configuration file
 * as ClusterController and prints the group name and the TCP/IP member list. It then prints the
 * address and attributes of every other member, or only of those whose AdapterName equals the
 * first argument. The member is shut down in the finally block whatever happens.
 */
package com.hp.umb.adapter.admin.internal;

import com.hazelcast.config.ClasspathXmlConfig;
import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;

import java.util.Map;
import java.util.Set;

/**
 *
 * DisplayCluster lists (for the given AdapterName) all adapter Members and their attributes.
 *
 */
public class DisplayCluster {

    public static void main(String args[]) {
        String prefix = "ADMIN";
        Config cfg = new ClasspathXmlConfig(ClusterController.HAZELCAST_CONFIGURATION_FILENAME);
        cfg.setInstanceName("UMB_CONTROLLER");
        HazelcastInstance hz = Hazelcast.newHazelcastInstance(cfg);
        try {
            if (hz.getCluster() == null) {
                System.err.println(prefix + "No cluster !?");
                return;
            }
            displayClusterConfig(prefix, hz);
            // With no argument the filter is null, and every member except this one is listed.
            displayMembers(prefix, hz.getCluster().getMembers(), args.length >= 1 ? args[0] : null);
        } finally {
            hz.shutdown();
        }
    }

    protected static void displayMembers(String prefix, Set<Member> members, String adapterName) {
        int i = 0;
        StringBuffer outputString = new StringBuffer();
        for (Member m : members) {
            // The local member is this tool's own instance and is always left out. The numbering
            // counts only the members shown.
            if (!m.localMember() && (adapterName == null || adapterName.equals(m.getAttributes().get("AdapterName")))) {
                i++;
                outputString.append(prefix + i + ". Member Uuid:" + m.getUuid() + " at " + m.getSocketAddress().toString() + "\n");
                Map<String, Object> attrs = m.getAttributes();
                for (Map.Entry<String, Object> entry : attrs.entrySet()) {
                    // Each attribute key is left-justified in 23 columns, so "AdapterState" prints
                    // as three spaces, the key, eleven spaces, then "= " and the value.
                    outputString.append(prefix + String.format("   %-23s= %s", entry.getKey(), entry.getValue().toString()) + "\n");
                }
            }
        }
        // The set always holds this tool's own member, so with no filter nothing shown means no
        // running member. Otherwise nothing matching gives the not-running message.
        if (i == 0 && adapterName == null) {
            System.out.println(prefix + "No running member");
        } else if (i == 0) {
            System.out.println(prefix + "Adapter with AdapterName='" + adapterName + "' is not Running");
        } else {
            System.out.println(outputString);
        }
    }

    protected static void displayClusterConfig(String prefix, HazelcastInstance hz) {
        try {
            // Any exception while reading the group or join configuration is ignored. A missing
            // part drops only this line, and the member listing still runs.
            System.out.println(prefix + "Group: " + hz.getConfig().getGroupConfig().getName() + " "
                    + hz.getConfig().getNetworkConfig().getJoin().getTcpIpConfig().getMembers());
        } catch (Exception e) {
            //skip
        }
    }

}
