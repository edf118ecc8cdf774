/*
 * Runs the lifecycle of one UMB adapter node. At construction it loads adapter properties and the
 * XML adapter configuration. On start it joins a Hazelcast cluster and either becomes the active
 * instance for its name or waits as a standby. Start and stop are serialized on a static lock and
 * move a status field through NOT_CONFIGURED, STOPPED, STARTING, RUNNING or STANDBY, and STOPPING,
 * which is mirrored into a Hazelcast member attribute. While running it starts auto-started static
 * producer flows and configured automatic consumers, keeps maps of live flows, answers
 * administrator commands and exposes event and action counters through JMX, with onInit and onExit
 * called around start and stop.
 */
package com.hp.umb.adapter;

import com.hazelcast.config.ClasspathXmlConfig;
import com.hazelcast.config.Config;
import com.hazelcast.core.DuplicateInstanceNameException;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.HazelcastInstanceNotActiveException;
import com.hazelcast.core.Member;
import com.hp.uca.common.misc.DateTimeUtil;
import com.hp.uca.common.properties.exception.ConfigurationFileException;
import com.hp.umb.adapter.admin.Administrator;
import com.hp.umb.adapter.admin.Command;
import com.hp.umb.adapter.admin.CommandReport;
import com.hp.umb.adapter.admin.IManaged;
import com.hp.umb.adapter.configuration.AdapterConfiguration;
import com.hp.umb.adapter.configuration.AdapterConfigurationListenerInterface;
import com.hp.umb.adapter.configuration.AdapterProxyListenerInterface;
import com.hp.umb.adapter.configuration.ExtendedFlow;
import com.hp.umb.adapter.consumer.BaseConsumerMessageHandler;
import com.hp.umb.adapter.consumer.ConsumerFlow;
import com.hp.umb.adapter.consumer.ConsumerFlowInterface;
import com.hp.umb.adapter.consumer.ConsumerFlowStatusListenerInterface;
import com.hp.umb.adapter.consumer.ConsumerMessageHandlerGenericInterface;
import com.hp.umb.adapter.consumer.NonUMBConsumerFlow;
import com.hp.umb.adapter.consumer.internal.DummyConsumerFlow;
import com.hp.umb.adapter.exceptions.AdapterConfigurationException;
import com.hp.umb.adapter.exceptions.AdapterInitializationException;
import com.hp.umb.adapter.exceptions.AdapterNotActiveException;
import com.hp.umb.adapter.exceptions.AdapterNotFoundException;
import com.hp.umb.adapter.exceptions.AdapterShutdownException;
import com.hp.umb.adapter.exceptions.ConsumerFlowConfigurationException;
import com.hp.umb.adapter.exceptions.ConsumerFlowCreationException;
import com.hp.umb.adapter.exceptions.ConsumerFlowStartException;
import com.hp.umb.adapter.exceptions.ConsumerFlowStopException;
import com.hp.umb.adapter.exceptions.ProducerFlowNotFoundException;
import com.hp.umb.adapter.exceptions.ZookeeperConnectionException;
import com.hp.umb.adapter.internal.ConsumerMonitor;
import com.hp.umb.adapter.internal.FlowStatusManager;
import com.hp.umb.adapter.internal.configuration.AdapterConfigurationMgr;
import com.hp.umb.adapter.internal.configuration.AdapterXmlConfiguration;
import com.hp.umb.adapter.internal.producer.ProducerFlow;
import com.hp.umb.adapter.internal.utilities.BrokerCheckUtils;
import com.hp.umb.adapter.internal.utilities.InetAddrUtils;
import com.hp.umb.adapter.internal.utilities.JMXUtils;
import com.hp.umb.config.Adapter;
import com.hp.umb.config.AutoConsumer;
import com.hp.umb.config.AutoNonUMBConsumer;
import com.hp.umb.config.FlowParameter;
import com.hp.umb.config.FlowType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an MXBean under its adapter name and receives administrator commands through
 * onAdminCommand.
 */
public abstract class BaseAdapter implements AdapterInterface, Serializable, BaseAdapterMXBean, IManaged {

	/**
	 * The %d is filled with the value still held in backpressureDelayMs, which is the value that
	 * stays in use.
	 */
	private static final String COULD_NOT_PARSE_VALUE_OF_PROPERTY = "Could not parse value of property %s as long. Using default value of %d milliseconds instead.";
	private static final String ERROR_WHEN_READING_FLOW_CONFIGURATION = "Fatal Error while reading configuration of %s";
	/**
	 * Key read from adapterProperties; when the key is absent the delay is 50 ms.
	 */
	private static final String PROPERTY_HZ_BACKPRESSURE_WORKAROUND_DELAY_MS = "hazelcast.backpressure.workaround.delay.ms";


	private static final String COM_SUN_ORG_APACHE_XALAN_INTERNAL_XSLTC_TRAX_TRANSFORMER_FACTORY_IMPL = "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";

	/**
	 * start sets this system property to the JDK's built-in XSLTC factory before building the
	 * Hazelcast configuration, so XML transformation after that point uses that implementation.
	 */
	private static final String JAVAX_XML_TRANSFORM_TRANSFORMER_FACTORY = "javax.xml.transform.TransformerFactory";


	private static final String EMPTY_STRING = "";

	/**
	 * Read both into zookeeperConnect from adapterProperties and from each flow's broker
	 * properties during the start-up health check.
	 */
	private static final String ZOOKEEPER_CONNECT = "zookeeper.connect";

	/**
	 * These three keys are attributes on the local Hazelcast member; NAME_ATTRIBUTE is the value
	 * compared for duplicate and standby detection and for election.
	 */
	public static final String NAME_ATTRIBUTE = "AdapterName";

	public static final String STATE_ATTRIBUTE = "AdapterState";

	public static final String ACTION_GROUP_NAME_ATTRIBUTE = "AdapterActionGroupName";


	private static final long serialVersionUID = -595117297154566431L;


	/** The Constant HAZELCAST_CONFIGURATION_FILENAME. */
	public static final String HAZELCAST_CONFIGURATION_FILENAME = "hazelcast.xml";

	private static final String SHUTDOWN_HOOK_THREAD_NAME = "T-AdapterShutdownHook";

	private static final String ADAPTER_PROPERTIES_FILENAME = "adapter.properties";

	/**
	 * Appended to the adapter name when a second instance starts as standby, and removed again in
	 * goActive.
	 */
	public static final String STANDBY_SUFFIX = "_Standby";

	/**
	 * Created in start and shut down by stop or by a failed onInit; transient like the other
	 * runtime parts, so it is not part of the serialized form.
	 */
	private transient HazelcastInstance hz;
	 // may be null
	private transient Thread shutdownHook = null;

	/**
	 * Sentinel kept when the XML configuration gives neither a name nor an action group; while it
	 * stays, the constructor leaves the status NOT_CONFIGURED and skips JMX registration, so start
	 * refuses to run.
	 */
	private static final String INVALID_NAME = "???";
	/** The adapter name */
	private String adapterName = INVALID_NAME;
	/** The adapter action group name */
	private String adapterActionGroupName;
	/** The adapter producer group name */
	private String adapterProducerGroupName;
	/** The adapter consumer group name */
	private String adapterConsumerGroupName;

	/**
	 * Set once by readAdapterProperties, either from the properties file or from a copy of the JVM
	 * system properties.
	 */
	private transient Configuration adapterProperties = null;

	// we keep a copy of the xml configuration as we must also be able to notify changes:
	// between the adapters XML configuration and the one on the CR
	private transient AdapterXmlConfiguration adapterXMLConfiguration = null;
	// this has to be transient as it must be created upon starting (on the same node as the Hazelcast instanciation
	// otherwise we cannot be sure that Hazelcast will be active)
	private transient AdapterConfigurationMgr configurationManager = null;

	/**
	 * Only setAdapterStatus writes this local view; setHzMemberStatus publishes a separate copy to
	 * the cluster.
	 */
	private AdapterStatus adapterStatus = AdapterStatus.NOT_CONFIGURED;

	/** The logger. */
	protected static final Logger log = LoggerFactory.getLogger(BaseAdapter.class);

	/** The producer flows map. */
	private ConcurrentHashMap<String, ProducerFlow> producerFlowsMap = new ConcurrentHashMap<String, ProducerFlow>();

	/** The consumer flows map. */
	private ConcurrentHashMap<String, ConsumerFlowInterface> consumerFlowsMap = new ConcurrentHashMap<String, ConsumerFlowInterface>();

	/**
	 * A synchronized list makes single add and get calls thread-safe; iterating it still needs the
	 * list's own lock.
	 */
	private transient List<ConsumerFlowStatusListenerInterface> consumerFlowStatusListeners = Collections
			.synchronizedList(new ArrayList<ConsumerFlowStatusListenerInterface>());

	/**
	 * Built in start once the Hazelcast instance exists, since its constructor takes that
	 * instance.
	 */
	private transient FlowStatusManager flowStatusManager;

	/**
	 * Created only for an active instance, in start or goActive; it stays null on a standby, which
	 * is why stop checks it.
	 */
	private transient ConsumerMonitor consumerMonitor;

	// Node counters

	private long adapterStartTime;

	/**
	 * The counters and times below are read and written only under COUNTERS_SYNCHRONIZATION; each
	 * time is 0 until the first update and is formatted with DateTimeUtil like adapterStartTime.
	 */
	private int numberOfConsumedEvents = 0;
	private long timeOfLastConsumedEvent = 0;

	private int numberOfProducedEvents = 0;
	private long timeOfLastProducedEvent = 0;

	private int numberOfActionsExecuted = 0;
	private long timeOfLastActionExecuted = 0;

	private int numberOfSuccessfulActionExecutions = 0;
	private long timeOfLastSuccessfulActionExecution = 0;

	private int numberOfFailedActionsExecutions = 0;
	private long timeOfLastFailedActionExecution = 0;

	private int numberOfCancelledActionsExecutions = 0;
	private long timeOfLastCancelledActionExecution = 0;


	/**  The time to wait (in ms) until a msg is sent after backpressure.
	 * @see BaseAdapter#getBackpressureDelayMs()
	 */
	private long backpressureDelayMs = 50; // ms


	/**
	 * Static, so one lock guards the counters of every BaseAdapter in the JVM, not only this
	 * instance's.
	 */
	private final static transient Object COUNTERS_SYNCHRONIZATION = new Object();



	/**
	 * Also static: start, stop and the state switch in goActive are serialized across all adapter
	 * instances in the JVM.
	 */
	private final static transient Object STARTSTOP_SYNCHRONIZATION = new Object();


	/** property that can be set to a different adapter configuration file  */
	public static final String ADAPTER_PROPERTIES_FILENAME_PROPERTY = "adapter.properties.filename";

	/**
	 * Requester ids handed to DummyConsumerFlow: SELF_STARTED for flows started at start-up or on
	 * activation, ADMIN_STARTED for flows started by an administrator command.
	 */
	private static final String ADMIN_STARTED = "AdminStarted";
	private static final String SELF_STARTED = "SelfStarted";

	/**
	 * Created in start for active and standby instances alike, so a standby still answers Status
	 * and Stop commands; unsubscribed at the top of stop.
	 */
	private transient com.hp.umb.adapter.admin.Administrator admin = null;

	/**
	 * Null when zookeeper.connect is absent from adapterProperties.
	 */
	private String zookeeperConnect;

/**
 * The order of the steps matters: properties come first because initializeFlowDefinitions passes
 * them to each flow definition, and the XML configuration must be loaded before flow definitions
 * and names are read from it.
 */
public BaseAdapter() {

	log.info("Creating UMB Adapter");
	// Taken at construction, so the JMX start time is when the object was built, not when start
	// was called.
	adapterStartTime = System.currentTimeMillis();

	// Set before any Hazelcast call, including the name lookups during naming, so Hazelcast logs
	// through SLF4J.
	System.setProperty("hazelcast.logging.type","slf4j");


	readAdapterProperties();

	readAdapterConfiguration();

	initializeFlowDefinitions();

	setAdapterNameAndGroups(adapterXMLConfiguration.getConfiguration());

	// Only a resolved name moves the adapter to STOPPED, the state start accepts, and registers
	// the MXBean as com.hp.umb.adapter:name=<name>.
	if(!INVALID_NAME.equals(adapterName)) {
		setAdapterStatus(AdapterStatus.STOPPED);
		JMXUtils.register("com.hp.umb.adapter:name="+adapterName, this);
	}

	log.info(String.format("Done creating \"%s\" UMB Adapter", adapterName));
}

/**
 * The file name comes from the adapter.properties.filename system property, else
 * adapter.properties, and is looked up on the context class loader. A file that is present but
 * unreadable ends the JVM with status -1. With no file every system property is copied in, so for
 * example -Dzookeeper.connect=host:2181 is then read just like a file entry.
 */
private void readAdapterProperties() {

	String adapterPropertiesFileName = System.getProperty(ADAPTER_PROPERTIES_FILENAME_PROPERTY);
	if (adapterPropertiesFileName == null)
		adapterPropertiesFileName = ADAPTER_PROPERTIES_FILENAME;
	// attempt to read adapter properties from adapter.properties file
	if (Thread.currentThread().getContextClassLoader().getResource(adapterPropertiesFileName) != null) {
		try {
			adapterProperties = new PropertiesConfiguration(adapterPropertiesFileName);
		} catch (ConfigurationException e) {
			log.error(String.format("Failed to read %s file", adapterPropertiesFileName), e);
			System.exit(-1);
		}
	}
	// Null here only when no properties file was found on the class path.
	if (adapterProperties == null) {
		// if adapter.properties file is not found, we read property values from java system properties
		adapterProperties = new PropertiesConfiguration();
		for (Entry<Object, Object> entry : System.getProperties().entrySet()) {
			String key = (String) entry.getKey();
			adapterProperties.addProperty(key, entry.getValue());
		}
	}
	// Both initializers read from adapterProperties, so they must run after it is assigned.
	initZookeeper(adapterProperties);
	initBackpressureDelayMs();
}

/**
 * Any failure while loading the XML configuration exits the JVM with status -1, so the later steps
 * can rely on adapterXMLConfiguration being set.
 */
private void readAdapterConfiguration() {
	try {
		adapterXMLConfiguration = new AdapterXmlConfiguration();
	} catch (Exception e) {
		log.error(String.format("Exception thrown while reading %s file", "AdapterConfiguration.xml"), e);
		System.exit(-1);
	}
}

private void initZookeeper(Configuration properties) {
	zookeeperConnect = properties.getString(ZOOKEEPER_CONNECT);
}


/**
 * Each flow definition resolves its broker properties from adapterProperties; a failure on one
 * flow is logged and the loop goes on with the next.
 */
private void initializeFlowDefinitions() {

	Map<String, ExtendedFlow> flowDefMap = null;

	try {
		flowDefMap = adapterXMLConfiguration.getConfiguration().getFlowDefMap();
	} catch (NullPointerException npe) {
		log.error("Fatal Error while creating Flow Definition Map" , npe);
	}
	if (flowDefMap != null) {
		for (ExtendedFlow flowDef : flowDefMap.values()) {
			try {
				flowDef.initBrokerProperties(adapterProperties);
			} catch (AdapterConfigurationException e) {
				log.error(String.format(ERROR_WHEN_READING_FLOW_CONFIGURATION, flowDef.getName()),e);
			}
		}
	}
}




/**
 * Draws names of the form <group>-<n> with n from 0 to 999, for example "alarms-417", and returns
 * once Hazelcast reports no instance registered under that name in this JVM; the loop ends only
 * when such a free name is drawn.
 */
private static String computeAdapterNameBasedOnActionGroup(String actionGroupName) {
	String name="";
	boolean nameFound = false;
	while (!nameFound) {
		name=actionGroupName+"-"+ new Random().nextInt(1000);
		nameFound = (Hazelcast.getHazelcastInstanceByName(name)==null);
	}
	return name;
}

/**
 * An explicit name always wins; with only an action group a random group-based name is built; with
 * neither, adapterName stays INVALID_NAME and the error is logged. The three group names are
 * copied as given in every case.
 */
private void setAdapterNameAndGroups(AdapterConfiguration adapterConfiguration) {

    if (EMPTY_STRING.equals(adapterConfiguration.getActionGroupName())) {
		// no action group name : can only  use plain name
		if (EMPTY_STRING.equals(adapterConfiguration.getName())) {
				// we can't do anything:
				log.error(String.format("UMB Adapter cannot be started because neither adapter name nor actionGroup is set in the %s file", "AdapterConfiguration.xml"));
		} else {
			adapterName = adapterConfiguration.getName();
		}
	} else {
		// we can always use the action Group for the adapter name
		if (EMPTY_STRING.equals(adapterConfiguration.getName())) {
			adapterName = computeAdapterNameBasedOnActionGroup(adapterConfiguration.getActionGroupName());
		} else {
			adapterName = adapterConfiguration.getName();
		}
	}
	adapterActionGroupName = adapterConfiguration.getActionGroupName();
	adapterProducerGroupName = adapterConfiguration.getProducerGroupName();
	adapterConsumerGroupName = adapterConfiguration.getConsumerGroupName();

}





/**
 * getLong returns 50 when the key is missing; a value that cannot be parsed, such as "fast",
 * throws ConversionException and the field keeps its initial 50.
 */
private void initBackpressureDelayMs() {

	try {
		backpressureDelayMs = adapterProperties.getLong(PROPERTY_HZ_BACKPRESSURE_WORKAROUND_DELAY_MS, 50);
	} catch (ConversionException e) {
		log.error(String.format(COULD_NOT_PARSE_VALUE_OF_PROPERTY, PROPERTY_HZ_BACKPRESSURE_WORKAROUND_DELAY_MS, backpressureDelayMs), e);
	}
	if (log.isDebugEnabled())
		log.debug(String.format("Using value of %d milliseconds for property %s", backpressureDelayMs, PROPERTY_HZ_BACKPRESSURE_WORKAROUND_DELAY_MS));
}




/**
 * Same as start(true), so a JVM shutdown hook is registered.
 */
public final HazelcastInstance start() throws Exception {
	return start(true);
}


/**
 * The hook stops the adapter unless it is already STOPPED; a stop failure is only logged because
 * the JVM is exiting anyway.
 */
private Runnable createShutdownHookRunnable() {
	return new Runnable() {
		@Override
		public void run() {
			try {
				if (!getAdapterStatus().equals(AdapterStatus.STOPPED)) {
					stop();
				}
			} catch (AdapterShutdownException e) {
				String message = String.format("Failed to stop \"%s\" UMB Adapter: %s", getName(), e.getMessage());
				log.error(message, e);
			}
		}
	};
}

/**
 * Runtime.addShutdownHook throws IllegalStateException once the JVM is already shutting down; that
 * case is logged and start carries on without a hook.
 */
private void addShutdownHook() {
	log.info(String.format("Registering \"%s\" UMB Adapter shutdown hook", adapterName));
	try {
		setShutdownHook(new Thread(null, createShutdownHookRunnable(), SHUTDOWN_HOOK_THREAD_NAME));
		Runtime.getRuntime().addShutdownHook(getShutdownHook());
	} catch (IllegalStateException e) {
		log.error(String.format("Registration of \"%s\" UMB Adapter shutdown hook failed: %s", adapterName, e.getMessage()), e);
	}
}


/**
 * Returns the Hazelcast instance. NOT_CONFIGURED, STARTING and STOPPING throw, RUNNING logs and
 * returns the existing instance, and other states proceed. All work up to the RUNNING transition
 * holds STARTSTOP_SYNCHRONIZATION; automatic producers and consumers start after the lock is
 * released.
 */
public final HazelcastInstance start(boolean addShutdownHook) throws Exception {

		synchronized(STARTSTOP_SYNCHRONIZATION) {

			System.setProperty(JAVAX_XML_TRANSFORM_TRANSFORMER_FACTORY,COM_SUN_ORG_APACHE_XALAN_INTERNAL_XSLTC_TRAX_TRANSFORMER_FACTORY_IMPL);

			Config cfg = new ClasspathXmlConfig(HAZELCAST_CONFIGURATION_FILENAME);
			// Hazelcast's own shutdown hook is turned off so the adapter's hook decides the order:
			// flows and onExit run before hz.shutdown.
			cfg.setProperty("hazelcast.shutdownhook.enabled", "false");

			switch (this.getAdapterStatus()) {
			case NOT_CONFIGURED:
				throw new AdapterInitializationException(String.format("\"%s\" UMB Adapter cannot be started because it is in \"not initialized\" state", adapterName));
			case STARTING:
				throw new AdapterInitializationException(String.format("\"%s\" UMB Adapter cannot be started because it is in \"starting\" state", adapterName));
			case RUNNING:
				log.warn(String.format("\"%s\" UMB Adapter cannot be started because it is already in \"running\" state", adapterName));
				return hz;
			case STOPPING:
				throw new AdapterInitializationException(String.format("\"%s\" UMB Adapter cannot be started because it is in \"stopping\" state", adapterName));
			default:
				break;
			}

			setAdapterStatus(AdapterStatus.STARTING);

			log.info(String.format("Attaching \"%s\" UMB Adapter to central repository", adapterName));
			// The instance is named after the adapter; if that name is taken in this JVM a random
			// 0 to 999 suffix is appended with no separator, so "adp" becomes for example "adp42",
			// while adapterName itself is unchanged.
			cfg.setInstanceName(adapterName);
			try {
				hz = Hazelcast.newHazelcastInstance(cfg);
			} catch (DuplicateInstanceNameException d) {
				cfg.setInstanceName(adapterName + new Random().nextInt(1000));
				hz = Hazelcast.newHazelcastInstance(cfg);
			}

			// The local member has no name attribute yet (it is set further down), so only other
			// members can match here.
			boolean memberFound = adapterNameFoundInCluster(adapterName);
			if (memberFound) {
				// Without -Dumb.standby=yes a second instance with the same name is refused, and
				// the new Hazelcast instance is shut down before throwing so the member does not
				// stay in the cluster.
				if (!"yes".equals(System.getProperty("umb.standby"))){
					String errorMessage = "An UMB adapter instance for adpater: " + "\"" + adapterName
							+ "\" is already running. use the --standby option to start this adapter as a standby adapter";
					log.error(errorMessage);
					setAdapterStatus(AdapterStatus.STOPPING);
					hz.shutdown();
					setAdapterStatus(AdapterStatus.STOPPED);
					throw new AdapterInitializationException(errorMessage);
				} else {
					// As standby the adapter takes the name <name>_Standby, and only one standby
					// per name is accepted.
					String standbyName = adapterName + STANDBY_SUFFIX;
					if ( adapterNameFoundInCluster(standbyName)) {
						String errorMessage = "A Standby UMB adapter for adapter: " + "\"" + adapterName
								+ "\" is already running";
						log.error(errorMessage);
						setAdapterStatus(AdapterStatus.STOPPING);
						hz.shutdown();
						setAdapterStatus(AdapterStatus.STOPPED);
						throw new AdapterInitializationException(errorMessage);
					}

					// STANDBY makes isActiveHA false for the rest of start: no consumer monitor,
					// no onInit, no RUNNING state and no automatic flows until startElectionHA
					// promotes this node.
					setAdapterStatus(AdapterStatus.STANDBY);
					adapterName = standbyName;
				}
			}

			// Publishing name, action group and state lets other nodes' adapterNameFoundInCluster
			// and startElectionHA see this member.
			hz.getCluster().getLocalMember().setStringAttribute(NAME_ATTRIBUTE, adapterName);
			setHzMemberActionGroupName(adapterActionGroupName);

			setHzMemberStatus(this.getAdapterStatus());
			// Stores this adapter in the Hazelcast user context under "Adapter", so code holding
			// only the Hazelcast instance can reach it.
			hz.getUserContext().put("Adapter",this);



			if (isActiveHA())
				consumerMonitor = new ConsumerMonitor(adapterProperties);


			flowStatusManager = new FlowStatusManager(hz, this);

			configurationManager = new AdapterConfigurationMgr(hz, this, adapterXMLConfiguration);

				if (addShutdownHook)
					addShutdownHook();

			// The status is STARTING or STANDBY here, so getMyConfiguration returns the local XML
			// configuration. Each flow whose broker properties carry both zookeeper.connect and
			// producer.bootstrap.servers gets a liveness check whose result is only logged.
			if(getMyConfiguration().getFlowDefMap()!=null) {
				for (Entry<String, ExtendedFlow> entry : getMyConfiguration().getFlowDefMap().entrySet()) {
					ExtendedFlow flowDef = entry.getValue();
					if (flowDef!=null){
						Properties brokerProperties = flowDef.getBrokerProperties();

						if (brokerProperties!=null) {
							String zookeeperURI = brokerProperties.getProperty(ZOOKEEPER_CONNECT);
							String kafkaURI = brokerProperties.getProperty("producer.bootstrap.servers", "");
							// A missing bootstrap-servers key defaults to "", which leads to the
							// warning branch instead of a health check.
							if (!("".equals(zookeeperURI)) && !("".equals(kafkaURI))) {
								// Health Check
								try {
									boolean bisAlive = BrokerCheckUtils.isBrokerAlive(zookeeperURI);

									String msg = "Kafka Health Check";
									String healthStr = msg + "  " + "Zookeeper URI:" + zookeeperURI + " " + "Kafka URI:" + kafkaURI + " " + "Result:" + (bisAlive?"UMB Kafka is alive" : "UMB Kafka Server is not available");
									log.info(healthStr);

									if (!bisAlive){
										msg = "UMB Kafka Server is not available. "+ " The Adapter's flow services will not be available until UMB Kafka server is started.";
										log.warn(msg);
									}

								} catch (Exception e) {
									// a failed health check does not prevent the adapter from starting
								}
							} else {
								log.warn("Some Broker's Properties is null, please check your flow definition!");
							}
						}
					}
				}
			}
			// If onInit fails, the partial start is undone step by step (consumer monitor,
			// configuration listening, Hazelcast) before STOPPED is set, and the exception reaches
			// the caller.
			if (isActiveHA()) {
				try {

					log.info(String.format("Initializing \"%s\" UMB Adapter", adapterName));
					onInit();
					} catch (AdapterInitializationException e) {
						log.error(String.format("Failed to initialize \"%s\" UMB Adapter", adapterName), e);
						setAdapterStatus(AdapterStatus.STOPPING);
						setHzMemberStatus(AdapterStatus.STOPPED);
						consumerMonitor.shutdown();
						configurationManager.deregister();
						hz.shutdown();
						setAdapterStatus(AdapterStatus.STOPPED);
						throw e;
					}
			}
			admin = new	Administrator(this);
			admin.subscribe();
			if (isActiveHA()) {
				setAdapterStatus(AdapterStatus.RUNNING);
				setHzMemberStatus(AdapterStatus.RUNNING);
			}
		}

		// Runs outside the lock, so a concurrent stop can change the status; the loops in both
		// methods re-check for RUNNING on each pass.
		if (isActiveHA()) {
			startAutomaticProducers();

			startAutomaticConsumers();
		}
		return hz;
	}


/**
 * Scans the cluster members and compares their NAME_ATTRIBUTE; members without that attribute are
 * skipped.
 */
private boolean adapterNameFoundInCluster(String name) {
	boolean memberFound = false;
	for (Member member : hz.getCluster().getMembers()) {
		if (member.getAttributes().get(NAME_ATTRIBUTE) !=null && member.getAttributes().get(NAME_ATTRIBUTE).equals(name)) {
			memberFound = true;
			break;
		}
	}
	return memberFound;

}

/**
 * True in every state except STANDBY, including STARTING, so the checks later in start treat a
 * non-standby start as active.
 */
private boolean isActiveHA() {
	return (!(getAdapterStatus() == AdapterStatus.STANDBY));
}

/**
 * A static producer flow is started by opening a DummyConsumerFlow on it. The requester id records
 * whether the start came from the adapter itself or from an administrator. Creation and start
 * errors propagate to the caller.
 */
private void startStaticProducerFlow(ExtendedFlow flowDef, String requesterId) throws AdapterNotFoundException, ConsumerFlowStartException, ProducerFlowNotFoundException, ZookeeperConnectionException  {
	// Creation failures and AdapterNotActiveException are rewrapped as ConsumerFlowStartException
	// carrying the original message.
	try {
		DummyConsumerFlow fakeConsumer = new DummyConsumerFlow(this, requesterId, adapterName, flowDef.getName(),
				new ArrayList<Parameter>(),null, true, flowDef.getMonitoringRestartPeriod().intValue());

		fakeConsumer.setAutoStartedStaticConsumer(true);
		fakeConsumer.startCollection();
	} catch (ConsumerFlowCreationException | AdapterNotActiveException e) {
		log.error("Failed to create consumer Flow. Error is:", e);
		throw new ConsumerFlowStartException("Failed to create consumer Flow: " + e.getMessage());
	}
}

/**
 * Only STATIC definitions with auto-start set are started, using the shared configuration since
 * the status is RUNNING. The method returns early as soon as the adapter leaves RUNNING, and an
 * exception from one flow propagates and skips the remaining ones.
 */
private void startAutomaticProducers() throws ProducerFlowNotFoundException, ZookeeperConnectionException, AdapterNotFoundException, ConsumerFlowStartException   {
	if(getMyConfiguration().getFlowDefMap()!=null) {
		log.info(String.format("Starting static producer flows for \"%s\" UMB Adapter if any...", adapterName));

		for (Entry<String, ExtendedFlow> entry : getMyConfiguration().getFlowDefMap().entrySet()) {
			if (!AdapterStatus.RUNNING.equals(this.getAdapterStatus())) {
				// most probably we are shutting down.
				return;
			}

			ExtendedFlow flowDef = entry.getValue();
			if (flowDef.getType().equals(FlowType.STATIC) && flowDef.isAutoStarted()) {
				if (AdapterStatus.RUNNING.equals(this.getAdapterStatus())) // recheck Starting is slow
					startStaticProducerFlow(flowDef, SELF_STARTED);
			}
		}
	}
}

/**
 * Start failures are logged and swallowed, so one failing consumer does not keep the others from
 * starting.
 */
private static void startCollection(ConsumerFlowInterface consumerFlow, String autoConsumerIdentifier) {
	try {
		consumerFlow.startCollection();
	} catch (AdapterNotFoundException | ConsumerFlowStartException | ProducerFlowNotFoundException
			| ZookeeperConnectionException | AdapterNotActiveException e) {

		log.error("Failed to start collection on " + autoConsumerIdentifier + ". Error is:", e);
	}
}

/**
 * The handler class named in the configuration is loaded by name, must extend
 * BaseConsumerMessageHandler and implement ConsumerMessageHandlerGenericInterface, and is created
 * through its no-argument constructor. Configuration errors are logged, not thrown, so the
 * remaining automatic consumers still start.
 */
private void  startAutomaticConsumer(AutoConsumer autoConsumer) {

		List<Parameter> parameters = new ArrayList<Parameter>();
		// Flow parameters are optional; without them the consumer gets an empty list.
		if (autoConsumer.getFlowParameters() != null && autoConsumer.getFlowParameters().getFlowParameter() != null) {

			for (FlowParameter parameter : autoConsumer.getFlowParameters().getFlowParameter()) {
				Parameter param = new Parameter(parameter.getKey(), parameter.getValue());
				parameters.add(param);
			}
		}

		log.info("Starting consumer Flow consumerIdentifier=" + autoConsumer.getConsumerIdentifier()
				+ " targetAdapterName=" + autoConsumer.getTargetAdapterName() + " targetFlowName="
				+ autoConsumer.getTargetFlowName() + " messageConsumerClass="
				+ autoConsumer.getMessageConsumerClass() + " monitored=" + autoConsumer.isMonitored());
		ConsumerMessageHandlerGenericInterface<?> messageHandler;

		try {
			Class<?> consumerMessageHandlerClass = Class.forName(autoConsumer.getMessageConsumerClass());

			if (!BaseConsumerMessageHandler.class.isAssignableFrom(consumerMessageHandlerClass))
				throw new ConsumerFlowCreationException(
						"The messageConsumer Class must extend the com.hp.umb.adapter.consumer.BaseConsumerMessageHandler class");
			if (!ConsumerMessageHandlerGenericInterface.class.isAssignableFrom(consumerMessageHandlerClass))
				throw new ConsumerFlowCreationException(
						"A messageConsumer Class must implement either the com.hp.umb.adapter.consumer.ConsumerMessageHandlerInterface or the com.hp.umb.adapter.consumer.ConsumerMessageSetHandlerInterface interfaces");
			// valid class , let's instantiate it:
			messageHandler = (ConsumerMessageHandlerGenericInterface<?>) consumerMessageHandlerClass.newInstance();

			ConsumerFlow consumerFlow = new ConsumerFlow(this, autoConsumer.getConsumerIdentifier(),
					autoConsumer.getTargetAdapterName(), autoConsumer.getTargetFlowName(), parameters, messageHandler,
					autoConsumer.isMonitored(), autoConsumer.getMonitoringRestartPeriod().intValue(), autoConsumer.getReadOffset());
			// The optional settings below are applied only when present, otherwise ConsumerFlow
			// keeps its own values.
			consumerFlow.setManualCommit(autoConsumer.isManualCommit());

			// optional parameters:
			if (autoConsumer.getSerializerClass() != null)
				consumerFlow.setSerializerClass(autoConsumer.getSerializerClass());
			if (autoConsumer.getMessageConsumerTimeout() != null)
				consumerFlow.setConsumerTimeout(autoConsumer.getMessageConsumerTimeout().intValue());
			if (autoConsumer.getMessageConsumerMaxSetSize() != null)
				consumerFlow.setConsumerMaxSetSize(autoConsumer.getMessageConsumerMaxSetSize().intValue());
			startCollection(consumerFlow, autoConsumer.getConsumerIdentifier());
		} catch (ConsumerFlowCreationException | ConsumerFlowConfigurationException | ClassNotFoundException
				| InstantiationException | IllegalAccessException e) {
			log.error("Failed to create consumer Flow " + autoConsumer.getConsumerIdentifier() + ". Error is:", e);
		}
	}

/**
 * Uses the same class checks and error handling as startAutomaticConsumer, but the flow is built
 * from a topic name instead of a target adapter and flow name. Monitoring, restart period, read
 * offset and manual commit are set through setters after construction rather than passed to the
 * constructor.
 */
private void  startAutomaticNonUMBConsumer(AutoNonUMBConsumer autoNonUMBConsumer) {

	log.info("Starting consumer Flow consumerIdentifier=" + autoNonUMBConsumer.getConsumerIdentifier()
			+ " topicName=" + autoNonUMBConsumer.getTopicName()
			+ " messageConsumerClass="
			+ autoNonUMBConsumer.getMessageConsumerClass() + " monitored=" + autoNonUMBConsumer.isMonitored());
	ConsumerMessageHandlerGenericInterface<?> messageHandler;

	try {
		Class<?> consumerMessageHandlerClass = Class.forName(autoNonUMBConsumer.getMessageConsumerClass());

		if (!BaseConsumerMessageHandler.class.isAssignableFrom(consumerMessageHandlerClass))
			throw new ConsumerFlowCreationException(
					"The messageConsumer Class must extend the com.hp.umb.adapter.consumer.BaseConsumerMessageHandler class");
		if (!ConsumerMessageHandlerGenericInterface.class.isAssignableFrom(consumerMessageHandlerClass))
			throw new ConsumerFlowCreationException(
					"A messageConsumer Class must implement either the com.hp.umb.adapter.consumer.ConsumerMessageHandlerInterface or the com.hp.umb.adapter.consumer.ConsumerMessageSetHandlerInterface interfaces");
		// valid class , let's instantiate it:
		messageHandler = (ConsumerMessageHandlerGenericInterface<?>) consumerMessageHandlerClass.newInstance();

		NonUMBConsumerFlow consumerFlow = new NonUMBConsumerFlow(this, autoNonUMBConsumer.getConsumerIdentifier(), autoNonUMBConsumer.getTopicName(), messageHandler);

		consumerFlow.setMonitored(autoNonUMBConsumer.isMonitored());
		consumerFlow.setMonitoringRestartPeriod(autoNonUMBConsumer.getMonitoringRestartPeriod().intValue());
		consumerFlow.setReadOffset(autoNonUMBConsumer.getReadOffset());
		consumerFlow.setManualCommit(autoNonUMBConsumer.isManualCommit());

		// optional parameters:
		if (autoNonUMBConsumer.getSerializerClass() != null)
			consumerFlow.setSerializerClass(autoNonUMBConsumer.getSerializerClass());
		if (autoNonUMBConsumer.getMessageConsumerTimeout() != null)
			consumerFlow.setConsumerTimeout(autoNonUMBConsumer.getMessageConsumerTimeout().intValue());
		if (autoNonUMBConsumer.getMessageConsumerMaxSetSize() != null)
			consumerFlow.setConsumerMaxSetSize(autoNonUMBConsumer.getMessageConsumerMaxSetSize().intValue());
		startCollection(consumerFlow, autoNonUMBConsumer.getConsumerIdentifier());
	} catch (ConsumerFlowCreationException | ConsumerFlowConfigurationException | ClassNotFoundException
			| InstantiationException | IllegalAccessException e) {
		log.error("Failed to create consumer Flow " + autoNonUMBConsumer.getConsumerIdentifier() + ". Error is:", e);
	}
}


/**
 * The auto-consumer list mixes AutoConsumer and AutoNonUMBConsumer entries; each entry is
 * dispatched by its type and any other kind is ignored. The loop stops as soon as the adapter
 * leaves RUNNING.
 */
private void startAutomaticConsumers() {
	if(getMyConfiguration().getAutoConsumers()!=null) {
		log.info(String.format("Starting automatic consumer flows for \"%s\" UMB Adapter if any...", adapterName));

		for (Serializable autoConsumerChoice : getMyConfiguration().getAutoConsumers()) {
			// most probably we are shutting down.
			if (!AdapterStatus.RUNNING.equals(this.getAdapterStatus())) {
				return;
			}

			if (autoConsumerChoice instanceof AutoConsumer) {
				AutoConsumer autoConsumer = (AutoConsumer) autoConsumerChoice;
				startAutomaticConsumer(autoConsumer);
			}
			if (autoConsumerChoice instanceof AutoNonUMBConsumer) {
				AutoNonUMBConsumer autoNonUMBConsumer = (AutoNonUMBConsumer) autoConsumerChoice;
				startAutomaticNonUMBConsumer(autoNonUMBConsumer);
			}
		}
	}
}

/**
 * Throws for NOT_CONFIGURED and STOPPING; STOPPED only logs a warning, and stop then returns on
 * its own check. STARTING, RUNNING and STANDBY pass.
 */
private void checkAdapterStatusBeforeStopping() throws AdapterShutdownException {
	switch (getAdapterStatus()) {
	case NOT_CONFIGURED:
		throw new AdapterShutdownException(String.format("\"%s\" UMB Adapter cannot be stopped because it is in \"not initialized\" state", adapterName));
	case STOPPING:
		throw new AdapterShutdownException(String.format("\"%s\" UMB Adapter cannot be stopped because it is in \"stopping\" state", adapterName));
	case STOPPED:
		log.warn(String.format("\"%s\" UMB Adapter cannot be stopped because it is already in \"stopped\" state", adapterName));
		break;
	default:
		break;
	}
}


/**
 * Admin unsubscription and hook removal come before the status check, so they happen even when the
 * stop is refused. The later order is consumer monitor, consumer flows, producer flows,
 * configuration listening, then onExit. Hazelcast shutdown and STOPPED sit in the finally block,
 * so they happen even when onExit throws.
 */
public void stop() throws AdapterShutdownException {
	synchronized (STARTSTOP_SYNCHRONIZATION) {
		if (admin!=null){
			admin.unsubscribe();
		}
		if (getShutdownHook()!=null) {
			try {
				// removeShutdownHook throws IllegalStateException while the JVM is shutting down,
				// which is the case when stop runs from the hook itself.
				Runtime.getRuntime().removeShutdownHook(getShutdownHook());
			} catch (IllegalStateException e) {
				// ignore as we are probably already shutting down.
			}
		}
		checkAdapterStatusBeforeStopping();
		if (getAdapterStatus() == AdapterStatus.STOPPED) {
			return;
		}
		setAdapterStatus(AdapterStatus.STOPPING);
		setHzMemberStatus(AdapterStatus.STOPPING);

		// stop consumer monitoring if needed

		if(consumerMonitor != null)
			consumerMonitor.shutdown();

		// stop consumer flows
		stopConsumers();

		// stop producers
		stopProducers();

		// stop configuration listening
		configurationManager.deregister();

		// When onExit throws, the exception leaves after the finally block, so the JMX
		// unregistration after it is reached only when onExit returns normally.
		try {
			log.info(String.format("Finalizing \"%s\" UMB Adapter", adapterName));
			onExit();
		} catch (AdapterShutdownException e) {
			log.error(String.format("Failed to finalize \"%s\" UMB Adapter", adapterName), e);
			throw e;
		} finally {
			hz.shutdown();
			setAdapterStatus(AdapterStatus.STOPPED);
		}
		// deregister in MBeanServer

		JMXUtils.unRegister("com.hp.umb.adapter:name="+getName());
	}
}


/**
 * Marks the start as requested by an administrator; onAdminCommand uses it for the flows it
 * starts.
 */
private void startFlow(ExtendedFlow flowDef) throws AdapterNotFoundException, ConsumerFlowStartException, ProducerFlowNotFoundException, ZookeeperConnectionException {
	// to be called only with static flow :
	log.debug("Starting flow: "+ flowDef.getName()+ " for adapter: "+this.getName());
	startStaticProducerFlow(flowDef, ADMIN_STARTED);

}



/**
 * Only flows in ACTIVE, FAILOVER, STARTING or FAILED state are stopped; a FAILED flow may still have
 * its consumer thread. A failure on one flow is ignored so the remaining flows are still stopped.
 */
private void stopConsumers() {
	// Iteration over a ConcurrentHashMap does not fail when entries are removed while flows are
	// being stopped.
	for (Entry<String, ConsumerFlowInterface> entry : consumerFlowsMap.entrySet()) {
		ConsumerFlowInterface consumerFlow = entry.getValue();
		try {
			if (consumerFlow.getStatus().equals(FlowStatus.ACTIVE)
					|| consumerFlow.getStatus().equals(FlowStatus.FAILOVER)
					|| consumerFlow.getStatus().equals(FlowStatus.STARTING)
					|| consumerFlow.getStatus().equals(FlowStatus.FAILED))
				consumerFlow.stopCollection("Adapter Stop requested");
		} catch (AdapterNotFoundException | ConsumerFlowStopException | AdapterNotActiveException e) {
			// failures while stopping are ignored
		}
	}
}

/**
 * Each producer flow is deleted whatever its status.
 */
private void stopProducers() {
	for (Entry<String, ProducerFlow> entry : producerFlowsMap.entrySet()) {
		ProducerFlow producerFlow = entry.getValue();
		producerFlow.deleteFlow("Adapter Stop requested");
	}
}

private Thread getShutdownHook() {
	return shutdownHook;
}



private void setShutdownHook(Thread shutdownHook) {
	this.shutdownHook = shutdownHook;
}

/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getName()
 */
@Override
public String getName() {
	return adapterName;
}
/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getActionGroupName()
 */
@Override
public String getActionGroupName() {
	return this.adapterActionGroupName;
}
/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getConsumerGroupName()
 */
@Override
public String getConsumerGroupName() {
	return adapterConsumerGroupName;
}
/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getProducerGroupName()
 */
@Override
public String getProducerGroupName() {
	return adapterProducerGroupName;
}
/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getAdapterStartTime()
 */
@Override
public String getAdapterStartTime() {
	return DateTimeUtil.toString(adapterStartTime);
}

/**
 * Returns the same Configuration object used for flow broker and ZooKeeper settings, not a copy.
 */
public Configuration getAdapterProperties() {
	return adapterProperties;
}

/**
 * Proxies stay available during STOPPING, which covers onExit and the flows being stopped.
 */
public void checkThatAdapterIsRunningOrStopping() throws AdapterNotActiveException {
	if (!(adapterStatus == AdapterStatus.RUNNING || adapterStatus == AdapterStatus.STOPPING))
		throw new AdapterNotActiveException(
				"The local Adapter '"
						+ adapterName + "' is not in " + "'Running' or 'Stopping'"
						+ " state");
}

/**
 * Listener registration is allowed only in RUNNING; calls during STARTING or STANDBY throw.
 */
public void checkThatAdapterIsRunning() throws AdapterNotActiveException {
	if (adapterStatus != AdapterStatus.RUNNING)
		throw new AdapterNotActiveException(
				"The local Adapter '"
						+ adapterName + "' is not in " + "'Running'"
						+ " state");
}

public void addAdapterConfigurationListener(AdapterConfigurationListenerInterface listener) throws AdapterNotActiveException {
	this.checkThatAdapterIsRunning();
	configurationManager.addAdapterConfigurationListener(listener);
}

public void addAdapterProxyListener(AdapterProxyListenerInterface listener) throws AdapterNotActiveException {
	this.checkThatAdapterIsRunning();
	configurationManager.addAdapterProxyListener(listener);
}


/**
 * While RUNNING this returns the adapter's entry in the cluster-wide configuration map, keyed by
 * the current name (null if there is no entry); in every other state, STARTING and STANDBY
 * included, it returns the local XML configuration.
 */
public AdapterConfiguration getMyConfiguration() {
	if (adapterStatus == AdapterStatus.RUNNING)
		return configurationManager.getAdapterConfigurationMap().get(adapterName);
	else
		return 	adapterXMLConfiguration.getConfiguration();
}
public Adapter getXMLConfiguration() {
	return 	adapterXMLConfiguration.getXMLConfig();
}

/**
 * Writes the local XML configuration back to its file; backup is handed straight to saveToFile.
 */
public void saveXMLConfiguration(boolean backup) throws ConfigurationFileException {
	adapterXMLConfiguration.saveToFile(backup);
}


/**
 * Only usable after start has created the configuration manager.
 */
public  Map<String, AdapterConfiguration> getAdapterConfigurationMap() {
	return configurationManager.getAdapterConfigurationMap();
}

public AdapterProxyInterface getAdapterProxy(String targetAdapterName) throws AdapterNotFoundException, AdapterNotActiveException {
	checkThatAdapterIsRunningOrStopping();
	return configurationManager.getAdapterProxy(targetAdapterName);
}

public AdapterProxyInterface getAdapterGroupProxy(String targetAdapterGroupName) throws AdapterNotActiveException, AdapterNotFoundException {
	checkThatAdapterIsRunningOrStopping();
	return configurationManager.getAdapterActionGroupProxy(targetAdapterGroupName);
}

/**
 * First tries an adapter with that name, then an action group; when both fail, a new
 * AdapterNotFoundException with a combined message replaces the two lookup errors.
 */
public AdapterProxyInterface getAdapterOrActionGroupProxy(String targetName) throws AdapterNotActiveException, AdapterNotFoundException {
	checkThatAdapterIsRunningOrStopping();
	try {
		return configurationManager.getAdapterProxy(targetName);
	} catch (AdapterNotFoundException e) {
		try {
			return configurationManager.getAdapterActionGroupProxy(targetName);
		} catch (AdapterNotFoundException ee) {
			// rethrow top level exception
			throw new AdapterNotFoundException(String.format("No adapters can be found either named \"%s\" or belonging to a group of this name.", targetName));
		}
	}
}



protected Map<String, ? extends AdapterProxyLimited> getAdapterLimitedProxyMap() {
	return configurationManager.getAdapterLimitedProxyMap();
}

/**
 * Gets the flows status manager.
 *
 * @return the flow status manager
 */
public FlowStatusManager getFlowStatusManager() {
	return flowStatusManager;
}


/**
 * Gets the producer Flows Map.
 *
 * @return the producer Flows Map
 */

public Map<String, ProducerFlow> getProducerFlowsMap()
{
	// The live map is returned; stopProducers, isflowRunning and the resync commands iterate this
	// same map.
	return producerFlowsMap;
}

/**
 * Gets the consumer Flows Map.
 *
 *  @return the consumer Flows Map
 */
public Map<String, ConsumerFlowInterface> getConsumerFlowsMap() {
	// The live map is returned; stopConsumers iterates this same map.
	return consumerFlowsMap;
}

public List<ConsumerFlowStatusListenerInterface> getConsumerFlowStatusListeners()
{
	return consumerFlowStatusListeners;
}

public ConsumerMonitor getConsumerMonitor()
{
	return consumerMonitor;
}

/**
 * No duplicate check: adding the same listener twice registers it twice.
 */
public void addFlowStatusChangeListener(ConsumerFlowStatusListenerInterface listener) {
	consumerFlowStatusListeners.add(listener);
}

/**
 * Gets the status of this adapter.
 *
 * @return the status
 */
@Override
public AdapterStatus getAdapterStatus() {
	return adapterStatus;
}

/**
 * Sets the adapter status.
 *
 * @param adapterStatus the new status
 */
private void setAdapterStatus(AdapterStatus adapterStatus) {
	// Calls with the current state are ignored; this changes only the local field, and callers
	// publish to the cluster separately through setHzMemberStatus.
	if (this.adapterStatus != adapterStatus) {
		this.adapterStatus = adapterStatus;

		switch (adapterStatus) {
		case STARTING:
			log.info(String.format("\"%s\" UMB Adapter is starting", adapterName));
			break;
		case RUNNING:
			log.info(String.format("\"%s\" UMB Adapter is running", adapterName));
			break;
		case STOPPING:
			log.info(String.format("\"%s\" UMB Adapter is stopping", adapterName));
			break;
		case STOPPED:
			log.info(String.format("\"%s\" UMB Adapter is stopped", adapterName));
			// cannot change member status since we are not active anymore
			break;
		case STANDBY:
			log.info(String.format("\"%s\" UMB Adapter is on standby", adapterName));
			break;

		default:
			break;
		}
	}
}

private void setHzMemberStatus(AdapterStatus adapterStatus) {
	try {
		// Publishes the enum name, for example "RUNNING", as the member's state attribute.
		hz.getCluster().getLocalMember().setStringAttribute(STATE_ATTRIBUTE, adapterStatus.toString());
	} catch (Exception e) {
		// we can get an exception here because we  called this when the instance is not any more active
		// (we called  hz.shutdown()
		// we can't do anything about it so we ignore
	}
}

private void setHzMemberActionGroupName(String groupName) {
	// Publishing is skipped when the cluster has no local member.
	if (hz.getCluster().getLocalMember()!=null)
 	hz.getCluster().getLocalMember().setStringAttribute(ACTION_GROUP_NAME_ATTRIBUTE, groupName);
}

/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getTotalNumberOfConsumedEvents()
 */
@Override
public int getTotalNumberOfConsumedEvents() {
	// Each getter copies its value under the shared counter lock, so it never sees a count or time
	// while it is half updated.
	int retVal;
	synchronized (COUNTERS_SYNCHRONIZATION) {
		retVal = numberOfConsumedEvents;
	}
	return retVal;
}

/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getTimeOfLastEventConsumed()
 */
@Override
public String getTimeOfLastEventConsumed() {
	String retVal;
	synchronized (COUNTERS_SYNCHRONIZATION) {
		retVal = DateTimeUtil.toString(timeOfLastConsumedEvent);
	}
	return retVal;
}
/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getTotalNumberOfProducedEvents()
 */
@Override
public int getTotalNumberOfProducedEvents() {
	int retVal;
	synchronized (COUNTERS_SYNCHRONIZATION) {
		retVal = numberOfProducedEvents;
	}
	return retVal;
}
/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getTimeOfLastEventProduced()
 */
@Override
public String getTimeOfLastEventProduced() {
	String retVal;
	synchronized (COUNTERS_SYNCHRONIZATION) {
		retVal = DateTimeUtil.toString(timeOfLastProducedEvent);
	}
	return retVal;
}
/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getTotalNumberOfActionsExecuted()
 */
@Override
public int getTotalNumberOfActionsExecuted() {
	int retVal;
	synchronized (COUNTERS_SYNCHRONIZATION) {
		retVal = numberOfActionsExecuted;
	}
	return retVal;
}
/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getTimeOfLastActionExecuted()
 */
@Override
public String getTimeOfLastActionExecuted() {
	String retVal;
	synchronized (COUNTERS_SYNCHRONIZATION) {
		retVal = DateTimeUtil.toString(timeOfLastActionExecuted);
	}
	return retVal;
}
/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getTotalNumberOfActionsSuccessful()
 */
@Override
public int getTotalNumberOfActionsSuccessful() {
	int retVal;
	synchronized (COUNTERS_SYNCHRONIZATION) {
		retVal = numberOfSuccessfulActionExecutions;
	}
	return retVal;
}
/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getTimeOfLastActionSuccessful()
 */
@Override
public String getTimeOfLastActionSuccessful() {
	String retVal;
	synchronized (COUNTERS_SYNCHRONIZATION) {
		retVal = DateTimeUtil.toString(timeOfLastSuccessfulActionExecution);
	}
	return retVal;
}
/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getTotalNumberOfActionsFailed()
 */
@Override
public int getTotalNumberOfActionsFailed() {
	int retVal;
	synchronized (COUNTERS_SYNCHRONIZATION) {
		retVal = numberOfFailedActionsExecutions;
	}
	return retVal;
}
/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getTimeOfLastActionFailed()
 */
@Override
public String getTimeOfLastActionFailed() {
	String retVal;
	synchronized (COUNTERS_SYNCHRONIZATION) {
		retVal = DateTimeUtil.toString(timeOfLastFailedActionExecution);
	}
	return retVal;
}

/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getTotalNumberOfActionsCancelled()
 */
@Override
public int getTotalNumberOfActionsCancelled() {
	int retVal;
	synchronized (COUNTERS_SYNCHRONIZATION) {
		retVal = numberOfCancelledActionsExecutions;
	}
	return retVal;
}
/* (non-Javadoc)
 * @see com.hp.umb.adapter.BaseAdapterMXBean#getTimeOfLastActionCancelled()
 */
@Override
public String getTimeOfLastActionCancelled() {
	String retVal;
	synchronized (COUNTERS_SYNCHRONIZATION) {
		retVal = DateTimeUtil.toString(timeOfLastCancelledActionExecution);
	}
	return retVal;
}

// counter updaters:

public void incrementTotalNumberOfConsumedEvents(int eventNumber, long lastEventTime) {
	// Adds the batch size and overwrites the time: 10 events and then 5 events give 15, with the
	// second call's time. Plain int addition wraps past Integer.MAX_VALUE.
	synchronized (COUNTERS_SYNCHRONIZATION) {
		numberOfConsumedEvents += eventNumber;
		timeOfLastConsumedEvent = lastEventTime;
	}
}
public void incrementTotalNumberOfProducedEvents(int eventNumber, long lastEventTime) {
	synchronized (COUNTERS_SYNCHRONIZATION) {
		numberOfProducedEvents += eventNumber;
		timeOfLastProducedEvent = lastEventTime;
	}
}
public void incrementTotalNumberOfActionsExecuted(int actionNumber, long lastActionTime) {
	synchronized (COUNTERS_SYNCHRONIZATION) {
		numberOfActionsExecuted += actionNumber;
		timeOfLastActionExecuted = lastActionTime;
	}
}
public void incrementTotalNumberOfSuccessfulActionsExecuted(int actionNumber, long lastActionTime) {
	synchronized (COUNTERS_SYNCHRONIZATION) {
		numberOfSuccessfulActionExecutions += actionNumber;
		timeOfLastSuccessfulActionExecution = lastActionTime;
	}
}
public void incrementTotalNumberOfFailedActionsExecuted(int actionNumber, long lastActionTime) {
	synchronized (COUNTERS_SYNCHRONIZATION) {
		numberOfFailedActionsExecutions += actionNumber;
		timeOfLastFailedActionExecution = lastActionTime;
	}
}

public void incrementTotalNumberOfCancelledActionsExecuted(int actionNumber, long lastActionTime) {
	synchronized (COUNTERS_SYNCHRONIZATION) {
		numberOfCancelledActionsExecutions += actionNumber;
		timeOfLastCancelledActionExecution = lastActionTime;
	}
}



/**
 * Delay (in ms) used as a workaround when backpressure is in use.
 *
 * @return the backpressureDelayMs
 * @see BaseAdapter#backpressureDelayMs
 */
protected long getBackpressureDelayMs() {
	// Set once in the constructor; later changes to the property are not picked up.
	return backpressureDelayMs;
}

@Override
public HazelcastInstance getHazelcastInstance() {
	// Null until start runs, and stop does not clear it.
	return hz;
}

@Override
public void onAdminCommand(Command cmd) {
	// Handles Status, Stop, StartFlow and ResyncFlow for commands that pass isConcerned. Each
	// reply is addressed back to the sender by copying its from-name into the target name, and
	// replies are published only when admin is set.
	if (log.isDebugEnabled()) {
		log.debug("Administration " + cmd.toString());
	}

	if (isConcerned(cmd)) {
		switch (cmd.getType()) {
		case Status:
			if (admin != null) {
				Command reply = new Command(new CommandReport(this));
					reply.setFromName(this.adapterName);
					reply.setTargetName(cmd.getFromName());
					admin.publish(reply);
			}
			break;
		case Stop:
			if (log.isInfoEnabled()) {
				log.info("Administrator request to STOP!");
			}
			try {
				// If stopping fails on an administrator's request, the JVM exits with status -1.
				stop();
			} catch (AdapterShutdownException e) {
				log.error("Problem while shutting down. Exiting anyway", e);
				System.exit(-1);
			}
			break;
		case StartFlow: // start a static  flow

			Command startFlowReply = null;
			if (log.isInfoEnabled()) {
				if (cmd.getOptionValue()!=null) {
					log.info("Administrator requesting to start flow:" + cmd.getOptionValue());

				} else {
					log.info("Administrator request to start all static flows");
				}
			}

			// The adapter is normally RUNNING here, so this is the shared configuration map.
			Map<String, ExtendedFlow> flowDefinitions = getMyConfiguration().getFlowDefMap();
			// With an option value, only that flow is started, after checking that it exists, is
			// STATIC and is not already running; each outcome becomes one report.
			if (cmd.getOptionValue()!=null) {
				// a specific flow was identified
					if (flowDefinitions.get(cmd.getOptionValue())!=null){

						ExtendedFlow flowDef = flowDefinitions.get(cmd.getOptionValue());

						if (FlowType.STATIC.equals(flowDef.getType())) {
							if (!(isflowRunning(flowDef))) {
		 
								try {
									startFlow(flowDefinitions.get(cmd.getOptionValue()));
									startFlowReply = new Command(new CommandReport(this.getName(),"Success","Flow "+cmd.getOptionValue()+" successfully started"));
								} catch (AdapterNotFoundException | ConsumerFlowStartException
										| ProducerFlowNotFoundException | ZookeeperConnectionException e) {
									startFlowReply = new Command(new CommandReport(this.getName(),"Error",e.getMessage()));
								}
							} else {
								startFlowReply = new Command(new CommandReport(this.getName(),"Error","The flow "+cmd.getOptionValue()+" is already started"));
							}
						} else {
							startFlowReply = new Command(new CommandReport(this.getName(),"Error","The flow "+cmd.getOptionValue()+" is a dynamic flow. it cannot be started"));
						}
					} else {
						startFlowReply = new Command(new CommandReport(this.getName(),"Error","The flow "+cmd.getOptionValue()+" does not exist"));
					}
		 	} else {
		 		// no specific flow identified: start all
				for (Map.Entry<String, ExtendedFlow> e : flowDefinitions.entrySet()) {

	                ExtendedFlow flowDef = e.getValue();
	                if (!flowDef.isAutoStarted()) { //already done
	                	if (!(isflowRunning(flowDef))) {
			                try {
			                	startFlow(flowDef);
							} catch (Exception e1) {
								log.error("Problem while starting flow: " + flowDef.getName() + " for adapter " + this.getName(), e1);
							}
	                	}
	                } 
				}
				startFlowReply = new Command(new CommandReport(this.getName(),"Success","All static flows successfully started"));
			}
			if (admin != null) {
				startFlowReply.setFromName(this.adapterName);
				startFlowReply.setTargetName(cmd.getFromName());
				admin.publish(startFlowReply);
			}
			break;
		case ResyncFlow:
			Command resyncFlowReply = null;
			if (cmd.getOptionValue()!=null) {
				log.info("Administrator requesting to resync flow:" + cmd.getOptionValue());
				// The named flow is looked up by its producer map key, and only an ACTIVE flow is
				// resynchronized.
				ProducerFlow flow= producerFlowsMap.get(cmd.getOptionValue());
				if (flow==null) {
					resyncFlowReply = new Command(new CommandReport(this.getName(), "Error", "The flow " + cmd.getOptionValue() + " is not started"));
				} else if (FlowStatus.ACTIVE.equals(flow.getStatus())) {
					log.debug("resynchronizing flow: " + flow.getFlowIdentifier());
					ActionReply reply = flow.resynchFlow();
					// The report text is the option value joined directly to the reply's
					// explanation.
					resyncFlowReply = new Command(new CommandReport(this.getName(), reply.getStatus().toString(), cmd.getOptionValue()+reply.getStatusExplanation()));
				} else {
					resyncFlowReply = new Command(new CommandReport(this.getName(), "Error", "The flow " + flow.getFlowIdentifier() + " is not in ACTIVE state. can't be resynchronized"));
				}
			} else {
				log.info("Administrator request to resync all flows");
				boolean allSuccess=true;
				String failedList="";
				// Only ACTIVE flows are resynchronized, and others are skipped without affecting
				// the outcome. Failed identifiers are collected each with a leading space, for
				// example " f1 f2".
				for (Entry<String, ProducerFlow> flowEntry : producerFlowsMap.entrySet()) {
					ProducerFlow flow = flowEntry.getValue();
					if (FlowStatus.ACTIVE.equals(flow.getStatus())) {
						log.debug("resynchronizing flow:" + flow.getFlowIdentifier());
						ActionReply reply = flow.resynchFlow();
						if (!ActionStatus.SUCCESS.equals(reply.getStatus())) {
							allSuccess=false;
							failedList=failedList+" "+flow.getFlowIdentifier();
						}
					}
				}
				if (allSuccess) {
					resyncFlowReply = new Command(new CommandReport(this.getName(), "Success", "All flows successfully resynchronized"));
				} else {
					resyncFlowReply = new Command(new CommandReport(this.getName(), "Warning", "the following flows failed to resynchronize : " + failedList));
				}
			}
			if (admin != null) {
				resyncFlowReply.setFromName(this.adapterName);
				resyncFlowReply.setTargetName(cmd.getFromName());
				admin.publish(resyncFlowReply);
			}

			break;
		default:
			// don't handle the report as we are generating those
			break;
		}
	}
}

/**
 * Matches producer flows by flow name, not by map key; ACTIVE, FAILOVER and STARTING count as
 * running, so a FAILED or stopped flow can be started again.
 */
private boolean isflowRunning(ExtendedFlow flowDef) {
	boolean isRunning = false;
	for (Entry<String, ProducerFlow> entry : producerFlowsMap.entrySet()) {
		if (entry.getValue().getFlowName().equals(flowDef.getName())){
			if (entry.getValue().getStatus().equals(FlowStatus.ACTIVE) || entry.getValue().getStatus().equals(FlowStatus.FAILOVER) || entry.getValue().getStatus().equals(FlowStatus.STARTING)) {
				isRunning = true;
				break;
			}
		}
	}
	return isRunning;
}

/**
 * Commands are filtered in this order: reports, commands for another host address, and commands
 * for another adapter name. A null address or target, or the target "all", matches every adapter.
 */
private boolean isConcerned(Command cmd) {
	// do not handle our own command reports or commands for others nodes
	if (Command.Type.Report.equals(cmd.getType())) {
		log.debug("not concerned!");
		return false;
	}
	if (cmd.getNodeAddress()!=null && !InetAddrUtils.isLocalHostAddress(cmd.getNodeAddress())) {
		log.debug("not concerned!");
		return false;
	}
	if (cmd.getTargetName()!=null && !"all".equals(cmd.getTargetName()) && !cmd.getTargetName().equals(this.adapterName)) {
		log.debug("not concerned!");
		return false;
	}
	log.debug("is concerned!");
	return true;
}

/**
 * Only a standby acts. It looks for members carrying its own _Standby name, treats the first match
 * in the cluster member set as the oldest, and goes active only when that member is the local one.
 */
public void startElectionHA() {
	if (log.isDebugEnabled())
		log.debug("start Election HA for " + this.adapterName);
	if (isActiveHA()) {
		if (log.isDebugEnabled())
			log.debug("I'm not in standby mode. Ignore");
		return;
	}
	Member oldestMember = null;
	for (Member member : this.hz.getCluster().getMembers()) {
		if (member.getAttributes().get(NAME_ATTRIBUTE) != null
				&& member.getAttributes().get(NAME_ATTRIBUTE).equals(this.adapterName)) {

			oldestMember = member;
			break;
		}
	}
	if (oldestMember == null) {
		// should never happen
		if (log.isDebugEnabled())
			log.debug("Strange... No member for " + this.adapterName);
		return;
	}

	if (oldestMember == this.hz.getCluster().getLocalMember()) {
		if (log.isDebugEnabled())
			log.debug("OK I'm the oldest member. It's time to get into action");
		try {
			// Activation is skipped, with a log line, if Hazelcast has already shut down.
			goActive();
		} catch (HazelcastInstanceNotActiveException e) {
			log.info("hazelcast no more active. do not go active. adapter probably shutting down");
		}
	} else {
		if (log.isDebugEnabled())
			log.debug("I'm too young for election");
	}
}

/**
 * Configuration listening is re-registered under the name without the suffix, so "adp_Standby"
 * becomes "adp". Then, under the lock, the member attribute is renamed, the consumer monitor
 * created and onInit run before the state becomes RUNNING. An onInit failure shuts the node down
 * and returns without throwing, and automatic flows start after the lock, as in start.
 */
private void goActive() {
	Member localMember = hz.getCluster().getLocalMember();
	// stop listening to changes in adapter configuration for the duration of the switch
	this.configurationManager.deregister();
	// String.replace removes every occurrence of the suffix.
	adapterName = adapterName.replace(STANDBY_SUFFIX, "");
	// register back to configuration manager:
	this.configurationManager.register(adapterName,this.adapterXMLConfiguration);

	synchronized (STARTSTOP_SYNCHRONIZATION) {

		log.info(String.format("Activating \"%s\" UMB Adapter to central repository", adapterName));
		localMember.setStringAttribute(NAME_ATTRIBUTE, adapterName);

		consumerMonitor = new ConsumerMonitor(adapterProperties);
		try {
			log.info(String.format("Initializing \"%s\" UMB Adapter", adapterName));
			onInit();
		} catch (AdapterInitializationException e) {
			log.error(String.format("Failed to initialize \"%s\" UMB Adapter", adapterName), e);
			setAdapterStatus(AdapterStatus.STOPPING);
			setHzMemberStatus(AdapterStatus.STOPPED);
			consumerMonitor.shutdown();
			configurationManager.deregister();
			hz.shutdown();
			setAdapterStatus(AdapterStatus.STOPPED);
			return;
		}

		setAdapterStatus(AdapterStatus.RUNNING);
		setHzMemberStatus(AdapterStatus.RUNNING);
	}
	try {
		startAutomaticProducers();
	} catch (ProducerFlowNotFoundException | ZookeeperConnectionException | AdapterNotFoundException
			| ConsumerFlowStartException e) {

		log.error("Cannot startAutomaticProducers", e);
	}
	startAutomaticConsumers();


}

/**
 * Null when zookeeper.connect was not among the adapter properties.
 */
public String getZookeeperConnect() {
	return zookeeperConnect;
}


}
