package com.hp.umb.adapter.internal.configuration;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.hazelcast.core.Member;
import com.hazelcast.core.MemberSelector;
import com.hp.umb.adapter.AdapterProxy;
import com.hp.umb.adapter.AdapterProxyInterface;
import com.hp.umb.adapter.AdapterProxyLimited;
import com.hp.umb.adapter.AdapterStatus;
import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.configuration.AdapterConfiguration;
import com.hp.umb.adapter.configuration.AdapterConfigurationEvent;
import com.hp.umb.adapter.configuration.AdapterConfigurationListenerInterface;
import com.hp.umb.adapter.configuration.AdapterProxyEvent;
import com.hp.umb.adapter.configuration.AdapterProxyListenerInterface;
import com.hp.umb.adapter.exceptions.AdapterNotFoundException;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IDM Update Adapter Configuration Manager
 * 
 * <p>
 * On each Adapter, an instance of the Configuration Manager is created. So if
 * an Adapter is registered with this instance of IDM Update EventBus Adapter,
 * it can get information on its own and the other Adapters in the same Cluster.
 * The instance handles the Registration and Deregistration of the Adapter
 * Configuration and invokes Listeners when the Adapter Configuration or Adapter
 * Group Proxy Map changes due to another Adapter events.
 * </p>
 */
public final class AdapterConfigurationMgr {
	/**
	 * The Logger.
	 */
	private static final Logger log = LoggerFactory.getLogger(AdapterConfigurationMgr.class);

	/**
	 * The registered Adapter Configuration Listeners.
	 */
	private Set<AdapterConfigurationListenerInterface> adapterConfigurationListeners = new CopyOnWriteArraySet<AdapterConfigurationListenerInterface>();

	/**
	 * A set of registered Adapter Proxy Listeners.
	 */
	private Set<AdapterProxyListenerInterface> adapterProxyListeners = new CopyOnWriteArraySet<AdapterProxyListenerInterface>();

	/**
	 * The Adapter Configuration Map.
	 * <p>
	 * The Key is the Adapter Name.
	 * </p>
	 */
	private IMap<String, AdapterConfiguration> adapterConfigurationMap = null;

	/**
	 * The Adapter Proxy Map.
	 * <p>
	 * The Key is the Adapter Name.
	 * </p>
	 */
	private Map<String, AdapterProxy> adapterProxyMap = new ConcurrentHashMap<String, AdapterProxy>();

	/**
	 * A Map of Connections by Adapter Action Group.
	 * <p>
	 * The Key is the Adapter Action Group.
	 * </p>
	 */
	private Map<String, AdapterProxy> actionGroupProxyMap = new ConcurrentHashMap<>();

	/**
	 * The Hazelcast Instance.
	 */
	private HazelcastInstance hz;

	/**
	 * The local Adapter Object.
	 */
	private BaseAdapter localAdapter;

	/**
	 * The local Adapter's Name. It is a copy of the local Adapter's name,
	 * neccesary when de-registering.
	 */
	private String localAdapterName;

	/**
	 * Constructor for Adapter Configuration Manager.
	 * 
	 * @param hz
	 *            {@link HazelcastInstance} Instance
	 * @param localAdapter
	 *            the local Adapter. The Adapter's name is fetched from it.
	 * @param adapterXMLConfiguration
	 *            the Adapter XML Configuration. It's used to save the
	 *            Adapter's configuration into the cluster's Configuration Map.
	 */
	public AdapterConfigurationMgr(final HazelcastInstance hz, final BaseAdapter localAdapter,
			final AdapterXmlConfiguration adapterXMLConfiguration) {
		// The cluster-wide configuration map is named "Adapters". Every manager in the cluster
		// must use the same name to see the same entries.
		this.hz = hz;
		this.localAdapter = localAdapter;
		this.localAdapterName = localAdapter.getName();

		this.adapterConfigurationMap = hz.getMap("Adapters");
		// The local entry is put before the entry listener is attached below, so this node's own
		// initial registration is not delivered to its own listener.
		adapterConfigurationMap.put(localAdapterName, adapterXMLConfiguration.getConfiguration());

		/* So when an Adapter get its own Adapter Configuration entry updated */
		final AdapterProxyAndConfigurationListener listener = new AdapterProxyAndConfigurationListener(this);

		// Passing true makes entry events carry the AdapterConfiguration value as well as the key.
		adapterConfigurationMap.addEntryListener(listener.getAdapterConfigurationMapListener(), true);

		/* Fill in the local Adapter Proxy Map with the Cluster's Adapters */
		fillAdapterProxyMaps();
		// The proxy maps are filled from the current member list before the membership listener is
		// attached. Later joins, leaves and attribute changes arrive only through that listener.
		log.info("Known Adapters: " + getAdapterProxyMapContents());
		hz.getCluster().addMembershipListener(listener.getMembershipListener());
	}

	/**
	 * Method invoked when constructor is called, right after registering the
	 * local Adapter. It gets the Adapter State and Adapter Action Group from
	 * Member Attributes in Cluster Members and updates the map accordingly.
	 */
	private void fillAdapterProxyMaps() {
		for (Member member : hz.getCluster().getMembers()) {
			// Members without an "AdapterName" attribute are skipped, so they never appear in
			// either proxy map. The local member is included when it carries the attribute.
			final String adapterName = member.getStringAttribute("AdapterName");
			AdapterStatus adapterStatus;

			try {
				// valueOf throws on a null or unknown state name. Here that falls back to RUNNING.
				// The group selector falls back to NOT_CONFIGURED instead, so such a member is
				// listed as running but is never picked for group messages.
				adapterStatus = AdapterStatus.valueOf(member.getStringAttribute("AdapterState"));
			} catch (Exception e) {
				adapterStatus = AdapterStatus.RUNNING;
			}

			if (adapterName != null) {
				addAdapterToProxyMap(adapterName, member, adapterStatus);
			}
		}
	}

	/**
	 * De-Register an Adapter from the Cluster, because of the local Adapter's
	 * stop request. Once removed, the other Adapters in the Cluster will be
	 * aware of its de-registration from the Cluster.
	 */
	public void deregister() {
		log.info("Deregistring '" + localAdapterName + "' configuration...");
		// Only the cluster configuration entry is removed here. The proxy maps are left as they
		// are, and other adapters learn of the removal through their entry listeners.
		adapterConfigurationMap.remove(localAdapterName);
	}

	/**
	 * 
	 * @return the Hazelcast Instance
	 */
	HazelcastInstance getHz() {
		return hz;
	}

	/**
	 * 
	 * @return the local Adapter
	 */
	BaseAdapter getLocalAdapter() {
		return localAdapter;
	}

	//
	// Configuration Entry Listener Methods
	//

	/**
	 * Associate a new Listener to the Configuration Entry events.
	 * 
	 * @param listener
	 *            Listener object instance
	 */
	public void addAdapterConfigurationListener(final AdapterConfigurationListenerInterface listener) {
		// A listener equal to one already registered is not added again. The set defines no
		// notification order.
		adapterConfigurationListeners.add(listener);
	}

	//
	// Adapter Proxy Listener Methods
	//

	/**
	 * Associate a new Listener to the Adapter Proxy Map events.
	 * 
	 * @param listener
	 *            Listener object instance
	 */
	public void addAdapterProxyListener(final AdapterProxyListenerInterface listener) {
		adapterProxyListeners.add(listener);
	}

	//
	// Adapter Configuration Map methods
	//

	/**
	 * Get the Adapter Configuration Map of the Cluster. You can use it to get a
	 * specific or all adapter configurations in the cluster. You may associate
	 * Entry Listeners to this map and react to any modification through the
	 * {@link AdapterProxy} or {@link AdapterProxyLimited} objects associated
	 * with Adapters.
	 * 
	 * @return The Hazelcast Instance Map for Adapter Configurations
	 * @see AdapterConfiguration
	 */
	public IMap<String, AdapterConfiguration> getAdapterConfigurationMap() {
		return adapterConfigurationMap;
	}

	//
	// Adapter Proxy Map methods
	//

	/**
	 * See {@link com.hp.umb.adapter.AdapterProxy} for more details.
	 * 
	 * @param adapterName
	 *            the Adapter Name to retrieve the Proxy
	 * @return the {@link AdapterProxyInterface} object associated with the
	 *         adapterName. When the adapterName is found, it may use the proxy
	 *         to send messages to that Adapter Topic.
	 * @throws AdapterNotFoundException
	 *             when the adapterName cannot be found in the map. It may
	 *             happen because the Adapter has not been started yet, or it is
	 *             stopped, or the adapterName is not correct.
	 */
	public AdapterProxyInterface getAdapterProxy(final String adapterName) throws AdapterNotFoundException {
		// ConcurrentHashMap rejects null keys, so a null name throws NullPointerException rather
		// than AdapterNotFoundException.
		AdapterProxy proxy = adapterProxyMap.get(adapterName);

		if (proxy == null) {
			log.error("Adapter \"" + adapterName + "\" not found: Known Adapter list: " + getAdapterProxyMapContents());
			throw new AdapterNotFoundException("The Adapter \"" + adapterName
					+ "\" is not started or has a different name.");
		}

		return proxy;
	}

	/**
	 * See: {@link AdapterProxyInterface} for more details.
	 * 
	 * @param adapterGroupName
	 *            the Adapter Group Name to retrieve the Proxy
	 * @return the {@link AdapterProxyInterface} object associated with the
	 *         adapterGroupName. When the adapterGroupName is found, it may use
	 *         the proxy to send messages to any Adapter Topic belonging to that
	 *         Group. If there are more than one Adapter in that Group, just
	 *         one will receive the message. see {@link MemberSelector} for more
	 *         details.
	 * @throws AdapterNotFoundException
	 *             when no Adapters can be found belonging to that Group. It may
	 *             happen because no Adapter has not been started yet in that
	 *             group, or the group itself is incorrect.
	 */
	public AdapterProxyInterface getAdapterActionGroupProxy(final String adapterGroupName)
			throws AdapterNotFoundException {
		// A null group name throws NullPointerException from the map rather than
		// AdapterNotFoundException.
		AdapterProxy proxy = actionGroupProxyMap.get(adapterGroupName);

		if (proxy == null) {
			log.error("Adapter group \"" + adapterGroupName + "\" not found: Known Adapter list: "
					+ getAdapterProxyMapContents());
			throw new AdapterNotFoundException("No Adapters belonging to group \"" + adapterGroupName
					+ "\" are started or perhaps the group has a different name.");
		}

		return proxy;
	}

	/**
	 * See: {@link AdapterProxyLimited} for more details.
	 * 
	 * @return The {@link Map} of the Adapter Proxies stored by adapterName
	 *         {@link String}. When printed through
	 *         {@link Map#toString()} method, it is
	 *         important to note that it is the reason why
	 *         {@link AdapterProxyLimited#toString()} and
	 *         {@link AdapterProxy#toString()} have been overriden. Use
	 *         {@link #getAdapterProxyMapContents()} to print the map.
	 */
	public Map<String, ? extends AdapterProxyLimited> getAdapterLimitedProxyMap() {
		// This returns the live internal map, not a copy. Later membership changes are visible to
		// the caller.
		return adapterProxyMap;
	}

	/**
	 * A Map of Adapter Proxies of the Adapters running in the Hazelcast
	 * Cluster. Keys are Adapter Names.
	 * 
	 * @return the internal generic Adapter Proxy Map.
	 */
	Map<String, AdapterProxy> getAdapterProxyMap() {
		return adapterProxyMap;
	}

	/**
	 * Adds the Action Group to the actionGroupProxyMap. With this map and via
	 * Hazelcast MemberSelector mechanism, this method permits sending messages
	 * to Adapters just belonging to that Action Group. Only running Adapters
	 * of that Action Group are selected. Please see {@link MemberSelector} for
	 * more details. The Hazelcast's Member Attributes are used for selecting
	 * members through the AdapterPRoxy object instance.
	 * 
	 * @param actionGroupName
	 *            the Adapter Action Group Name to be added to the Action Group
	 *            Proxy Map.
	 */
	private void addActionGroupToProxyMap(final String actionGroupName) {
		// Null and empty group names are ignored. An existing group proxy is kept, so each group
		// gets one proxy, built when its first member is seen.
		if ((actionGroupName != null) && !actionGroupName.isEmpty()
				&& !actionGroupProxyMap.containsKey(actionGroupName)) {
			MemberSelector memberSelector = new MemberSelector() {
				public boolean select(Member member) {
					// The selector reads member attributes each time it is asked. The group proxy
					// therefore follows later state and group changes without being rebuilt.
					final String attributeState = member.getStringAttribute("AdapterState");
					AdapterStatus adapterStatus;

					try {
						adapterStatus = AdapterStatus.valueOf(attributeState);
					} catch (Exception e) {
						// A missing or unparsable state counts as NOT_CONFIGURED, so that member
						// is never selected.
						adapterStatus = AdapterStatus.NOT_CONFIGURED;
					}

					// A member is selected only when it is RUNNING and its group attribute equals
					// the group name exactly (case-sensitive).
					final boolean res = (adapterStatus == AdapterStatus.RUNNING
							&& actionGroupName.equals(member.getStringAttribute("AdapterActionGroupName")));

					if (log.isDebugEnabled()) {
						log.debug(member + " state=" + attributeState + " => " + ((res) ? "selected" : "not selected"));
					}

					return res;
				}
			};

			actionGroupProxyMap.put(actionGroupName,
					new AdapterProxy(localAdapter, hz, memberSelector, actionGroupName));

			if (log.isDebugEnabled()) {
				log.debug("Added group in AdapterGroupProxyMap: " + actionGroupName);
			}
		}
	}

	/**
	 * Removes the Action Group from the actionGroupProxyMap. Basically, removes
	 * the adapterGroupName from the proxyMap when the last member of that group
	 * has left the cluster.
	 * 
	 * @param adapterGroupName
	 *            the Adapter Group to be removed from the Map.
	 * @param member
	 *            the Hazelcast {@link Member} that is being removed from the
	 *            cluster. The Adapter Configuration Mgr needs to check if there
	 *            is more members using the same Adapter Group name, so it does
	 *            not remove it from the Group Proxy Map.
	 */
	private void removeAdapterActionGroupFromProxyMap(final String adapterGroupName, final Member member) {
		if ((adapterGroupName != null) && !adapterGroupName.isEmpty()) {
			boolean removeEntry = true;

			/* Check if the Adapter Group can be removed */
			for (Member m : hz.getCluster().getMembers()) {
				// The member given as the argument is skipped by reference. Any other member still
				// advertising the same group keeps the group entry.
				final String actionGroup = m.getStringAttribute("AdapterActionGroupName");

				if ((m != member) && ((actionGroup != null) && (actionGroup.equals(adapterGroupName)))) {
					removeEntry = false;
					break;
				}
			}

			if (removeEntry) {
				actionGroupProxyMap.remove(adapterGroupName);

				if (log.isDebugEnabled()) {
					log.debug("Removed group from AdapterGroupProxyMap: " + adapterGroupName);
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Puts the Adapter's member inside the proxy map. The {@link AdapterProxy}
	 * class can be used to send messages through an adapterTopic registered as
	 * adapterName.
	 * <p>
	 * When you receive messages from an Adapter, the Adapter that sent those
	 * messages has a specific Hazelcast Member associated with it. If the same
	 * Adapter joins the cluster again but it is a different instance, the old
	 * instance is considered to be left from the cluster (so its corresponding
	 * event should be sent by Hazelcast) and a new one is registered. Although
	 * the new Adapter has the same name as the old one, it is not the same
	 * instance so there is a different (Remote or Proxy) Adapter Object
	 * associated with that Hazelcast Member (the same one that sent the Adapter
	 * Instance Id). When identifying a Regional Adapter (managing multiple
	 * products) the identification goes by Name plus Adapter Instance Id (or
	 * Hazelcast Member Id). If there is a new Instance connected on the same
	 * Cluster, it will put a different Instance Id and then be considered
	 * different.
	 * </p>
	 * 
	 * @param adapterName
	 *            the Adapter Name the Proxy belongs to.
	 * @param member
	 *            the Hazelcast Member the Proxy belongs to.
	 * @param state
	 *            the {@link AdapterStatus} of the new Adapter Member.
	 * @return the created Adapter Proxy.
	 */
	AdapterProxy addAdapterToProxyMap(final String adapterName, final Member member, AdapterStatus state) {

		// Example: adding "A" from member M removes "A_Standby" only if that standby proxy belongs
		// to M. A standby registered from another member stays. Names already ending in "_Standby"
		// skip this check.
		if (!adapterName.endsWith("_Standby")) {
			// If there's a same name but to Standby, that stands
			// for
			// the same Adapter.
			// So we have to remove that one, and leave only the
			// proxy for the new broker.
			String standbyKey = adapterName + "_Standby";
			AdapterProxy proxy = adapterProxyMap.get(standbyKey);
			if (proxy != null) {
				if (log.isDebugEnabled()) {
					log.debug("found standby proxy for it:" + proxy);
				}

				if (member.equals(proxy.getRemoteMember())) {
					log.debug(
							"looks like it is same member. remove it from map " + standbyKey + " Uuid:"
									+ member.getUuid());
					adapterProxyMap.remove(standbyKey);
				}
			}
		}

		// A fresh proxy is always built from the given member and state.
		AdapterProxy proxy = new AdapterProxy(localAdapter, hz, member, state);

		// An existing proxy under the same name is replaced. A rejoining instance with the same
		// name takes over the entry.
		adapterProxyMap.put(adapterName, proxy);

		if (log.isDebugEnabled()) {
			log.debug("Added member in AdapterProxyMap: " + adapterName + " Uuid:" + member.getUuid());
		}

		// The group is taken from the member's own attributes. A null or empty value adds no group
		// entry.
		String actionGroupName = member.getStringAttribute("AdapterActionGroupName");

		/* Add the new Group Name in the Adapter Proxy Map */
		addActionGroupToProxyMap(actionGroupName);

		return proxy;
	}

	/**
	 * Updates the Member Attribute on the Map. The Attribute may refer to an
	 * Adapter Member Action Group or State. For an Adapter Instance in
	 * particular, the Adapter Member may change either its State or its
	 * associated Action Group Name. In that case, the Cluster needs to know the
	 * reason for why the proxyMap should be modified. The actionGroupName and
	 * state parameters are used to differentiate the cases when updating
	 * the proxyMap.
	 * 
	 * @param adapterName
	 *            the Adapter Name
	 * @param member
	 *            the Adapter Member that got updated its Attributes
	 * @param proxy
	 *            the Adapter Proxy that it is going to be updated
	 * @param actionGroupName
	 *            the new Adapter Action Group name for that Adapter, maybe
	 *            without changes
	 * @param state
	 *            the new adapter state (in case it actually changed)
	 */
	void updateAdapterInProxyMap(final String adapterName, final Member member, final AdapterProxy proxy,
			final String actionGroupName, final AdapterStatus state) {
		/*
		 * This is just a hint that something has changed regarding the member,
		 * so the proxyMap needs to be updated.
		 */
		if (actionGroupName != null) {
			if (log.isDebugEnabled()) {
				log.debug("Set Member " + adapterName + " (Uuid:" + member.getUuid() + ") action group name to: "
						+ actionGroupName);
			}

			// The old group must be read before it is overwritten, otherwise the stale group entry
			// could not be found for removal.
			final String oldAdapterGroupName = proxy.getActionGroupName();

			// The old group is checked for removal before the new one is added. If the old and new
			// names are equal and this is the group's only member, the entry is removed and then
			// recreated with a new proxy.
			proxy.setActionGroupName(actionGroupName);

			/*
			 * Check if that Adapter Group is still required. If the
			 * oldAdapterGroupName is not required anymore, it gets removed.
			 */
			removeAdapterActionGroupFromProxyMap(oldAdapterGroupName, member);

			/*
			 * Add the Action Group Name in the Adapter Proxy Map if it is new.
			 * If already exists it just ignores it.
			 */
			addActionGroupToProxyMap(actionGroupName);
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Set Member " + adapterName + " (Uuid:" + member.getUuid() + ") status to: " + state);
			}

			// The state is applied only when actionGroupName is null. A call that passes both
			// values updates only the group.
			proxy.setState(state);
		}
	}

	/**
	 * Removes the Adapter Member from the Adapter Proxy Map and the Adapter
	 * Group Proxy Map too.
	 * 
	 * @param adapterName
	 *            the Adapter Name that is going to be removed from the Map
	 * @param member
	 *            the member associated to this Adapter. If there is more than
	 *            one instance of that same Adapter (same Adapter Name but
	 *            different instance), the new one will replace it either way. It
	 *            is a matter of Business Logic. In the case Adapters must be
	 *            independent, the logic should be founded on this method.
	 */
	void removeAdapterFromProxyMap(final String adapterName, final Member member) {
		/*
		 * When removing an Adapter from the Proxy Map, the Action Group Proxy
		 * Map should be considered.
		 */
		adapterProxyMap.remove(adapterName);

		if (log.isDebugEnabled()) {
			log.debug("Removed member in AdapterProxyMap: " + adapterName + " Uuid:" + member.getUuid());
		}

		// Removal from the adapter map is by name only; the member is not compared with the stored
		// proxy's member. The group name is read from the leaving member's attributes, not from
		// the removed proxy.
		String adapterGroupName = member.getStringAttribute("AdapterActionGroupName");

		/*
		 * Check if that Adapter Group is still required. If not, it gets
		 * removed.
		 */
		removeAdapterActionGroupFromProxyMap(adapterGroupName, member);
	}

	/**
	 * A Map of Adapter Proxies of the Adapters running in the Hazelcast
	 * Cluster. Keys are Adapter Action Group Names.
	 * 
	 * @return the internal generic Adapter Action Group Proxy Map.
	 */
	Map<String, AdapterProxy> getAdapterActionGroupProxyMap() {
		return actionGroupProxyMap;
	}

	/**
	 * Use this method to convert the Proxy Map Contents associated with the
	 * Adapter Configuration Manager Instance into human readable text. It is
	 * important that {@link AdapterProxyLimited} and {@link AdapterProxy}
	 * object's toString() methods have been overriden in order to achieve the
	 * result.
	 * 
	 * @return the Adapter Proxy Map Contents.
	 */
	String getAdapterProxyMapContents() {
		// An empty map prints as "[Empty]". Otherwise each proxy prints on its own tab-indented
		// line, using its toString().
		if (!getAdapterProxyMap().isEmpty()) {
			StringBuilder contents = new StringBuilder();

			contents.append("\n[");
			for (Map.Entry<String, ? extends AdapterProxyLimited> entry : getAdapterProxyMap().entrySet()) {
				contents.append("\n\t").append(entry.getValue().toString());
			}
			contents.append("\n]");

			return contents.toString();
		} else {
			return "[Empty]";
		}
	}

	//
	// Event Methods
	//

	/**
	 * The ConfiguratioListener found a new Configuration Entry, so it
	 * notifies all the Adapter Configuration Listeners.
	 * 
	 * @param adapterConfigurationEvent
	 *            the new Adapter Configuration Event
	 */
	void configurationEntryAdded(final AdapterConfigurationEvent adapterConfigurationEvent) {
		// Listeners run one after another on the calling thread. An exception from one listener
		// stops the remaining ones from being notified.
		for (AdapterConfigurationListenerInterface listener : adapterConfigurationListeners) {
			listener.entryAdded(adapterConfigurationEvent);
		}
	}

	/**
	 * The ConfiguratioListener found that a Configuration Entry was removed, so
	 * it notifies all the Adapter Configuration Listeners.
	 * 
	 * @param adapterConfigurationEvent
	 *            the removed Adapter Configuration Event
	 */
	void configurationEntryRemoved(final AdapterConfigurationEvent adapterConfigurationEvent) {
		for (AdapterConfigurationListenerInterface listener : adapterConfigurationListeners) {
			listener.entryRemoved(adapterConfigurationEvent);
		}
	}

	/**
	 * The ConfigurationListener found that a Configuration was updated, so it
	 * notifies all the Adapter Configuration Listeners.
	 * 
	 * @param adapterConfigurationEvent
	 *            the updated Adapter Configuration Event
	 */
	void configurationEntryUpdated(final AdapterConfigurationEvent adapterConfigurationEvent) {
		for (AdapterConfigurationListenerInterface listener : adapterConfigurationListeners) {
			listener.entryUpdated(adapterConfigurationEvent);
		}
	}

	/**
	 * The ProxyConfigurationListener found that a Configuration Entry was
	 * added, so it notifies all the Adapter Proxy Listeners.
	 * 
	 * @param adapterProxyEvent
	 *            the new Adapter Proxy Event
	 */
	void adapterProxyAdded(final AdapterProxyEvent adapterProxyEvent) {
		// Proxy listeners run synchronously on the calling thread. An exception from one listener
		// skips the rest.
		for (AdapterProxyListenerInterface listener : adapterProxyListeners) {
			listener.entryAdded(adapterProxyEvent);
		}
	}

	/**
	 * The ProxyConfigurationListener found that a Proxy Configuration Entry was
	 * removed, so it notifies all the Adapter Proxy Listeners.
	 * 
	 * @param adapterProxyEvent
	 *            the removed Adapter Proxy Event
	 */
	void adapterProxyRemoved(final AdapterProxyEvent adapterProxyEvent) {
		for (AdapterProxyListenerInterface listener : adapterProxyListeners) {
			listener.entryRemoved(adapterProxyEvent);
		}
	}

	/**
	 * The ProxyMemberListener found that a Proxy Configuration Entry was
	 * updated, so it notifies all the Adapter Proxy Listeners.
	 * 
	 * @param adapterProxyEvent
	 *            the updated Adapter Proxy Event
	 */
	void adapterProxyUpdated(final AdapterProxyEvent adapterProxyEvent) {
		for (AdapterProxyListenerInterface listener : adapterProxyListeners) {
			listener.entryUpdated(adapterProxyEvent);
		}
	}

	/**
	 * Register or re-register the Adapter Configuration into the Adapter
	 * Configuration Map.
	 * 
	 * @param adapterName
	 *            the new Adapter Name
	 * @param adapterXMLConfiguration
	 *            the new Adapter XML Configuration
	 */
	public void register(final String adapterName, final AdapterXmlConfiguration adapterXMLConfiguration) {
		// The new name replaces the one deregister() will remove later. An entry stored under a
		// previous name is left in the map.
		localAdapterName = adapterName;
		adapterConfigurationMap.put(localAdapterName, adapterXMLConfiguration.getConfiguration());
		// The local member is reachable under its new name before the adapter starts its flows,
		// which ask it for their producer flows.
		addAdapterToProxyMap(adapterName, hz.getCluster().getLocalMember(), AdapterStatus.RUNNING);
	}
}
