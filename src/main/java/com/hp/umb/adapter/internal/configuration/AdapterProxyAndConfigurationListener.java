/*
 * Connects Hazelcast cluster callbacks to the configuration manager through two listeners. One
 * listener watches the map of AdapterConfiguration entries, and the other watches cluster
 * membership and member attribute changes. Entry adds, updates and removals are wrapped as
 * AdapterConfigurationEvent objects and passed to the manager, while map clears and evictions are
 * only logged. Membership events read the "AdapterName", "AdapterState" and
 * "AdapterActionGroupName" member attributes to add, update or remove AdapterProxy records through
 * the manager, then report each change as an AdapterProxyEvent. Both inner listeners share the
 * single manager given to the constructor, and callers obtain them through the two getters to
 * register them with Hazelcast.
 */
package com.hp.umb.adapter.internal.configuration;

import com.hazelcast.cluster.MemberAttributeOperationType;
import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.HazelcastInstanceNotActiveException;
import com.hazelcast.core.MapEvent;
import com.hazelcast.core.Member;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.hazelcast.map.listener.EntryAddedListener;
import com.hazelcast.map.listener.EntryEvictedListener;
import com.hazelcast.map.listener.EntryRemovedListener;
import com.hazelcast.map.listener.EntryUpdatedListener;
import com.hazelcast.map.listener.MapClearedListener;
import com.hazelcast.map.listener.MapEvictedListener;
import com.hazelcast.map.listener.MapListener;
import com.hp.umb.adapter.AdapterProxy;
import com.hp.umb.adapter.AdapterStatus;
import com.hp.umb.adapter.configuration.AdapterConfiguration;
import com.hp.umb.adapter.configuration.AdapterConfigurationEvent;
import com.hp.umb.adapter.configuration.AdapterProxyEvent;
import com.hp.umb.adapter.exceptions.EntryEvictedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdapterProxyAndConfigurationListener {
    private static final Logger log = LoggerFactory.getLogger(AdapterProxyAndConfigurationListener.class);
    private HazelcastEntryListener<String, AdapterConfiguration> adapterConfigurationListener;
    private AdapterMembershipListener memberListener;
    private AdapterConfigurationMgr configurationManager;

    /**
     * Both listeners are built eagerly and every callback dereferences configurationManager, so a
     * null manager would fail only when the first event arrives.
     */
    public AdapterProxyAndConfigurationListener(AdapterConfigurationMgr configurationManager) {
        adapterConfigurationListener =  new HazelcastEntryListener<>();
        memberListener =  new AdapterMembershipListener();
        this.configurationManager = configurationManager;
    }

    /**
     * Returns the single instance built in the constructor, exposed as MapListener so it can be
     * registered on the configuration map.
     */
    public MapListener getAdapterConfigurationMapListener() {
        return adapterConfigurationListener;
    }

    public MembershipListener getMembershipListener() {
        return memberListener;
    }

    //Inner class HazelcastEntryListener
    private class HazelcastEntryListener<K, V> implements EntryAddedListener<K, V>, EntryEvictedListener<K, V>, EntryRemovedListener<K, V>, EntryUpdatedListener<K, V>, MapClearedListener, MapEvictedListener {

        @Override
        public void entryAdded(EntryEvent<K, V> event) {
            // Key and value are cast to String and AdapterConfiguration, so this listener only
            // fits a map holding those types; any other value type throws ClassCastException here.
            configurationManager.configurationEntryAdded(new AdapterConfigurationEvent((String)event.getKey(), (AdapterConfiguration)event.getValue()));
        }

        @Override
        public void entryEvicted(EntryEvent<K, V> event) {
            // Evictions are not forwarded to the manager. The exception is created only to put a
            // stack trace into the error log and is never thrown.
            log.error("", new EntryEvictedException("Configuration Entry was evicted for adapter " + event.getKey()));
        }

        @Override
        public void entryRemoved(EntryEvent<K, V> event) {
            // A removal carries only the key, so the event passed to the manager has no
            // configuration value.
            configurationManager.configurationEntryRemoved(new AdapterConfigurationEvent((String)event.getKey()));
        }

        @Override
        public void entryUpdated(EntryEvent<K, V> event) {
            configurationManager.configurationEntryUpdated(new AdapterConfigurationEvent((String)event.getKey(), (AdapterConfiguration)event.getValue()));
        }

        @Override
        public void mapCleared(MapEvent event) {
            // Clearing the whole map is only logged here and the manager is not notified.
            log.error("", new EntryEvictedException("Configuration Map was cleared"));
        }

        @Override
        public void mapEvicted(MapEvent event) {
            log.error("", new EntryEvictedException("Configuration Map was evicted"));
        }
    }

    //innerClass AdapterMembershipListener
    private class AdapterMembershipListener implements MembershipListener {
        private static final String SET_MEMBER_UUID = "Set Member (Uuid:";
        private static final String KNOWN_ADAPTERS = "known Adapters: ";

        /**
         * Maps a remote member's attributes to a proxy entry. A missing or unrecognised
         * "AdapterState" makes valueOf throw, so the state falls back to STARTING. For example,
         * "RUNNING" gives RUNNING, and no attribute gives STARTING.
         */
        private AdapterProxy addAdapterToProxyMap(String adapterName, Member member) {
            String  adapterStatus = member.getStringAttribute("AdapterState");
            AdapterStatus currentStatus;
            try {
                currentStatus = AdapterStatus.valueOf(adapterStatus);
            }
            catch (Exception e) {
                //If the member state is null, then the Bridge is deploying
                currentStatus = AdapterStatus.STARTING;
            }
            AdapterProxy proxy = configurationManager.addAdapterToProxyMap(adapterName, member, currentStatus);
            // The event is built from the proxy the manager returned, so it reports the action
            // group and state as the manager stored them rather than the currentStatus computed
            // above.
            configurationManager.adapterProxyAdded(new AdapterProxyEvent(adapterName, proxy.getActionGroupName(), proxy.getState()));
            if (log.isDebugEnabled()) {
                log.debug("Added member in AdapterProxyMap: " + adapterName);
            }
            log.info(KNOWN_ADAPTERS + configurationManager.getAdapterProxyMapContents());

            return proxy;
        }

        /**
         * If the proxy is RUNNING, it is first moved to STOPPING through setState before removal,
         * so a remote member's flow-status listener hears about the stop before the entry
         * disappears. The removal event is then built from the proxy as it stands after that step.
         */
        private void removeAdapterFromProxyMap(String adapterName, Member member) {
            AdapterProxy proxy = configurationManager.getAdapterProxyMap().get(adapterName);

            // A null proxy means the entry is already gone, so a duplicate remove event only
            // produces a debug line.
            if (null != proxy) {
                AdapterStatus adapterStatus = proxy.getState();
                if (AdapterStatus.RUNNING.equals(adapterStatus)) {
                    setState(member, adapterName, proxy, AdapterStatus.STOPPING);
                }
                configurationManager.removeAdapterFromProxyMap(adapterName, member);
                configurationManager.adapterProxyRemoved(new AdapterProxyEvent(adapterName, proxy.getActionGroupName(), proxy.getState()));
                if (log.isDebugEnabled()) {
                    log.debug("Removed member in AdapterProxyMap: " + adapterName);
                }
                log.info(KNOWN_ADAPTERS + configurationManager.getAdapterProxyMapContents());
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Member " + adapterName + " is already removed from AdapterProxyMap. Ignore remove event");
                }
            }
        }

        /**
         * Applies exactly one change: a non-null action group name is set and the state argument
         * is ignored; otherwise the state is set. The update event is sent only when a proxy
         * exists.
         */
        private void updateAdapterInProxyMap (String adapterName, Member member, String adapterActionGroupName, AdapterStatus state) {
            AdapterProxy proxy = configurationManager.getAdapterProxyMap().get(adapterName);

            if (null != proxy) {
                if (null != adapterActionGroupName) {
                    setActionGroupName(member, adapterName, proxy, adapterActionGroupName);
                } else {
                    setState(member, adapterName, proxy, state);
                }
                if (log.isDebugEnabled()) {
                    log.debug("Updated member in AdapterProxyMap: " + adapterName + " Uuid:" + member.getUuid());
                }

                log.info(KNOWN_ADAPTERS + configurationManager.getAdapterProxyMapContents());
                // The event uses the proxy's own name rather than the adapterName argument.
                configurationManager.adapterProxyUpdated(new AdapterProxyEvent(proxy.getName(), proxy.getActionGroupName(), proxy.getState()));
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Member " + adapterName + " is no more in AdapterProxyMap. Ignore update event");
                }
            }
        }

        private void setActionGroupName(Member member, String adapterName, AdapterProxy proxy, String actionGroupName) {
            configurationManager.updateAdapterInProxyMap(adapterName, member, proxy, actionGroupName, null);
        }

        /**
         * The proxy map is updated for every member, but the local flow-status membership listener
         * is told only about remote members and only for RUNNING or STOPPING; other states pass
         * through the switch without effect.
         */
        private void setState(Member member, String adapterName, AdapterProxy proxy, AdapterStatus state) {
            configurationManager.updateAdapterInProxyMap(adapterName, member, proxy, null, state);
            if (!member.localMember()) {
                switch (state) {
                    case RUNNING:
                        configurationManager.getLocalAdapter().getFlowStatusManager().getMembershipListener().memberStateChangedToRunning(adapterName);
                        break;
                    case STOPPING:
                        configurationManager.getLocalAdapter().getFlowStatusManager().getMembershipListener().memberStateChangedToStopping(adapterName);
                        break;
                }
            }
        }

        //------------- Member events --------------
        @Override
        public void memberAdded(MembershipEvent membershipEvent) {
            Member member = membershipEvent.getMember();
            String adapterName = member.getStringAttribute("AdapterName");
            // Events for the local member, or for members whose "AdapterName" is not yet set, are
            // skipped here. A name set later still reaches the proxy map through
            // memberAttributeChanged with the "AdapterName" key.
            if (!member.localMember() && adapterName != null) {
                addAdapterToProxyMap(adapterName, member);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("MemberAdded notification with AdapterName set to null (ignored). uuid=" + member.getUuid() + " socketAddress:" + member.getSocketAddress());
                }
            }
        }

        @Override
        public void memberRemoved(MembershipEvent membershipEvent) {
            Member member = membershipEvent.getMember();
            String adapterName = member.getStringAttribute("AdapterName");
            if (!member.localMember() && adapterName != null) {
                removeAdapterFromProxyMap(adapterName, member);
                if (log.isDebugEnabled()) {
                    log.debug("HA Check " + adapterName + " against " + configurationManager.getLocalAdapter().getName() );
                }
                String localAdapterName = configurationManager.getLocalAdapter().getName();
                //when a non-standby node drops, an election happens on the local node
                //if its name starts with the dropped node's name
                if (!adapterName.endsWith("_Standby") && localAdapterName.startsWith(adapterName) ) {
                    // An election starts when a non-standby adapter drops and the local name
                    // begins with its name. For example, dropped "Alpha" with local
                    // "Alpha_Standby" starts one, but dropped "Alpha_Standby" never does. The
                    // check is a prefix test, so local "AlphaX" would also match "Alpha".
                    configurationManager.getLocalAdapter().startElectionHA();
                }
                //check if we become the new HA master
                if (adapterName.equals(configurationManager.getLocalAdapter().getName())) {
                    try {
                        // When the dropped adapter has the local adapter's name, the local entry
                        // is removed and then re-added with the local member, picking up its
                        // current "AdapterState". If the Hazelcast instance is no longer active,
                        // this re-registration is skipped silently.
                        Member elected = configurationManager.getHz().getCluster().getLocalMember();
                        removeAdapterFromProxyMap(localAdapterName, elected);
                        addAdapterToProxyMap(adapterName, elected);
                    } catch (HazelcastInstanceNotActiveException e) {
                    }
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("MemberRemoved notification with AdapterName set to null (ignored). uuid="
                                        + member.getUuid() + " socketAddress:" + member.getSocketAddress());
                }
            }
        }

        @Override
        public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {
            Member member = memberAttributeEvent.getMember();

            // Only PUT operations are handled, so attribute removals and keys other than the three
            // listed are ignored.
            if (memberAttributeEvent.getOperationType().equals(MemberAttributeOperationType.PUT)) {
                switch (memberAttributeEvent.getKey()) {
                case "AdapterName":
                    memberAdapterNameChanged(member, memberAttributeEvent);
                    break;
                case "AdapterActionGroupName":
                    memberAdapterActionGroupNameChanged(member, memberAttributeEvent);
                    break;
                case "AdapterState":
                    memberAdapterStateChanged(member, memberAttributeEvent);
                    break;
                }
            }
        }

        private void memberAdapterNameChanged(Member member, MemberAttributeEvent memberAttributeEvent) {
            if (!member.localMember()) {
                // The new attribute value is cast to String and registered as a fresh proxy; local
                // members are not tracked in the proxy map.
                String adapterName = (String)memberAttributeEvent.getValue();
                addAdapterToProxyMap(adapterName, member);
            }
        }

        private void memberAdapterActionGroupNameChanged(Member member, MemberAttributeEvent memberAttributeEvent) {
            if (log.isDebugEnabled()) {
                log.debug(SET_MEMBER_UUID + member.getUuid() + ") " + memberAttributeEvent.getKey() + " : " + memberAttributeEvent.getValue());
            }

            // An action group change is applied only if the member already has "AdapterName" set;
            // otherwise the change is dropped.
            String adapterName = member.getStringAttribute("AdapterName");
            if (adapterName != null) {
                String adapterActionGroupName = (String)memberAttributeEvent.getValue();
                updateAdapterInProxyMap(adapterName, member, adapterActionGroupName, null);
            }
        }

        private void memberAdapterStateChanged(Member member, MemberAttributeEvent memberAttributeEvent) {
            if (log.isDebugEnabled()) {
                log.debug(SET_MEMBER_UUID + member.getUuid() + ") " + memberAttributeEvent.getKey() + " : " + memberAttributeEvent.getValue());
            }

            String adapterName = member.getStringAttribute("AdapterName");
            if (adapterName != null) {
                // Unlike addAdapterToProxyMap, an unknown state name throws here with no fallback.
                // Only RUNNING and STOPPING reach the proxy map, so changes to STARTING or any
                // other state are ignored.
                AdapterStatus state = AdapterStatus.valueOf((String)memberAttributeEvent.getValue());
                switch (state) {
                case RUNNING:
                case STOPPING:
                    updateAdapterInProxyMap(adapterName, member, null, state);
                    break;
                }
            }
        }
    }
}
