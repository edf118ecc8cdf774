/*
 * Consumes Kafka messages for a local adapter, either from a topic named directly or from a
 * producer flow of a target adapter. The constructors link the message handler back to the flow,
 * build the flow identifier, reject an identifier already in the adapter's consumer flow map, and
 * register the flow with JMX. startCollection puts the flow in that map and runs init(), which
 * resolves the target adapter, topic, broker health and KafkaConsumer. It then asks the target
 * adapter to create the producer flow when needed and starts a thread on consumerFlowRunnable.
 * Stop paths end in shutdownConsumerThread, which stops and joins the thread, commits and closes
 * the consumer. Status changes go through setStatus, and the commit methods lock on the
 * KafkaConsumer shared with the consumer thread.
 */
package com.hp.umb.adapter.consumer.internal;

import com.hp.uca.common.misc.DateTimeUtil;
import com.hp.uca.expert.event.BasicEvent;
import com.hp.umb.adapter.ActionReply;
import com.hp.umb.adapter.ActionStatus;
import com.hp.umb.adapter.AdapterStatus;
import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.FlowStatus;
import com.hp.umb.adapter.Parameter;
import com.hp.umb.adapter.configuration.AdapterConfiguration;
import com.hp.umb.adapter.configuration.ExtendedFlow;
import com.hp.umb.adapter.consumer.BaseConsumerFlowMXBean;
import com.hp.umb.adapter.consumer.BaseConsumerMessageHandler;
import com.hp.umb.adapter.consumer.ConsumerFlowInterface;
import com.hp.umb.adapter.consumer.ConsumerFlowStateEvent;
import com.hp.umb.adapter.consumer.ConsumerFlowStatusListenerInterface;
import com.hp.umb.adapter.consumer.ConsumerMessageHandlerGenericInterface;
import com.hp.umb.adapter.consumer.ConsumerMessageHandlerInterface;
import com.hp.umb.adapter.consumer.ConsumerMessageSetHandlerInterface;
import com.hp.umb.adapter.consumer.ConsumerMessagesHandlerInterface;
import com.hp.umb.adapter.exceptions.AdapterNotActiveException;
import com.hp.umb.adapter.exceptions.AdapterNotFoundException;
import com.hp.umb.adapter.exceptions.ConsumerFlowConfigurationException;
import com.hp.umb.adapter.exceptions.ConsumerFlowCreationException;
import com.hp.umb.adapter.exceptions.ConsumerFlowResyncException;
import com.hp.umb.adapter.exceptions.ConsumerFlowStartException;
import com.hp.umb.adapter.exceptions.ConsumerFlowStopException;
import com.hp.umb.adapter.exceptions.ProducerFlowNotFoundException;
import com.hp.umb.adapter.exceptions.ZookeeperConnectionException;
import com.hp.umb.adapter.internal.FlowsTooling;
import com.hp.umb.adapter.internal.configuration.AdapterPropertiesUtils;
import com.hp.umb.adapter.internal.utilities.BrokerCheckUtils;
import com.hp.umb.adapter.internal.utilities.JMXUtils;
import com.hp.umb.adapter.internal.utilities.StringMapConverter;
import com.hp.umb.config.FlowType;
import com.hp.umb.config.ReadOffsetValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kafka.serializer.Decoder;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.log4j.Logger;

/**
 * Implements the MXBean interface, so the getters below become attributes of the JMX object each
 * constructor registers under the flow identifier.
 */
public abstract class BaseConsumerFlow implements BaseConsumerFlowMXBean, ConsumerFlowInterface {

	/**
	 * Maps each handler style to its interface name and Class; getHandlerInterfaceType picks the
	 * constant from the handler class's own interfaces.
	 */
	public enum MessageHandlerType {
		ONE_BY_ONE("com.hp.umb.adapter.consumer.ConsumerMessageHandlerInterface", ConsumerMessageHandlerInterface.class), 
		MESSAGES_SET(
				"com.hp.umb.adapter.consumer.ConsumerMessageSetHandlerInterface", ConsumerMessageSetHandlerInterface.class), 
		MESSAGES(
						"com.hp.umb.adapter.consumer.ConsumerMessagesHandlerInterface", ConsumerMessagesHandlerInterface.class);

		private String interfaceName = "";

		private Class<?> interfaceClass;

		private MessageHandlerType(String interfaceName, Class<?> interfaceClass) {
			this.interfaceName = interfaceName;
			this.interfaceClass = interfaceClass;
		}

		public String interfaceName() {
			return interfaceName;
		}

		public Class<?> interfaceClass() {
			return interfaceClass;
		}
	}

	/**
	 * Set in init from readOffset, or to EARLIEST when readOffset is null, and it overrides any
	 * value from the adapter or flow properties.
	 */
	private static final String AUTO_OFFSET_RESET = "auto.offset.reset";
	private static final String CONSUMER_FLOW_THREAD_PREFIX = "T-ConsumerFlow-";
	private static final String FLOW = "Flow ";
	private static final String GROUP_ID = "group.id";
	/**
	 * Default for consumerMaxSetSize, printed in the connection log for set-style handlers.
	 */
	private static final int CONSUMER_MAX_SET_SIZE = 500;
	/**
	 * Default consumerTimeout in milliseconds; shutdownConsumerThread waits twice this value, e.g.
	 * 2000 ms, for the consumer thread to end.
	 */
	private static final int CONSUMER_TIMEOUT = 1000;
	protected static final int CONSUMER_TIMEOUT_UNIT = 25;
	/**
	 * Default delay passed to the consumer monitor when a monitored flow fails to start.
	 */
	private static final int DEFAULT_MONITORING_RESTART_PERIOD_IN_MILLISECONDS = 30000;
	private static final String SEPARATOR = "=============================================================\n";

	protected static final Logger log = Logger.getLogger(BaseConsumerFlow.class);

	/**
	 * Owner of the consumer flow map, adapter configurations, status listeners and consumer
	 * monitor that every lifecycle step reads or updates.
	 */
	protected BaseAdapter localAdapter;

	/**
	 * Set once by each constructor; used as the key in the adapter's flow map, in the JMX object
	 * name, and as the sole basis of equals and hashCode.
	 */
	protected String flowIdentifier;

	/**
	 * NONUMB for the direct constructor; otherwise null until initFlow copies the type from the
	 * target flow definition. It decides the topic naming and whether create, resync, audit and
	 * delete actions reach the target adapter.
	 */
	protected FlowType type;

	protected String requesterId;

	/**
	 * "None" for a direct flow; init may replace a producer group name here with the name of one
	 * running member of that group.
	 */
	protected String targetAdapter;

	// The original targetProducerGroup in case of failover on other adapter
	// of the same ProducerGroup
	protected String targetProducerGroup;

	// Action group name of the target adapter
	protected String targetAdapterActionGroup;

	protected String targetflowName;

	/**
	 * Sent to the target adapter with createFlow and shown in logs and audit; null for a direct
	 * flow.
	 */
	protected List<Parameter> parameters;

	/**
	 * Given directly to the first constructor, or computed by initFlow from the flow definition.
	 */
	protected String topic;

	/**
	 * Created by init only while null and closed and reset to null by shutdownConsumerThread; its
	 * monitor is the lock for commits and close.
	 */
	protected KafkaConsumer<Object, BasicEvent> kafkaConsumer;

	/**
	 * Passed to the KafkaConsumer constructor; while null, Kafka builds the key deserializer from
	 * the key.deserializer property instead.
	 */
	private Deserializer<Object> keyDeserializer = null;

	/**
	 * Set by setSerializerClass; when present its class name is also written into
	 * value.deserializer.
	 */
	private Deserializer<BasicEvent> valueDeserializer = null;

	static final String KEY_DESERIALIZER = "key.deserializer";

	static final String VALUE_DESERIALIZER = "value.deserializer";

	static final String DESERIALIZER_CLASS_DEFAULT_NAME = "com.hp.umb.adapter.internal.utilities.JavaClassSerializer";

	private String keyDeserializerClassName = DESERIALIZER_CLASS_DEFAULT_NAME;

	/**
	 * Class name last given to setSerializerClass, stored even when validation of that class then
	 * fails.
	 */
	private String valueDeserializerClassName = DESERIALIZER_CLASS_DEFAULT_NAME;

	protected long startTime;

	/**
	 * Linked to this flow in the constructors; its handler type decides which extra lines the
	 * connection log shows.
	 */
	protected ConsumerMessageHandlerGenericInterface<?> messageHandler;

	protected int consumerTimeout = CONSUMER_TIMEOUT;

	protected int consumerMaxSetSize = CONSUMER_MAX_SET_SIZE;

	/**
	 * When true, a failed start other than a missing producer flow is scheduled for retry on the
	 * consumer monitor instead of being thrown.
	 */
	protected boolean monitored = false;

	protected int monitoringRestartPeriod = DEFAULT_MONITORING_RESTART_PERIOD_IN_MILLISECONDS;

	/**
	 * Null only until the constructor's first setStatus call; startCollection uses it to refuse
	 * starting from busy or destroyed states.
	 */
	protected FlowStatus status;

	protected String statusExplanation;

	/**
	 * Run by consumerThread; shutdownConsumerThread asks it to stop and then clears the field.
	 */
	protected StoppableRunnable consumerFlowRunnable;

	static final String BOOTSTRAP_SERVERS = "bootstrap.servers";
	
	private Thread consumerThread;

	/**
	 * Updated only through the synchronized incrementNumberOfConsumedEvents.
	 */
	private int numberOfConsumedEvents = 0;

	private long lastEventTime = 0;
	
	private String stopReason = null;

	// set to true on a static consumer flow to send the create flow action
	// to the target adapter anyway
	private boolean autoStartedStaticConsumer = false;
	
	/**
	 * Copied from the flow definition by initFlow; init lays its consumer settings over the
	 * adapter defaults.
	 */
	private Properties brokerProperties;
	
	/**
	 * Filled by init just before the consumer is built; the same Properties object is reused, so
	 * keys from an earlier attempt stay unless overwritten.
	 */
	private Properties consumerFlowProperties = new Properties();
	
	private ReadOffsetValue readOffset;
	
	/**
	 * Atomic so the monitor and the flow can update it from different threads; reset to 0 after a
	 * successful create flow action.
	 */
	private AtomicLong nbRestart = new AtomicLong();
	/**
	 * When true, shutdownConsumerThread skips its final commitSync and committing is left to the
	 * commit methods.
	 */
	private boolean manualCommit;
	
	/**
	 * Next offset to read per partition, filled by storeMessagePartitionOffset and committed
	 * together by commitAllPartitions.
	 */
	Map<TopicPartition, OffsetAndMetadata> partitionsOffsets = new HashMap<TopicPartition, OffsetAndMetadata>();
	
	/**
	 * Picks one running member when the target name is a producer group.
	 */
	private Random randomGenerator = new Random();

	
	/**
	 * This constructor is used when the flow consumes a given topic directly
	 * (non UMB flow).
	 * 
	 * @param adapter
	 * @param messageHandler
	 *            the message handler to be notified on each message consumed
	 * @throws ConsumerFlowCreationException 
	 */
	public BaseConsumerFlow(BaseAdapter adapter, String requesterId, String topic, ConsumerMessageHandlerGenericInterface<?> messageHandler) throws ConsumerFlowCreationException {
		// Direct flow: the topic is given, so init skips target adapter resolution and consumes
		// that topic.
		this.localAdapter = adapter;
		this.requesterId = requesterId;

		// Placeholders shown in logs and audit, since a direct flow has no target adapter or flow.
		this.targetAdapter = "None";
		this.targetflowName = "None";
		this.messageHandler = messageHandler;
		this.topic = topic;

		// NONUMB makes init, resyncCollection, flowAction and auditCollection skip every call to a
		// target adapter.
		this.type = FlowType.NONUMB;
		if (messageHandler!=null) {
		
			// The back-link is set through a method declared on BaseConsumerMessageHandler, so any
			// other handler class is rejected here.
			if (!BaseConsumerMessageHandler.class.isAssignableFrom(messageHandler.getClass())){
				throw new ConsumerFlowCreationException("The messageHandler Class must extend the com.hp.umb.adapter.consumer.BaseConsumerMessageHandler class");
			}
			try {
				// Reflection reaches the non-public setConsumerFlow so the handler can reach this
				// flow; any reflection failure becomes a ConsumerFlowCreationException. The
				// handler receives the flow before flowIdentifier is set.
				Method privateSetFlowMethod = BaseConsumerMessageHandler.class.getDeclaredMethod("setConsumerFlow", BaseConsumerFlow.class);
				privateSetFlowMethod.setAccessible(true);
				privateSetFlowMethod.invoke(messageHandler, this);
			} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				throw new ConsumerFlowCreationException(e);
			}
		}

		// Identifier built from the local adapter name, requester id and topic.
		this.flowIdentifier = FlowsTooling.buildConsumerIdentifier(
		adapter.getName(), requesterId, topic);

		// check the flow does not already exist
		if (localAdapter.getConsumerFlowsMap()
		.get(flowIdentifier) != null) {
			
			// The map holds flows added by startCollection, so this rejects an identifier that is
			// started and not yet removed.
			String message = "A flow Consumer with Id=" + flowIdentifier + " Already exist!";
			log.error(message);
			throw new ConsumerFlowCreationException(message);
		}
		this.startTime = System.currentTimeMillis();
		// The first call finds status null, so it counts as a change and the adapter's status
		// listeners receive UNKNOWN.
		setStatus(FlowStatus.UNKNOWN, "Unknown status");
		
		// destroy unregisters the same name, built from the same identifier.
		JMXUtils.register("com.hp.umb.adapter.consumer:identifier=" + getFlowIdentifier(), this);
	}
	
	/**
	 * This constructor is used when the flow consumes a producer flow of a
	 * target adapter
	 * 
	 * @param adapter
	 * @param requesterId
	 * @param targetAdapterName
	 * @param targetflowName
	 * @param parameters
	 * @param messageHandler the message handler to be notified on each message consumed
	 * @throws ConsumerFlowCreationException 
	 */
	public BaseConsumerFlow(BaseAdapter adapter, String requesterId,
			String targetAdapterName, String targetflowName, List<Parameter> parameters, ConsumerMessageHandlerGenericInterface<?> messageHandler) throws ConsumerFlowCreationException {

		this.localAdapter = adapter;
		this.requesterId = requesterId;

		// Target names are kept as given; init may later treat targetAdapterName as a producer
		// group name.
		this.targetAdapter = targetAdapterName;
		this.targetflowName = targetflowName;
		this.parameters = parameters;
		this.messageHandler = messageHandler;
		
		if (messageHandler!=null) {
		
			if (!BaseConsumerMessageHandler.class.isAssignableFrom(messageHandler.getClass())){
				throw new ConsumerFlowCreationException("The messageHandler Class must extend the com.hp.umb.adapter.consumer.BaseConsumerMessageHandler class");
			}
			try {
				Method privateSetFlowMethod = BaseConsumerMessageHandler.class.getDeclaredMethod("setConsumerFlow", BaseConsumerFlow.class);
				privateSetFlowMethod.setAccessible(true);
				privateSetFlowMethod.invoke(messageHandler, this);
			} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				throw new ConsumerFlowCreationException(e);
			}
		}

		// Identifier built from four parts. type stays null here; init relies on
		// NONUMB.equals(null) being false to resolve the target adapter, and initFlow then sets
		// it.
		flowIdentifier = FlowsTooling.buildConsumerIdentifier(adapter.getName(), requesterId, targetAdapter, targetflowName);
		
		// check the flow does not already exist
		if (localAdapter.getConsumerFlowsMap().get(flowIdentifier) != null) {
			
			String message = "A flow Consumer with Id=" + flowIdentifier + " Already exist!";
			log.error(message);
			throw new ConsumerFlowCreationException(message);
		}
		this.startTime = System.currentTimeMillis();
		setStatus(FlowStatus.UNKNOWN, "Unknown status");
		
		JMXUtils.register("com.hp.umb.adapter.consumer:identifier=" + getFlowIdentifier(), this);
	}

	/**
	 * Same as the six-argument constructor, then sets whether a failed start is retried by the
	 * consumer monitor.
	 */
	public BaseConsumerFlow(BaseAdapter adapter, String requesterId,
			String targetAdapterName, String targetflowName, List<Parameter> parameters, ConsumerMessageHandlerGenericInterface<?> messageHandler, boolean monitored) throws ConsumerFlowCreationException {
		this(adapter,requesterId,targetAdapterName, targetflowName,parameters,messageHandler);
		this.monitored = monitored;
	}

	/**
	 * Adds the retry delay in milliseconds used when the monitored start fails.
	 */
	public BaseConsumerFlow(BaseAdapter adapter, String requesterId,
			String targetAdapterName, String targetflowName, List<Parameter> parameters, ConsumerMessageHandlerGenericInterface<?> messageHandler, boolean monitored, int monitoringRestartPeriod) throws ConsumerFlowCreationException {
		this(adapter,requesterId,targetAdapterName, targetflowName,parameters,messageHandler,monitored);
		this.monitoringRestartPeriod = monitoringRestartPeriod;
	}
	
	/**
	 * Adds the read position written to auto.offset.reset; null keeps the EARLIEST default.
	 */
	public BaseConsumerFlow(BaseAdapter adapter, String requesterId,
			String targetAdapterName, String targetflowName, List<Parameter> parameters, ConsumerMessageHandlerGenericInterface<?> messageHandler, boolean monitored, int monitoringRestartPeriod, ReadOffsetValue readOffset) throws ConsumerFlowCreationException {
		this(adapter,requesterId,targetAdapterName, targetflowName,parameters,messageHandler,monitored,monitoringRestartPeriod);
		this.readOffset = readOffset;
	}
	
	/**
	 * Looks only at interfaces declared directly on the given class, in declaration order, and the
	 * first one matching wins. Interfaces inherited from a superclass are not seen, and null is
	 * returned when none match.
	 */
	public static MessageHandlerType getHandlerInterfaceType(Class<?> messageHandlerClass) {
		Class<?>[] interfaces = messageHandlerClass.getInterfaces();
		for (Class<?> interf : interfaces) {
			if (interf.equals(ConsumerMessageSetHandlerInterface.class)) {
				return MessageHandlerType.MESSAGES_SET;
			}
			if (interf.equals(ConsumerMessageHandlerInterface.class)) {
				return MessageHandlerType.ONE_BY_ONE;
			}
			if (interf.equals(ConsumerMessagesHandlerInterface.class)) {
				return MessageHandlerType.MESSAGES;
			}
		}
		return null;
	}

	/**
	 * Static flows use the topic name from the definition, or one built from target adapter and
	 * flow name; other types get a topic built from local adapter, requester, target adapter and
	 * flow name.
	 */
	private void initFlow(ExtendedFlow flowdefinition)
			throws ProducerFlowNotFoundException {

		this.brokerProperties = flowdefinition.getBrokerProperties();
		
		this.type = flowdefinition.getType();
		if (type.equals(FlowType.STATIC)){

			if (flowdefinition.getTopicName()!=null) {
				this.topic = flowdefinition.getTopicName();
			}
			else
			{
				this.topic = FlowsTooling.buildStaticTopicName(targetAdapter, targetflowName);
			}
		}
		else
		{
			this.topic = FlowsTooling.buildDynamicTopicName(localAdapter
					.getName(), requesterId, targetAdapter, targetflowName);
		}
	}
	
	/**
	 * 
	 * initializes the consumer flow.
	 * 
	 * @throws ProducerFlowNotFoundException exception launched if the producer flow does not exist (or if the producer adapter is not well configured)
	 * @throws ConsumerFlowStartException 
	 * @throws AdapterNotFoundException 
	 * @throws ZookeeperConnectionException 
	 */
	@SuppressWarnings("unchecked")
	protected void init() throws ProducerFlowNotFoundException, ZookeeperConnectionException, AdapterNotFoundException, ConsumerFlowStartException {
		
		ExtendedFlow flowdefinition = null;
		
		// Direct flows have no target adapter, so the whole resolution block is skipped.
		if (!FlowType.NONUMB.equals(type)) {
			// After a failover targetProducerGroup holds the group name, so a restart resolves the
			// group again. Example: group "G" chose "A1"; on restart targetAdapter becomes "G"
			// and, if "G" has no configuration of its own, a running member is drawn again.
			if (targetProducerGroup!=null) {
				targetAdapter = targetProducerGroup;
			}
			AdapterConfiguration targetAdapterConfiguration = localAdapter
					.getAdapterConfigurationMap().get(targetAdapter);
			// No configuration under this name: the name is treated as a producer group and its
			// running members are collected.
			if (targetAdapterConfiguration == null) {
				// we cannot find the target Adapter, we try a connection to
				// producer of the same producer group
				List<String> producerGroupList = new ArrayList<String>();
				for (Map.Entry<String, AdapterConfiguration> adapterConfEntry : localAdapter
						.getAdapterConfigurationMap().entrySet()) {
					AdapterConfiguration adapterConf=adapterConfEntry.getValue();
					String effectiveTargetAdapter=adapterConfEntry.getKey();
					try {
						// A candidate must not end in "_Standby", must declare this producer
						// group, and its proxy must report RUNNING; adapters whose proxy lookup
						// throws are logged and skipped.
						if (!effectiveTargetAdapter.endsWith("_Standby")
								&& targetAdapter.equals(adapterConf.getProducerGroupName())
								&& localAdapter
										.getAdapterProxy(effectiveTargetAdapter)
										.getState().equals(AdapterStatus.RUNNING)) {
							producerGroupList.add(effectiveTargetAdapter);
						}
					} catch (AdapterNotActiveException | AdapterNotFoundException e) {
						log.info("Adapter checked:" + effectiveTargetAdapter
								+ " Exception:" + e.toString());
					}
				}
				if (producerGroupList.size() == 0) {
					String errorMsg = "Target Adapter (or Producer Group) '"
							+ targetAdapter + "' not started.";
					log.error(errorMsg);
					setStatus(FlowStatus.FAILED, errorMsg);
					throw new AdapterNotFoundException(errorMsg);
				} else {
					// Uniform pick among running members, e.g. three members give index 0, 1 or 2;
					// the group name is kept so a later restart can choose again.
					int index = randomGenerator.nextInt(producerGroupList.size());
					targetProducerGroup = targetAdapter;
					targetAdapter = producerGroupList.get(index);
					log.info("Adapter:'" + targetAdapter
							+ "' of the producer Group:'" + targetProducerGroup
							+ "' as beend selected");
					targetAdapterConfiguration = localAdapter
							.getAdapterConfigurationMap().get(targetAdapter);
				}
			}
			// With no flow map there is no definition, so initFlow, the broker check and the
			// flow-specific consumer settings are all skipped.
			if (targetAdapterConfiguration.getFlowDefMap() != null) {
			
				if (targetAdapterConfiguration
						.getFlowDefMap().get(targetflowName) == null) {
					String errorMsg = "Producer flow '" + targetflowName
							+ "' not found";
					log.error(errorMsg);
					setStatus(FlowStatus.FAILED, errorMsg);
					throw new ProducerFlowNotFoundException(errorMsg);
				}
				// Definitions that are not yet ExtendedFlow are copied into one; a reflection
				// failure during the copy marks the flow FAILED and aborts the start.
				if (targetAdapterConfiguration.getFlowDefMap().get(
						targetflowName) instanceof ExtendedFlow) {
					flowdefinition = targetAdapterConfiguration
							.getFlowDefMap().get(targetflowName);
				} 
				else 
				{
					try {
						flowdefinition = new ExtendedFlow(
								targetAdapterConfiguration.getFlowDefMap()
										.get(targetflowName));
					} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {	
						String errorMsg = "Target Adapter '" + targetAdapter
								+ "' not started due to: " + e.getMessage();

						// for attaching the stack trace only if In debug mode
						if (log.isDebugEnabled()) {
							log.debug(errorMsg, e);
						} else {
							log.error(errorMsg);
						}
						setStatus(FlowStatus.FAILED, errorMsg);
						throw new ConsumerFlowStartException(errorMsg);
					}
				}
				initFlow(flowdefinition);
			}
			// Action group of the adapter finally chosen, which may be a group member.
			targetAdapterActionGroup = targetAdapterConfiguration
					.getActionGroupName();
		}
		// The broker check runs only when the definition has broker properties with both
		// producer.bootstrap.servers and zookeeper.connect non-empty.
		if (flowdefinition != null) {
			Properties brokerProperities = flowdefinition.getBrokerProperties();
			if (brokerProperities != null) {
				String strBrokerUri = flowdefinition.getBrokerProperties().getProperty(
						"producer.bootstrap.servers");
				String strZookeeperUri = flowdefinition.getBrokerProperties().getProperty(
						"zookeeper.connect");
				if (strBrokerUri != null && !strBrokerUri.isEmpty()
						&& strZookeeperUri != null && !strZookeeperUri.isEmpty()) {
					String umbkafkaHealthyStr = "UMB Kafka Server is not available. ";
					boolean bisAlive = false;
					try {
						bisAlive = BrokerCheckUtils.isBrokerAlive(strZookeeperUri);
						String healthyStr = "Kafka Health Check "
								+ " Zookeeper URI:" + strZookeeperUri
								+ " Kafka URI:" + strBrokerUri
								+ " Result:"
								+ (bisAlive ? "UMB Kafka is alive" : umbkafkaHealthyStr);
						log.info(healthyStr);
						if (!bisAlive) {
							String errorMsg = umbkafkaHealthyStr
									+ targetflowName
									+ " The Adapter's flow services will not be available until "
									+ "UMB Kafka server is started.";
							log.warn(errorMsg);
							setStatus(FlowStatus.FAILED, errorMsg);
						}
					} catch (Exception e) {
					}

					// bisAlive is still false either when the check reports the broker down or
					// when the check threw; both cases end init with ZookeeperConnectionException.
					if (!bisAlive) {
						throw new ZookeeperConnectionException(umbkafkaHealthyStr);
					}
				} else {
					log.warn("Kafka Uri or Zookeepr URI is null");
				}
			}else{
				log.warn("Some Broker's Properties is null, please check your flow definition!");
			}
		}
		// The consumer is built only when none exists, so a repeated init reuses an open one.
		// Later puts win: adapter consumer properties with group.id, then flow broker overrides,
		// then auto.offset.reset, then the mandatory defaults.
		if (kafkaConsumer == null) {
			consumerFlowProperties.putAll(buildConsumerProperties(flowdefinition == null ? null : flowdefinition.getBroker()));


			// Override the default consumer properties from the broker properties defined for that flow
			if (brokerProperties!=null) {
				consumerFlowProperties.putAll(AdapterPropertiesUtils.retrieveConsumerPropertiesFromFlowDefinition(brokerProperties));
			}

			// readOffset, when set, replaces any auto.offset.reset that came from the adapter or
			// flow properties.
			if (readOffset != null)
				consumerFlowProperties.put(AUTO_OFFSET_RESET, readOffset.value());
			else
			consumerFlowProperties.put(AUTO_OFFSET_RESET, ReadOffsetValue.EARLIEST.value());
			
			// Applied last, so its deserializer names and enable.auto.commit win over every
			// earlier layer.
			addMandatoryDefaultProperties(consumerFlowProperties, flowdefinition);
			
			logConsumerFlowConnection(consumerFlowProperties);
			try {
				// Subscribes to the single resolved topic; if subscribe fails after construction,
				// the consumer is closed and cleared below so the next init builds a fresh one.
				kafkaConsumer = new KafkaConsumer<Object, BasicEvent>(consumerFlowProperties,keyDeserializer,valueDeserializer);
				kafkaConsumer.subscribe(Arrays.asList(topic));
			} catch (ConfigException ce) {
				log.error("Missing or incorrect mandatory configuration properties - check the adapter.properties file",ce);
				throw new ConsumerFlowStartException("Missing or incorrect mandatory configuration properties: " + ce.getMessage());
			}
			catch (Exception e) {
				String errorMsg = "mediation: zookeeper connection failed.";
				log.error(errorMsg, e);
				setStatus(FlowStatus.FAILED, errorMsg);
				if (kafkaConsumer != null) {
					kafkaConsumer.close();
				}
				kafkaConsumer=null;
				throw new ZookeeperConnectionException(errorMsg,e);
			}
		}
	}

	/**
	 * An explicit deserializer instance supplies its class name; otherwise a configured name is
	 * kept, or the default class name fills an empty one. bootstrap.servers falls back to
	 * producer.bootstrap.servers from the flow's broker properties. Auto commit is turned off, so
	 * offsets move only through the commit methods and the final commit in shutdownConsumerThread.
	 */
	@SuppressWarnings("deprecation")
	private void addMandatoryDefaultProperties(Properties consumerProperties, ExtendedFlow flowdefinition){
		//here we add the mandatory properties that did not appear in the consumer configuration of the adapter but still used by the consumer.
		
		// set key and value deserializers
		if (keyDeserializer==null){
			if (consumerProperties.getProperty(KEY_DESERIALIZER)==null ||
					( consumerProperties.getProperty(KEY_DESERIALIZER).isEmpty())) {
				//by default we use the Java class deserializer
				consumerProperties.put(KEY_DESERIALIZER, DESERIALIZER_CLASS_DEFAULT_NAME);
			}
		}else{
			consumerProperties.put(KEY_DESERIALIZER, keyDeserializer.getClass().getName());
		}
		if (valueDeserializer==null){
			if (consumerProperties.getProperty(VALUE_DESERIALIZER)==null ||
				( consumerProperties.getProperty(VALUE_DESERIALIZER).isEmpty())) {
				//by default we use the Java class deserializer
				consumerProperties.put(VALUE_DESERIALIZER, DESERIALIZER_CLASS_DEFAULT_NAME);
			}
		}else{
			consumerProperties.put(VALUE_DESERIALIZER, valueDeserializer.getClass().getName());
		}
		if ((flowdefinition != null) && (flowdefinition.getBrokerProperties()!=null)) {
			if (consumerProperties.getProperty(BOOTSTRAP_SERVERS)==null ||
					consumerProperties.getProperty(BOOTSTRAP_SERVERS).isEmpty()) {
				String producerBootstrapServers = flowdefinition.getBrokerProperties().getProperty("producer.bootstrap.servers");
				// left unset when missing, so the consumer creation reports the missing property
				if (producerBootstrapServers != null) {
					consumerProperties.put(BOOTSTRAP_SERVERS, producerBootstrapServers);
				}
			}
		}

		consumerProperties.put("enable.auto.commit", false);
	}

	/**
	 * write an info trace of the consumer flow connection properties
	 * @param props - properties to trace
	 */
	private void logConsumerFlowConnection(Properties props) {
		// Builds one multi-line info entry between separators, so all settings of a connection
		// appear together in the log.
		StringBuilder logMessage = new StringBuilder("\n"+SEPARATOR);
		logMessage.append("Consumer Flow Connection : "
				+ flowIdentifier + "\n");
		logMessage.append(formatKeyValue("requester Adapter",localAdapter.getName()));
		logMessage.append(formatKeyValue("requesterId",requesterId));
		logMessage.append(formatKeyValue("target Adapter",targetAdapter));
		logMessage.append(formatKeyValue("target Flow Name",targetflowName));		
		logMessage.append(formatKeyValue("Topic",topic));
		logMessage.append(formatKeyValue("flow Type",type.toString()));
		// Set-style handlers also show the batch size and the timeout that bounds filling a set;
		// one-by-one handlers show only their class.
		if (messageHandler!=null) {
			switch (getHandlerInterfaceType(messageHandler.getClass())){
			case MESSAGES :
			case MESSAGES_SET:
				logMessage.append(formatKeyValue("Message handler",messageHandler.getClass().getName()+ " (max set size : " + consumerMaxSetSize + ")"));
				logMessage.append(formatKeyValue("Consumer timeout",getConsumerTimeout()+ " ms"));
				break;
			case ONE_BY_ONE:
				logMessage.append(formatKeyValue("Message handler",messageHandler.getClass().getName()));
				break;
			default:
				break;
			}
		}
		if (parameters != null) {
			logMessage.append(formatKeyValue("parameters",parameters.toString()));
		}
		logMessage.append("   connection properties :\n");
		// Prints each effective property, including the deserializer and bootstrap values added by
		// addMandatoryDefaultProperties.
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			logMessage.append(formatKeyValue(entry.getKey()
					.toString(), entry.getValue().toString()));
		}
		
		logMessage.append(logConsumerSpecificParameters());
		
		logMessage.append(SEPARATOR);
		log.info(logMessage.toString());
	}
	/**
	 * Hook whose text is appended before the closing separator of the connection log; the base
	 * flow adds nothing.
	 */
	protected StringBuilder logConsumerSpecificParameters() {
		return new StringBuilder(); //nothing specific to add
	}
	/**
	 * Right-aligns keys to a 43-character column: "Topic" (5 characters) gets 38 leading spaces,
	 * and keys of 43 or more characters get none.
	 */
	protected String formatKeyValue(String key, String value){
		StringBuilder formatedPair = new StringBuilder();
		String filler = "                                           " .substring(Math.min(43, key.length()));
		formatedPair.append(filler);
		formatedPair.append(key);
		formatedPair.append(" = ");
		formatedPair.append(value);
		formatedPair.append('\n');
		return formatedPair.toString();
		
	}
	
	/**
	 * Load the properties
	 * @param brokerName - name of the broker whose consumer properties are loaded
	 * @return the properties object loaded
	 */
	private Properties buildConsumerProperties(String brokerName) {
		// Loads the adapter's consumer properties for the given broker name, which is null for a
		// direct flow.
		Properties props = AdapterPropertiesUtils.retrieveConsumerProperties(localAdapter.getAdapterProperties(),brokerName);
		
		//for default properties the actual Adapter's Id is the Consumer Group name
		props.setProperty(GROUP_ID, localAdapter.getConsumerGroupName());

		return props;
	}

	/**
	 * Starts the consumption of messages by the consumer flow
	 * 
	 * @throws AdapterNotFoundException
	 * @throws ConsumerFlowStartException
	 * @throws ProducerFlowNotFoundException
	 * @throws ZookeeperConnectionException 
	 */
	@Override
	public void startCollection() throws AdapterNotFoundException,
			ConsumerFlowStartException, ProducerFlowNotFoundException, ZookeeperConnectionException, AdapterNotActiveException {

		
		// Any state not listed, such as UNKNOWN, INACTIVE or FAILED, may start; the listed states
		// mean a start is running, the flow is live, or it is destroyed.
		switch (status) {
		case ACTIVE:
		case FAILOVER:
		case STARTING:
		case STOPPING:
		case DESTROYED:
			String message = "startCollection Failed: ConsumerFLow is in an invalid state ("
					+ status + ")";
			log.error(message);
			throw new ConsumerFlowStartException(message);
		default:
			ConsumerFlowStartException initException = null;
			try {
				// Registered before init so the flow is visible while starting; every path that
				// gives up removes it again, while a monitored retry keeps it.
				localAdapter.getConsumerFlowsMap().put(flowIdentifier, this);

				setStatus(FlowStatus.STARTING, "flow being started...");
				init();

				// the create flow action is sent for a dynamic flow or an
				// auto-started static flow; other static flows are already
				// declared in the configuration of the target adapter
				if (type.equals(FlowType.DYNAMIC) || autoStartedStaticConsumer) {
					log.info("Calling Action create flow on " + targetAdapter
							+ " flowIdentifier:" + flowIdentifier);
					ActionReply result = localAdapter.getAdapterProxy(
							targetAdapter).createFlow(requesterId, targetflowName,
							parameters);
					log.info("CreateFlow action result: " + result.toString());
					// Only a SUCCESS reply makes the flow ACTIVE; a failed reply becomes
					// initException, which is thrown after the try and so is not retried by the
					// monitor even when monitored.
					if (result.getStatus().equals(ActionStatus.SUCCESS)) {
						message = "Collection successfully started";
						log.info(FLOW + getFlowIdentifier() + ": " + message);
						setStatus(FlowStatus.ACTIVE, message);
						// the flow has been restarted
						nbRestart.set(0);
					} else {
						message= "failed to start collection flow. (reason:"
								+ result.getStatusExplanation() + ")";
						log.error(FLOW
								+ getFlowIdentifier() + message);
						setStatus(FlowStatus.FAILED, message);
						initException = new ConsumerFlowStartException(
								result.getStatusExplanation());
					}
				} else {
					// Direct flows and static flows declared on the target need no remote action
					// and become ACTIVE as soon as init succeeds.
					setStatus(FlowStatus.ACTIVE, "Collection successfully started");
				}
				if (initException == null) {
					
					// Starts a thread only when none is alive, so a restart cannot run two
					// consumer threads on the same KafkaConsumer.
					if (consumerThread == null || !consumerThread.isAlive()) {
						log.info("starting collection flow Thread : '"
							+ flowIdentifier + "' on topic:'"
							+ topic + "'");
						consumerThread = new Thread(consumerFlowRunnable,
								CONSUMER_FLOW_THREAD_PREFIX + flowIdentifier);
						consumerThread.start();
					}
					
				}

			}
			// ProducerFlowNotFoundException is treated differently: the flow
			// is aborted even when it is monitored
			catch (ProducerFlowNotFoundException e) {
				setStatus(FlowStatus.FAILED,"Start failed with error: " + e.getMessage());
				if (log.isInfoEnabled())
					log.info("ConsumerFLow '" + flowIdentifier + "' Start failed :", e);
				localAdapter.getConsumerFlowsMap().remove(flowIdentifier);
				throw e;
			} 
			catch (Exception e) 
			{
				// Any other failure marks the flow FAILED; unmonitored flows are removed and
				// rethrown, monitored ones stay registered and are queued for a retry after the
				// restart period.
				setStatus(FlowStatus.FAILED,"Start failed with error: " + e.getMessage());
				if (log.isInfoEnabled())
					log.info("ConsumerFLow '" + flowIdentifier + "' Start failed :", e);
				if(!monitored){
					localAdapter.getConsumerFlowsMap().remove(flowIdentifier);
					throw e;
				}
				log.info("ConsumerFlow connection Failed with error: " + e.getMessage() +". connection will be retried");
				localAdapter.getConsumerMonitor().addItem(getMonitoringRestartPeriod(),this);
			}
			
			// A refused create flow action unregisters the flow and reports the target adapter's
			// explanation to the caller.
			if (initException != null) {
				localAdapter.getConsumerFlowsMap().remove(flowIdentifier);
				throw initException;
			}

			break;
		}
	}

	/**
	 * Resyncronises the flow for the requester and sending adapter
	 * 
	 * @throws AdapterNotFoundException
	 * @throws ConsumerFlowResyncException
	 * @throws AdapterNotActiveException 
	 */
	@Override
	public void resyncCollection() throws AdapterNotFoundException,
			ConsumerFlowResyncException, AdapterNotActiveException {

		// Only an ACTIVE flow with a target adapter is resynchronized; in any other case the
		// method returns without doing anything. Dynamic flows name the producer flow with local
		// adapter, requester, target adapter and flow; static ones with target adapter and flow
		// only.
		if (getStatus().equals(FlowStatus.ACTIVE)&&!FlowType.NONUMB.equals(type)) {
			
			log.info("Calling Action resyncflow on " + targetAdapter
					+ " flowId: " + flowIdentifier);

			String producerFlowIdentifier = type.equals(FlowType.DYNAMIC)?
			FlowsTooling.buildProducerDynamicIdentifier(
					localAdapter.getName(), getRequesterId(),
					getTargetAdapter(), getTargetFlowName())
					:
						FlowsTooling.buildProducerStaticIdentifier(
								getTargetAdapter(), getTargetFlowName());

			ActionReply result = localAdapter.getAdapterProxy(targetAdapter)
					.resynchFlow(producerFlowIdentifier);
			log.info("ResyncFlow action result: " + result.toString());

			// Failure marks the flow FAILED and throws; success sets ACTIVE again, which only
			// updates the explanation because the status itself is unchanged and listeners are not
			// notified.
			if (!result.getStatus().equals(ActionStatus.SUCCESS)) {
				
				setStatus(FlowStatus.FAILED, "failed to resync collection flow. (reason:"
						+ result.getStatusExplanation() + ")");
				throw new ConsumerFlowResyncException(result.getStatusExplanation());
			}
			setStatus(FlowStatus.ACTIVE, "flow successfuly Resynchronized");
		}
	}

	/**
	 * Forwards a named action to the matching producer flow; a flow that is not ACTIVE, or a
	 * direct flow, gets a FAILED reply instead of an exception.
	 */
	@Override
	public ActionReply flowAction(String actionName, List<Parameter> parameters) throws AdapterNotFoundException, AdapterNotActiveException {
		if (getStatus().equals(FlowStatus.ACTIVE)&&!FlowType.NONUMB.equals(type)) {
			
			log.info("Calling Action flowAction on " + targetAdapter
					+ " flowId: " + flowIdentifier);

			String producerFlowIdentifier = type.equals(FlowType.DYNAMIC)?
			FlowsTooling.buildProducerDynamicIdentifier(
					localAdapter.getName(), getRequesterId(),
					getTargetAdapter(), getTargetFlowName())
							:
							FlowsTooling.buildProducerStaticIdentifier(
									getTargetAdapter(), getTargetFlowName());
			
			ActionReply result = localAdapter.getAdapterProxy(targetAdapter)
					.flowAction(producerFlowIdentifier, actionName, parameters);
			log.info("flowAction action result: " + result.toString());

			return result;
		}
		return new ActionReply(ActionStatus.FAILED, "Bad Flow status. Can't execute Action");
	}

	/**
	 * Stops the consumer flow
	 * 
	 * @param reason
	 * @throws AdapterNotActiveException
	 * @throws AdapterNotFoundException
	 * @throws ConsumerFlowStopException
	 */
	@Override
	public void stopCollection(String reason) throws AdapterNotActiveException,
			AdapterNotFoundException, ConsumerFlowStopException {

		// Removed from the map first in every state, so even an already stopped flow ends
		// unregistered.
		localAdapter.getConsumerFlowsMap().remove(flowIdentifier);
		log.info("Stopping Consumer flow : id=" + flowIdentifier);
		// These states are treated as already stopped: the call only logs and changes no status.
		if (status.equals(FlowStatus.DESTROYED)||status.equals(FlowStatus.STOPPING)||status.equals(FlowStatus.UNKNOWN)||status.equals(FlowStatus.INACTIVE)) {
			String message = " ConsumerFLow is already stopped with status:"+status;
			log.info(message);
		} else {
			
			// launch the stop method of the instance depending if the producer is dynamic or static
			stopCollectionInternal(true,reason);
		}
	}
	
	/**
	 * Asks the target adapter to delete this requester's dynamic producer flow; the finally block
	 * shuts the consumer thread down even when the reply fails or the call throws.
	 */
	private void stopPeerProducerFlow(String reason) throws AdapterNotActiveException,
			AdapterNotFoundException, ConsumerFlowStopException {

		String producerFlowIdentifier = FlowsTooling
				.buildProducerDynamicIdentifier(localAdapter.getName(),
						getRequesterId(), getTargetAdapter(), getTargetFlowName());

		ActionReply result = null;
		try {
			// ask the target adapter to delete the producer flow
			result = localAdapter.getAdapterProxy(targetAdapter).deleteFlow(
					producerFlowIdentifier);
			if (!result.getStatus().equals(ActionStatus.SUCCESS)) {
				setStatus(FlowStatus.FAILED, "failed to stop consumer flow. (Reason:"
						+ result.getStatusExplanation() + ")");
				throw new ConsumerFlowStopException(result.getStatusExplanation());
			}
			// in failed state the reason of stop is the failure
			if (!status.equals(FlowStatus.FAILED))
				setStatus(FlowStatus.INACTIVE, "flow stopped. Reason: " + reason);
			log.info(FLOW + flowIdentifier
					+ " successfully stopped");
		} finally {
			shutdownConsumerThread();
		}

	}

	/**
	 * Stops only the local consumer; a FAILED status keeps its explanation as the reason shown.
	 */
	private void stopConsumerFlow(String reason) {
		shutdownConsumerThread();
		
		// in failed state the reason of stop is the failure
		if (!status.equals(FlowStatus.FAILED))
			setStatus(FlowStatus.INACTIVE, "flow stopped. Reason: " + reason);
	}

	/**
	 * Public so callers can pass stopPeer false and stop only the local consumer. A FAILED flow is
	 * taken off the consumer monitor so no retry restarts it; otherwise only dynamic flows with
	 * stopPeer true delete the producer flow on the target adapter.
	 */
	public void stopCollectionInternal(boolean stopPeer, String reason) throws AdapterNotActiveException, AdapterNotFoundException, ConsumerFlowStopException {
		stopReason=reason;
		if (status.equals(FlowStatus.FAILED)) {
			// a failed flow is no longer monitored and only its consumer thread is stopped
			if(monitored) localAdapter.getConsumerMonitor().removeItem(this);
			shutdownConsumerThread();
			setStatus(FlowStatus.INACTIVE, "flow consumer thread is stopped...Reason: " + reason);
		} else {
			setStatus(FlowStatus.STOPPING, "flow consumer thread being stopped...Reason: " + reason);
			if (type != null) {
				if (type.equals(FlowType.DYNAMIC)&&stopPeer) {
					stopPeerProducerFlow(reason);
				} else {
					stopConsumerFlow(reason);
				}
			}
		}
	}

	/**
	 * Loads the audit data for the flow
	 * 
	 * @throws AdapterNotFoundException
	 * @throws AdapterNotActiveException 
	 */
	@Override
	public String auditCollection() throws AdapterNotFoundException, AdapterNotActiveException {
		// Local flow data comes first; the producer side is added only for running flows that have
		// a target adapter.
		StringBuilder buf = new StringBuilder();
		buf.append(
				"\t-------------------Consumer Flow Data----------------------\n");
		buf.append(StringMapConverter.mapToString(getConsumerAudit()));
		
		if (status.equals(FlowStatus.FAILED)||status.equals(FlowStatus.INACTIVE)||status.equals(FlowStatus.UNKNOWN)) {
			return buf.toString();
		}

		// check if FlowType is NONUMB 
		if(getType().equals(FlowType.NONUMB))
		{	
			return buf.toString();
		}

		String producerFlowIdentifier = type.equals(FlowType.DYNAMIC)?
		FlowsTooling.buildProducerDynamicIdentifier(
				localAdapter.getName(), getRequesterId(),
				getTargetAdapter(), getTargetFlowName())
				:
					FlowsTooling.buildProducerStaticIdentifier(
							getTargetAdapter(), getTargetFlowName());

		ActionReply result = localAdapter.getAdapterProxy(targetAdapter)
				.auditFlow(producerFlowIdentifier);
		// A null reply is only logged, and the audit still returns the local part.
		if (result == null)
			log.error("auditFlow id=" + flowIdentifier + " failed!");
		else if (result.getStatus().equals(ActionStatus.SUCCESS)) {
			if (result.getRawData() != null) {
				buf.append(result.getRawData());
			}
		} else {
			buf.append(String.format("AuditFlow Action failed: %s",
					result.getStatusExplanation()));
		}

		return buf.toString();
	}

	/**
	 * Order matters: request stop, wait up to twice consumerTimeout (2000 ms with the default),
	 * then close the consumer. A thread still BLOCKED after the wait triggers wakeup(), which
	 * makes a blocking KafkaConsumer call in that thread throw WakeupException.
	 */
	private void shutdownConsumerThread() {
		boolean isBlock = false;
		
		if (consumerFlowRunnable != null) {
			consumerFlowRunnable.requestToStop();
			if (consumerThread != null) {
				try {
					consumerThread.join(2 * getConsumerTimeout());
				} catch (InterruptedException e) {
				}
				if(consumerThread.getState()!=null && consumerThread.getState() == Thread.State.BLOCKED) isBlock=true;						
				}
			// Cleared so a second shutdown skips the stop request and join.
			consumerFlowRunnable = null;
			}
		
		consumerThread = null;
		
		if (kafkaConsumer != null) {
			if (isBlock) {
				String message = " Thread consumerThread is blocked,Wake up the consumer thread from IO epoll() awaiting stage";
				log.info(message);
				kafkaConsumer.wakeup();
			}
			
			// Same lock as the commit methods, so a handler's commit cannot run while the final
			// commit and close happen.
			synchronized (kafkaConsumer) {
				try {
					// With manualCommit false the positions reached are committed before closing;
					// with manual commit the handler's explicit commits are left as they are.
					if (!isManualCommit())
					{
						kafkaConsumer.commitSync();
					}
				} catch (KafkaException e) {
					// after a wakeup or a failed commit the consumer must still be closed
					log.warn("Last commit before closing the kafka Consumer failed", e);
				}
				log.info("Close the kafka Consumer thread.");
				kafkaConsumer.close();
				// Cleared so the next init builds a new consumer.
				kafkaConsumer = null;
		
			}

		}
	}

	/**
	 * Writes DESTROYED directly rather than through setStatus, so listeners are not notified;
	 * startCollection refuses DESTROYED afterwards.
	 */
	@Override
	public void destroy() {
		shutdownConsumerThread();
		status = FlowStatus.DESTROYED;
		statusExplanation="by destroy() method";
		localAdapter.getConsumerFlowsMap().remove(flowIdentifier);
		
		JMXUtils.unRegister("com.hp.umb.adapter.consumer:identifier=" + getFlowIdentifier());
	}

	@Override
	public BaseAdapter getLocalAdapter() {
		return localAdapter;
	}

	@Override
	public String getFlowIdentifier() {
		return flowIdentifier;
	}

	@Override
	public FlowType getType() {
		return type;
	}

	@Override
	public String getRequesterId() {
		return requesterId;
	}

	@Override
	public String getTargetAdapter() {
		return targetAdapter;
	}

	@Override
	public String getTargetFlowName() {
		return targetflowName;
	}

	@Override
	public List<Parameter> getParameters() {
		return parameters;
	}
	
	/**
	 * A null parameter list yields a new empty list; otherwise each Parameter's toString in list
	 * order.
	 */
	@Override
	public List<String> getParametersAsStrings() {
		if (parameters == null) {
			return new ArrayList<String>();
		}
		List<String> paramsAsStrings = new ArrayList<String>(parameters.size());
		for (Parameter param : parameters){
			paramsAsStrings.add(param.toString());
		}
		return paramsAsStrings;
	}

	@Override
	public String getTopic() {
		return topic;
	}

	@Override
	public String getStartTime() {
		return DateTimeUtil.toString(startTime);
	}

	@Override
	public FlowStatus getStatus() {
		return status;
	}

	@Override
	public String getStatusExplanation() {
		return statusExplanation;
	}

	@Override
	public String getStopReason() {
		return stopReason;
	}
	
	@Override
	public void setAutoStartedStaticConsumer(boolean auto) {
		autoStartedStaticConsumer = auto;
	}

	@Override
	public boolean isAutoStartedStaticConsumer() {
		return autoStartedStaticConsumer;
	}

	@Override
	public boolean isMonitored() {
		return monitored;
	}

	@Override
	public void setMonitored(boolean monitored) {
		this.monitored = monitored;
	}	
	
	/**
	 * Set the flow status. If the status is changed => notify the status listeners (if any)
	 * @param status
	 * @param statusExplanation
	 */
	@Override
	public void setStatus(FlowStatus status, String statusExplanation) 
	{
		// The explanation is always replaced, but listeners hear only a real change of status
		// value. They are called synchronously on the caller's thread, and an exception from one
		// reaches the caller and skips the rest.
		boolean statusHasChanged = false;
		if (this.status == null || !this.status.equals(status))	
		{ //the status will be changed
			statusHasChanged = true;
		}
		this.status = status;		
		this.statusExplanation = statusExplanation;
		if (log.isDebugEnabled())
			log.debug("Setting Consumer Flow '" + flowIdentifier + "' status to " + status);
		if (statusHasChanged && !localAdapter.getConsumerFlowStatusListeners().isEmpty()) { //inform the listeners
			ConsumerFlowStateEvent event = new ConsumerFlowStateEvent(this, status, statusExplanation);
			for (ConsumerFlowStatusListenerInterface listener : localAdapter.getConsumerFlowStatusListeners())
			{
				listener.onFlowStateChange(event);
			}
		}
	}

	/**
	 * the time to keep the thread spinning in milliseconds.
	 * 
	 * @return
	 */
	@Override
	public int getConsumerTimeout() {
		return consumerTimeout;
	}

	/**
	 * Set the time to wait to fill the set of messages. Spinning thread on
	 * previous call to the consumer with the timeout value
	 * 
	 * @param consumerTimeout
	 */
	@Override
	public void setConsumerTimeout(int consumerTimeout) {
		this.consumerTimeout = consumerTimeout;
	}

	@Override
	public int getConsumerMaxSetSize() {
		return consumerMaxSetSize;
	}

	@Override
	public void setConsumerMaxSetSize(int consumerMaxSetSize) {
		this.consumerMaxSetSize = consumerMaxSetSize;
	}

	@Override
	public int getNumberOfConsumedEvents() {
		return numberOfConsumedEvents;
	}
	
	@Override
	public ReadOffsetValue getReadOffset(){
		return readOffset;
	}

	public void setReadOffset(ReadOffsetValue readOffset) {
		this.readOffset = readOffset;
	}

	/**
	 * Synchronized on the flow so concurrent batches add correctly: a batch of 20 events adds 20
	 * here and to the adapter total, and lastEventTime takes the value given.
	 */
	public synchronized void incrementNumberOfConsumedEvents(int eventNumber,
			long lastEventTime) {
		this.numberOfConsumedEvents += eventNumber;
		this.lastEventTime = lastEventTime;
		localAdapter.incrementTotalNumberOfConsumedEvents(eventNumber,
				lastEventTime);
	}

	@Override
	public String getLastEventTime() {
		return DateTimeUtil.toString(lastEventTime);
	}

	public Properties getConsumerFlowProperties() {
		return consumerFlowProperties;
	}

	/**
	 * @return the MonitoringRestartPeriod in milliseconds
	 */
	@Override
	public int getMonitoringRestartPeriod() {
		return monitoringRestartPeriod;
	}

	/**
	 * the monitoring restart period is used by the consumer Monitoring task if
	 * the consumer flow is not joinable
	 * 
	 * @param monitoringRestartPeriod
	 *            the monitoringRestartPeriod to set
	 */
	@Override
	public void setMonitoringRestartPeriod(int monitoringRestartPeriod) {
		this.monitoringRestartPeriod = monitoringRestartPeriod;
	}

	
	/**
	 * load the Audit data for the Consumer
	 * @return map of audit data
	 */
	private Map<String, String> getConsumerAudit() {

		// A HashMap, so entry order in the audit text is not fixed; null parameters are shown as
		// "<null>".
		Map<String, String> auditMap = new HashMap<String, String>();
		auditMap.put("Target Flow Name", this.getTargetFlowName());
		auditMap.put("Identifier", this.getFlowIdentifier());
		auditMap.put("Topic", this.getTopic());
		auditMap.put("Type", this.getType() !=null ? this.getType().toString() : "UNKNOWN");
		auditMap.put("Requester Id", this.getRequesterId());
		auditMap.put("Target Adapter", this.getTargetAdapter());
		auditMap.put("Parameters", this.getParameters() !=null ? this.getParameters().toString() : "<null>");
		auditMap.put("Status", this.getStatus().toString());
		auditMap.put("Status Explanation", this.getStatusExplanation());
		auditMap.put("Start Time", this.getStartTime());
		auditMap.put("Number Of Consumed Events", String.valueOf(this.getNumberOfConsumedEvents()));
		auditMap.put("Last Event Time", this.getLastEventTime());

		return auditMap;
	}
	
	/**
	 * Read by callers that track restarts; reset to 0 after a successful create flow action.
	 */
	public long getNbRestart() {
		return nbRestart.get();
	}
	
	/**
	 * Atomic increment returning the new count, e.g. 0 becomes 1.
	 */
	public long incrementNbRestart() {
		return nbRestart.incrementAndGet();
	}
	
	/**
	 * Two flows are equal when their identifiers match, whatever the rest of their state.
	 */
	@Override
	public boolean equals(Object obj) {

		boolean result = false;

		if (obj != null && obj instanceof BaseConsumerFlow) {
			BaseConsumerFlow otherFlow = (BaseConsumerFlow) obj;
			result = this.flowIdentifier.equals(otherFlow.flowIdentifier);
		}

		return result;
	}

	/**
	 * Consistent with equals: both use only flowIdentifier, which each constructor sets before the
	 * object is used.
	 */
	@Override
	public int hashCode() {
		return this.flowIdentifier.hashCode();
	}
	/**
	 * Returns the key deserializer class name; the value one is returned by
	 * getValueDeserializerClass.
	 */
	public String getDeserializerClassName() 
	{
		return keyDeserializerClassName;
	}
	/**
	 * Must run before init builds the consumer, since the instance and its class name are used
	 * only then. The class is checked for a Deserializer or Decoder interface, then built with its
	 * no-argument constructor; every failure becomes a ConsumerFlowConfigurationException.
	 */
	public void setSerializerClass(String deserializerClassName) throws ConsumerFlowConfigurationException 
	{	

		this.valueDeserializerClassName = deserializerClassName;
		checkSerializationClass(deserializerClassName);


		try 
		{
			valueDeserializer = (Deserializer<BasicEvent>) Class.forName(deserializerClassName).newInstance();
		} 
		catch (Exception e) 
		{
			log.error("value and key deserializer creation failed", e);
			throw new ConsumerFlowConfigurationException("failed to create the deserializer: " + deserializerClassName, e);
		} 
	}
	/**
	 * Loads the class by name and accepts it only when checkInterface finds a supported interface
	 * in its hierarchy.
	 */
	private void checkSerializationClass(String serializerClass) throws ConsumerFlowConfigurationException {
		
		boolean valid=false;
		
		Class<?> serialClass;
		try {
			serialClass = Class.forName(serializerClass);
		} catch (ClassNotFoundException e) {
			throw new ConsumerFlowConfigurationException("failed to get serialization Class: " + serializerClass,e);
		}
		
		valid=checkInterface(serialClass);
		
		if (!valid) {
			throw new ConsumerFlowConfigurationException("The provided serialization Class: " + serializerClass+" does not implement the org.apache.kafka.common.serialization.Deserializer interface");
		}
	}

	/**
	 * checks whether the class or one of its superclasses implements a supported serialization interface
	 * @param serialClass
	 */
	private boolean checkInterface(Class<?> serialClass) {
			
			// Checks the interfaces declared directly on the class, then walks up superclasses. A
			// class with no interfaces of its own that extends one implementing Deserializer is
			// accepted on the second level.
			boolean valid=false;
			
			Class<?>[] interfaces = serialClass.getInterfaces();
			for (Class<?> inter : interfaces) {
				if (inter.equals(Deserializer.class)) {
					valid=true;
				}
				else if (inter.equals(Decoder.class)) {
						valid=true;
				}
			}
			if (!valid && serialClass.getSuperclass()!=null){
				valid=checkInterface(serialClass.getSuperclass());
			}
			
		
		return valid;
	}

	/**
	 * Commits the positions from the last poll for every assigned partition, under the consumer
	 * lock.
	 */
	@Override
	public void commit() {
		synchronized (kafkaConsumer) {
			kafkaConsumer.commitSync();
		}
	}
	
	/**
	 * Commits the per-partition offsets gathered by storeMessagePartitionOffset in a single call.
	 */
	@Override
	public void commitAllPartitions() {
		kafkaConsumer.commitSync(partitionsOffsets);
	}

	
	/**
	 * Kafka commits the next offset to read, so a message at offset 41 in partition 3 commits 42
	 * for partition 3 of this topic.
	 */
	@Override
	public void commit(BasicEvent message) {
		Map<TopicPartition, OffsetAndMetadata> partitionsOffsetsMap = new HashMap<TopicPartition, OffsetAndMetadata>();
		
		TopicPartition topicPartition = new TopicPartition(topic, message.getPartition());
		OffsetAndMetadata offsetMetadata = new OffsetAndMetadata(message.getOffset() + 1);
		
		partitionsOffsetsMap.put(topicPartition, offsetMetadata);
		synchronized (kafkaConsumer) {
			kafkaConsumer.commitSync(partitionsOffsetsMap);
		}
	}
	/**
	 * Commits one caller-supplied partition offset under the consumer lock; the value is used as
	 * given, with no +1.
	 */
	@Override
	public void commit(TopicPartition topicPartition, OffsetAndMetadata offsetAndMetadata) {
		synchronized (kafkaConsumer) {
		Map<TopicPartition, OffsetAndMetadata> partitionOffset=new HashMap<TopicPartition, OffsetAndMetadata>();
		
		partitionOffset.put(topicPartition, offsetAndMetadata);
		kafkaConsumer.commitSync(partitionOffset);
		}

	}

	/**
	 * Name last passed to setSerializerClass, or the default class name.
	 */
	public String getValueDeserializerClass() 
	{
		return valueDeserializerClassName;
	}
	
	/**
	 * Partitions currently assigned to this consumer by the group.
	 */
	public Set<TopicPartition> getPartitionsAssigned() {
		return kafkaConsumer.assignment();
	}
	
	/**
	 * The live consumer, null before init or after shutdown.
	 */
	public KafkaConsumer<Object, BasicEvent> getKafkaConsumer() {
		return kafkaConsumer;
	}
	
	public boolean isManualCommit() {
		return manualCommit;
	}

	/**
	 * Read by shutdownConsumerThread to decide on the final commit.
	 */
	@Override
	public void setManualCommit(boolean manualCommit) {
		this.manualCommit = manualCommit;
	}

	/**
	 * Reads the committed offset under the consumer lock; returns -1 when the group has none for
	 * that partition.
	 */
	@Override
	public long committedOffsets(TopicPartition topicPartition) 
	{
		OffsetAndMetadata offsetAndMetadata;
		
		synchronized (kafkaConsumer) {
			offsetAndMetadata = kafkaConsumer.committed(topicPartition);
		}
		if (offsetAndMetadata!=null)
		{
			return offsetAndMetadata.offset();
		}
		
		return -1;
	}

	/**
	 * Keeps one entry per partition and later messages overwrite it: offsets 10 then 12 on the
	 * same partition leave 13 stored.
	 */
	public void storeMessagePartitionOffset(BasicEvent message) {
		partitionsOffsets.put(new TopicPartition(topic,message.getPartition()), new OffsetAndMetadata(message.getOffset() + 1));		
	}

	/**
	 * Returns the live map, so storeMessagePartitionOffset updates show through it.
	 */
	@Override
	public Map<TopicPartition, OffsetAndMetadata> getPartitionsOffsets() {
		return partitionsOffsets;
	}

	
	
}
