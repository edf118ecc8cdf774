/*
 * Connects a collector, loaded by class name and required to extend BaseCollector, to a Kafka
 * topic, and runs a thread that moves the collector's events onto that topic. The constructor
 * loads the collector and the value serializer, then hands this flow to the collector through
 * reflection. init() then resolves the flow definition, connects to ZooKeeper, creates or updates
 * the topic, validates parameters, registers the MBean and builds the Kafka producer. createFlow()
 * starts collection and a thread that loops pulling from the collector and pushing through the
 * MessageForwarder. deleteFlow() stops the collector and releases the thread, the ZooKeeper
 * client, the forwarder and the MBean; the calls are expected in that order.
 */
package com.hp.umb.adapter.internal.producer;

import com.hp.uca.common.misc.DateTimeUtil;
import com.hp.uca.expert.event.Event;
import com.hp.umb.adapter.ActionReply;
import com.hp.umb.adapter.ActionStatus;
import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.FlowStatus;
import com.hp.umb.adapter.collector.BaseCollector;
import com.hp.umb.adapter.collector.CollectorInterface;
import com.hp.umb.adapter.configuration.ExtendedFlow;
import com.hp.umb.adapter.exceptions.ActionParameterException;
import com.hp.umb.adapter.exceptions.AdapterConfigurationException;
import com.hp.umb.adapter.exceptions.CollectorException;
import com.hp.umb.adapter.exceptions.ProducerFlowInitializationException;
import com.hp.umb.adapter.exceptions.ProducerFlowNotFoundException;
import com.hp.umb.adapter.exceptions.ZookeeperConnectionException;
import com.hp.umb.adapter.internal.FlowsTooling;
import com.hp.umb.adapter.internal.configuration.AdapterPropertiesUtils;
import com.hp.umb.adapter.internal.forwarder.MessageForwarder;
import com.hp.umb.adapter.internal.utilities.JMXUtils;
import com.hp.umb.adapter.internal.utilities.StringMapConverter;
import com.hp.umb.config.CleanupPolicy;
import com.hp.umb.config.FlowAction;
import com.hp.umb.config.FlowActions;
import com.hp.umb.config.FlowType;
import com.hp.umb.config.Parameter;
import com.hp.umb.config.Parameters;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kafka.admin.AdminUtils;
import kafka.api.PartitionMetadata;
import kafka.api.TopicMetadata;
import kafka.common.FailedToSendMessageException;
import kafka.common.TopicExistsException;
import kafka.utils.ZkUtils;

import org.I0Itec.zkclient.ZkClient;
import org.apache.commons.configuration.Configuration;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.common.errors.InterruptException;
import org.apache.kafka.common.security.JaasUtils;
import org.apache.kafka.common.serialization.Serializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.collection.Seq;

/**
 * Defines a flow of produced {@link Event}'s for a Flow that has been defined using the Adapter
 * framework
 *
 */
public final class ProducerFlow implements ProducerFlowMXBean
{

    /**
     * Topic config key set by init() to either the compact or the delete policy value.
     */
    private static final String CLEANUP_POLICY = "cleanup.policy";

    /**
     * Written only under the delete policy, from retentionMinutes in milliseconds; for example, 60
     * minutes gives 3600000.
     */
    private static final String TOPIC_RETENTION_MS = "retention.ms";

    /**
     * Under the compact policy, retentionMinutes goes into this key instead of retention.ms; for
     * example, 30 minutes gives "1800000".
     */
    private static final String SEGMENT_MS = "segment.ms";

    /**
     * Looked up in the flow's broker properties only when the adapter itself has no ZooKeeper
     * connect string.
     */
    private static final String ZOOKEEPER_CONNECT = "zookeeper.connect";

    /**
     * Message logged and thrown as a ZookeeperConnectionException when init() ends with an empty
     * producer property set.
     */
    private static final String PROPERTIES_MISSING = "Mediation message forwarder requires at least the definition of property : 'producer.bootstrap.servers' which is not currently defined.";

    /**
     * waitForTopicReady() polls at most this many times; with the 500 ms delay below, that is
     * about 5 seconds at worst.
     */
    private static final int MAX_RETRY_TOPIC_READY = 10;

    private static final int RETRY_DELAY_IN_MILLISECONDS = 500;

    /**
     * The producer thread is named with this prefix followed by the flow identifier.
     */
    private static final String PRODUCER_FLOW_THREAD_PREFIX = "T-ProducerFlow-";

    /**
     * Together with FLOW, this builds parameter errors of the form "Flow '<identifier>': parameter
     * '<key>' ...".
     */
    private static final String PARAMETER = "': parameter '";

    private static final String FLOW = "Flow '";

    /**
     * Frames the connection block that logProducerConnection() writes.
     */
    private static final String SEPARATOR = "=============================================================\n";

    /**
     * Producer property keys that addMandatoryDefaultProperties() fills or overrides before the
     * KafkaProducer is built.
     */
    static final String KEY_SERIALIZER = "key.serializer";

    static final String VALUE_SERIALIZER = "value.serializer";

    /**
     * Written for either serializer key when no serializer instance exists and the property is
     * missing or empty.
     */
    static final String SERIALIZER_CLASS_DEFAULT = "com.hp.umb.adapter.internal.utilities.JavaClassSerializer";

    static final String BOOTSTRAP_SERVERS = "bootstrap.servers";

    /**
     * Supplies the configuration, the flow status manager, the shared producer flows map and the
     * adapter-wide event totals.
     */
    private BaseAdapter localAdapter;
    // identification
    private String flowIdentifier;
    /**
     * flowName, type and the requester fields are set by init(); the identifier and the topic name
     * are derived from them.
     */
    private String flowName;
    private FlowType type;
    /**
     * Caller's map, held by reference: validateParameters() adds default values straight into it.
     */
    private Map<String, List<String>> parameters;
    private String requesterId;
    private String requesterAdapter;
    /**
     * Taken from the flow definition or built by buildTopicName(); the producer thread reads it on
     * every batch.
     */
    private String topic;
    // collector
    private MessageForwarder messageForwarder;
    /**
     * Created in the constructor, so it is non-null for any constructed flow.
     */
    private CollectorInterface collector;
    /**
     * Stays null until init() reaches the status creation, which is why deleteFlow() and
     * shutdown() test it.
     */
    private ProducerFlowStatus status;
    /**
     * Both are non-null only while the thread runs; shutdown() or the thread's own send-failure
     * path set them back to null.
     */
    private ProducerFlowThread producerFlowRunnable;
    private Thread producerThread;
    /**
     * Updated only through the synchronized incrementNumberOfProducedEvents(); the getters read
     * them without locking.
     */
    private int numberOfProducedEvents = 0;
    private long lastEventTime = 0;
    /**
     * Set each time start() launches a new thread; it stays 0 until then.
     */
    private long startTime;
    private String serializerClassName;
    /**
     * Selects which producer properties AdapterPropertiesUtils returns for this flow.
     */
    private String brokerName;
    /**
     * Opened by createZookeeperClient(); used for topic admin and per-batch existence checks, and
     * closed on shutdown.
     */
    private ZkUtils zkUtils;
    private org.I0Itec.zkclient.ZkClient zkClient;
    /**
     * Kept after init() so initParameters() and flowAction() can look the flow definition up again
     * by flowName.
     */
    private Map<String, ExtendedFlow> flowDefinitionsMap;
    /**
     * Passed to the KafkaProducer constructor; when it is null, Kafka uses the key.serializer
     * property instead.
     */
    private Serializer<String> keySerializerClass;
    /**
     * Instantiated by checkSerializationClass(); it stays null if instantiation fails, and then
     * the value.serializer property applies.
     */
    private Serializer<Event> valueSerializerClass;
    /**
     * Both default to 1 when the flow definition leaves them unset; they only matter when the
     * topic is created.
     */
    private int numberOfPartitions;
    private int replicationFactor;
    
    private static final Logger log = LoggerFactory.getLogger(ProducerFlow.class);

    private ProducerFlow()
    {

    }

    /**
     * Creates a producer flow for the given flow definition and attaches it to its collector
     * 
     * @param adapter
     *            local adapter
     * @param flowDef
     *            flow definition
     * @throws ProducerFlowInitializationException
     * @throws AdapterConfigurationException
     */
    public ProducerFlow(BaseAdapter adapter, ExtendedFlow flowDef) throws ProducerFlowInitializationException, AdapterConfigurationException
    {
        // Stored first so later steps can reach the adapter through getAdapter().
        this.localAdapter = adapter;
        // Throws AdapterConfigurationException if the class cannot be loaded, does not extend
        // BaseCollector or cannot be instantiated.
        this.collector = newCollector(flowDef.getCollectorClass());

        this.serializerClassName = flowDef.getSerializerClass();
        // Also instantiates valueSerializerClass, which init() later passes to the KafkaProducer.
        this.checkSerializationClass(this.serializerClassName);

        try
        {
            // force access even if collector declares it private...
            final Method privateSetFlowMethod = BaseCollector.class.getDeclaredMethod("setProducerFlow", ProducerFlow.class);
            // The method is looked up on BaseCollector itself and made accessible, so the call
            // works on any subclass whatever its access modifier; every reflection failure is
            // wrapped in ProducerFlowInitializationException.
            privateSetFlowMethod.setAccessible(true);
            privateSetFlowMethod.invoke(this.collector, this);
        }
        catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
        {
            throw new ProducerFlowInitializationException(e);
        }
    }

    /**
     * Instantiate a new {@link CollectorInterface} based on the className passed.
     * <p>
     * Any type of error is reported with the class based {@link AdapterConfigurationException}
     * </p>
     * 
     * @param implementingClass
     *            the implementing class of the {@link CollectorInterface}
     * @return the corresponding initialized instance
     * @throws AdapterConfigurationException
     *             if any error
     */
    private static CollectorInterface newCollector(String implementingClass) throws AdapterConfigurationException
    {
        // The class needs a public no-argument constructor, because Class.newInstance() is used.
        CollectorInterface newCollector = null;
        try
        {
            final Class<?> collectorClass = Class.forName(implementingClass);

            // Check that the class extends BaseCollector
            if (!BaseCollector.class.isAssignableFrom(collectorClass))
            {
                // Not among the caught types, so this exception propagates directly without the
                // "instantiation failed" log.
                throw new AdapterConfigurationException("A collector Class must extend the com.hp.umb.adapter.collector.BaseCollector class");
            }

            // Here it is safe to cast
            newCollector = (CollectorInterface) collectorClass.newInstance();
        }
        catch (InstantiationException | IllegalAccessException | ClassNotFoundException e)
        {
            log.error("Collector instantiation failed", e);
            // Load and access failures are logged, then rethrown with the cause attached.
            throw new AdapterConfigurationException("Collector instantiation failed", e);
        }
        return newCollector;
    }

    /**
     * Resolves the serializer class, requires Serializer somewhere in its class chain, then
     * instantiates it into valueSerializerClass.
     */
    private void checkSerializationClass(String serializerClass) throws AdapterConfigurationException
    {
        Class<?> serialClass;
        try
        {
            serialClass = Class.forName(serializerClass);
        }
        catch (ClassNotFoundException e)
        {
            throw new AdapterConfigurationException("failed to get serialization Class: " + serializerClass, e);
        }

        // Checked against org.apache.kafka.common.serialization.Serializer through
        // checkInterface(), whatever the message text says.
        if (!this.checkInterface(serialClass))
        {
            throw new AdapterConfigurationException("The provided serialization Class: " + serializerClass
                    + " does not implement the kafka.serializer.Encoder interface");
        }
     // instantiate the Serialization Class and give it to the producer
        try
        {
            // Reads the field serializerClassName rather than the parameter; the constructor sets
            // both to the same value before calling this.
            this.valueSerializerClass = (Serializer<Event>) Class.forName(this.serializerClassName).newInstance();
        }
        catch (InstantiationException | IllegalAccessException | ClassNotFoundException e1)
        {
            // Only logged, so construction goes on with valueSerializerClass left null.
            log.error(e1.getMessage());
        }
    }


    /**
     * Walks up the superclass chain, comparing only the interfaces each class declares directly;
     * an interface that merely extends Serializer is not matched, and recursion stops once
     * getSuperclass() returns null.
     */
    private boolean checkInterface(Class<?> serialClass)
    {
        boolean valid = false;
        for (Class<?> inter : serialClass.getInterfaces())
        {
            if (inter.equals(Serializer.class))
            {
                valid = true;
            }
        }
        if (!valid && serialClass.getSuperclass() != null)
        {
            return this.checkInterface(serialClass.getSuperclass());
        }
        return valid;
    }

    public void init(String requesterId, String requesterAdapter, String flowName, Map<String, List<String>> parameters)
            throws AdapterConfigurationException, ProducerFlowInitializationException, ProducerFlowNotFoundException, ZookeeperConnectionException
    {
    	// Stays empty when the adapter has no flow definition map, so the isEmpty() check below
    	// then fails init().
    	Properties props = new Properties();
        this.requesterId = requesterId;
        this.requesterAdapter = requesterAdapter;
        this.flowName = flowName;
        this.parameters = parameters;
        if (log.isDebugEnabled()) {
        	log.debug("ProducerFlow Creation : requesterId=" + requesterId + " requesterAdapter=" + requesterAdapter
					+ " flowName=" + flowName + " Parameters=" + parameters);
		}
        

        // Kept in a field so flowAction() and initParameters() can use it later.
        this.flowDefinitionsMap = this.localAdapter.getMyConfiguration().getFlowDefMap();

        if (this.flowDefinitionsMap != null)
        {
            ExtendedFlow flowdefinition = this.flowDefinitionsMap.get(flowName);
            // An unknown flow name aborts init() before any ZooKeeper or Kafka resource is opened.
            if (flowdefinition == null)
            {
                log.error("Producer Flow initialization Failed: " + flowName + " not found");
                throw new ProducerFlowNotFoundException("Producer flow "+flowName+" not found");
            }
            // Has to come before createOrUpdateTopic(), which uses zkUtils.
            this.createZookeeperClient(flowdefinition);
            
            this.type = flowdefinition.getType();
            this.brokerName = flowdefinition.getBroker();
            this.numberOfPartitions = flowdefinition.getNumberOfPartitions() == null ? 1 : flowdefinition.getNumberOfPartitions().intValue();
            this.replicationFactor = flowdefinition.getReplicationFactor() == null ? 1 : flowdefinition.getReplicationFactor().intValue();

            Properties topicProperties = new Properties();
            // Any policy other than COMPACT, including none, is treated as delete.
            if (CleanupPolicy.COMPACT.equals(flowdefinition.getLogCleanupPolicy()))
            {
                topicProperties.put(CLEANUP_POLICY, CleanupPolicy.COMPACT.value());
                if (flowdefinition.getRetentionMinutes() != null)
                {
                    topicProperties.put(SEGMENT_MS, String.valueOf(flowdefinition.getRetentionMinutes().longValue() * 60 * 1000));
                }
            }
            else
            {
                topicProperties.put(CLEANUP_POLICY, CleanupPolicy.DELETE.value());
                if (flowdefinition.getRetentionMinutes() != null)
                {
                    topicProperties.put(TOPIC_RETENTION_MS, String.valueOf(flowdefinition.getRetentionMinutes().longValue() * 60 * 1000));
                }
            }
            // Sets this.topic; when the definition has no topic name, buildTopicName() reads
            // flowName and the requester fields assigned above.
            this.createOrUpdateTopic(flowdefinition, topicProperties);
            // build the identifier of the flow
            this.buildFlowIdentifier(requesterId, requesterAdapter, flowName);

            // Runs after buildFlowIdentifier() because its error messages contain the identifier.
            this.initParameters();

            // From here on status is non-null, so setStatus() in the catch block below cannot fail
            // on a null status.
            this.status = new ProducerFlowStatus(this.localAdapter.getFlowStatusManager(), this.flowIdentifier, this.type, flowName, requesterId, requesterAdapter, this.topic, FlowStatus.STARTING,
                    "Starting Flow");

            // register the flow as an MBean
            JMXUtils.register("com.hp.umb.adapter.producer:identifier=" + this.getFlowIdentifier(), this);

            // most of the production Kafka connection properties
            props = this.buildProducerProperties(this.localAdapter.getAdapterProperties());

            // Set the serializer defaults after the user defined ones
            this.addMandatoryDefaultProperties(props);
            
            // its output will provide the initial point of configuration trouble-shooting
            this.logProducerConnection(props);
        }

        // create the messageForwarder with the properties passed
        try
        {
            // ZookeeperConnectionException is not in the catch list below, so this path leaves the
            // status unchanged.
            if (props.isEmpty())
            {
                log.error(PROPERTIES_MISSING);
                throw new ZookeeperConnectionException(PROPERTIES_MISSING);
            }
            // create the kafka producer
            this.messageForwarder = new MessageForwarder(this.topic,
                    new KafkaProducer<String, Event>(props, keySerializerClass, valueSerializerClass));
        }
        catch (FailedToSendMessageException | InterruptedException | IOException e)
        {
            // Marks the flow FAILED before rethrowing; the ZooKeeper client opened earlier stays
            // open until shutdown().
            this.setStatus(FlowStatus.FAILED, "Failed To create production connection to Kafka broker");
            log.error("Failed To create production topic connection to Kafka broker (topic=" + this.topic + ")", e);
            throw new ProducerFlowInitializationException(e);
        }

        try
        {
            // Called last, once the topic and forwarder exist; any exception from the custom hook
            // is wrapped, and resources already opened are left to shutdown().
            this.collector.onInitialization();
        }
        catch (Exception e)
        {
            log.error("Custom onInitialization() method raised an exception:", e);
            throw new ProducerFlowInitializationException(e);
        }
    }

    /**
     * This methods ensures the presence of mandatory parameters in the given properties required
     * for the
     * {@link KafkaProducer} constructor:
     * <ul>
     * <li>'key.serializer' will access the default 'JavaClassSerializer' by default.</li>
     * <li>'value.serializer' will access the default 'JavaClassSerializer' by default.</li>
     * </ul>
     * 
     * @param producerProperties
     *            the properties that will be given to the production connection
     */
    private void addMandatoryDefaultProperties(Properties producerProperties)
    {
        // A serializer instance always wins and replaces the property with its class name; without
        // one, a user value is kept and only a missing or empty value becomes JavaClassSerializer.
        // For example, value.serializer=X with valueSerializerClass non-null ends up as that
        // instance's class name.
        if(this.keySerializerClass == null)
        {
            if (producerProperties.getProperty(KEY_SERIALIZER) == null || producerProperties.getProperty(KEY_SERIALIZER).isEmpty())
            {
                producerProperties.put(KEY_SERIALIZER, SERIALIZER_CLASS_DEFAULT);
            }
        }
        else
        {
            producerProperties.put(KEY_SERIALIZER, this.keySerializerClass.getClass().getName());
        }
        
        if(this.valueSerializerClass == null)
        {
            if (producerProperties.getProperty(VALUE_SERIALIZER) == null || producerProperties.getProperty(VALUE_SERIALIZER).isEmpty())
            {
                producerProperties.put(VALUE_SERIALIZER, SERIALIZER_CLASS_DEFAULT);
            }
        }
        else
        {
            producerProperties.put(VALUE_SERIALIZER, this.valueSerializerClass.getClass().getName());
        }
    }

    /**
     * A STATIC identifier uses only the adapter and flow names; any other type also includes the
     * requester adapter and id. this.type has to be set first.
     */
    private void buildFlowIdentifier(String requesterId, String requesterAdapter, String flowName)
    {
        if (this.type.equals(FlowType.STATIC))
        {
            this.flowIdentifier = FlowsTooling.buildProducerStaticIdentifier(this.localAdapter.getName(), flowName);
        }
        else
        {
            this.flowIdentifier = FlowsTooling.buildProducerDynamicIdentifier(requesterAdapter, requesterId, this.localAdapter.getName(), flowName);
        }
    }

    /**
     * The adapter-level connect string takes precedence over the flow's broker properties; if both
     * are missing or empty, init() fails.
     */
    private void createZookeeperClient(ExtendedFlow flowdefinition ) throws AdapterConfigurationException
    {
        String zookeeperConnection = this.getAdapter().getZookeeperConnect();
        if(zookeeperConnection == null || zookeeperConnection.isEmpty())
        {
            zookeeperConnection = flowdefinition.getBrokerProperties().getProperty(ZOOKEEPER_CONNECT);
        }
        if (zookeeperConnection== null || zookeeperConnection.isEmpty())
        {
            throw new AdapterConfigurationException("mandatory property zookeeeper.connect is missing");
        }
        // session timeout and connection timeout in milliseconds
        this.zkUtils=  ZkUtils.apply(zookeeperConnection, 10000, 8000,JaasUtils.isZkSecurityEnabled());
        // Kept separately so shutdown() and the producer thread can close the connection.
        this.zkClient = this.zkUtils.zkClient();
    }
    
    /**
     * Creates the topic of the flow if it does not exist yet, otherwise updates its configuration
     * 
     * @param flowdefinition
     * @param properties
     * @throws ProducerFlowInitializationException
     */
    private void createOrUpdateTopic(ExtendedFlow flowdefinition, Properties properties) throws ProducerFlowInitializationException
    {
        // config topic
        if (flowdefinition.getTopicName() != null && !flowdefinition.getTopicName().isEmpty())
        {
            // An explicit topic name from the definition takes precedence over a generated one.
            this.topic = flowdefinition.getTopicName();
        }
        else
        {
            this.buildTopicName(flowdefinition.getType());
        }
        
        // Partition count and replication factor are applied only when the topic is created; an
        // existing topic only has its config replaced.
        if (!AdminUtils.topicExists(zkUtils, this.topic))
        {
            try
            {
                AdminUtils.createTopic(zkUtils, this.topic, this.numberOfPartitions, this.replicationFactor, properties);
                // Called only on creation; if another process created the topic first, the
                // TopicExistsException skips this wait.
                this.waitForTopicReady();
            }
            catch (TopicExistsException e)
            {
                // ignored
            }
            catch (Exception e)
            {
                // This also wraps the "not ready" ProducerFlowInitializationException from
                // waitForTopicReady().
                throw new ProducerFlowInitializationException("Failed to create topic: " + this.topic, e);
            }
        }
        else
        {
            try
            {
                // Replaces the topic's config with the cleanup and retention values built in
                // init().
                AdminUtils.changeTopicConfig(zkUtils, this.topic, properties);
            }
            catch (Exception e)
            {
                throw new ProducerFlowInitializationException("Failed to update topic: " + this.topic, e);
            }
        }
    }

    /**
     * Reads topic metadata from ZooKeeper until at least one partition reports a leader. For
     * example, with 3 partitions where only partition 1 has a leader, the topic counts as ready.
     * The loop sleeps 500 ms even after the poll that succeeded.
     */
    private void waitForTopicReady() throws ProducerFlowInitializationException
    {
        int retry = 0;
        boolean topicReady = false;
        while (retry < MAX_RETRY_TOPIC_READY && !topicReady)
        {
            TopicMetadata topicMetadata = AdminUtils.fetchTopicMetadataFromZk(this.topic, this.zkUtils);
            Seq<PartitionMetadata> partitionsMetadata = topicMetadata.partitionsMetadata();
            log.info(topicMetadata.toString());
            for (int i = 0; i < partitionsMetadata.size(); ++i)
            {
                // Each element is taken from a Scala Vector built from the Seq on every iteration.
                PartitionMetadata partitionMetadata = (PartitionMetadata) partitionsMetadata.toVector().getElem(i, 0);  
                // A partition without a leader prints its Scala Option leader as "None".
                if (!"None".equals(partitionMetadata.leader().toString()))
                {
                    topicReady  = true;
                }
            }
            retry ++;
            try
            {
                Thread.sleep(RETRY_DELAY_IN_MILLISECONDS);
            }
            catch (InterruptedException e)
            {
                // ignore
            }
        }
        if (!topicReady)
        {
            throw new ProducerFlowInitializationException("The topic " + this.topic + " is not ready");
        }
    }

    /**
     * Same STATIC versus other split as buildFlowIdentifier(); it depends on the requester fields
     * and flowName already being set.
     */
    private void buildTopicName(FlowType flowType)
    {
        // build topic name
        if (flowType.equals(FlowType.STATIC))
        {
            this.topic = FlowsTooling.buildStaticTopicName(this.localAdapter.getName(), this.flowName);
        }
        else
        {
            this.topic = FlowsTooling.buildDynamicTopicName(this.requesterAdapter, this.requesterId, this.localAdapter.getName(), this.flowName);
        }
    }

    private void logProducerConnection(Properties props)
    {
        // The logged properties include the serializer keys just added, and values appear as they
        // are, without masking.
        StringBuilder logMessage = new StringBuilder("\n" + SEPARATOR);

        logMessage.append("Producer Flow Connection : " + this.flowIdentifier + "\n");
        if (this.type.equals(FlowType.DYNAMIC))
        {
            logMessage.append(formatKeyValue("requester Adapter", this.requesterAdapter));
            logMessage.append(formatKeyValue("requesterId", this.requesterId));
        }
        logMessage.append(formatKeyValue("producer Adapter", this.localAdapter.getName()));
        logMessage.append(formatKeyValue("producer Flow Name", this.flowName));
        logMessage.append(formatKeyValue("flow Type", this.type.toString()));
        logMessage.append(formatKeyValue("Number of partitions", Integer.toString(this.numberOfPartitions)));
        logMessage.append(formatKeyValue("Number of replica", Integer.toString(this.replicationFactor)));

        logMessage.append("   connection properties :\n");
        for(Map.Entry<Object, Object> entry : props.entrySet())
        {
            logMessage.append(formatKeyValue(entry.getKey().toString(), entry.getValue().toString()));
        }
        logMessage.append(SEPARATOR);

        log.info(logMessage.toString());
    }

    /**
     * Right-aligns the key by prefixing spaces so keys end in the same column; a key at least as
     * long as the spaces string gets no padding.
     */
    private static String formatKeyValue(String key, String value)
    {
        StringBuilder formatedPair = new StringBuilder();
        String spaces = "                                           ";
        // substring(min(...)) leaves exactly the width minus the key length in spaces; a key of
        // length 5 gets five fewer spaces than a 0-length key.
        String filler = spaces.substring(Math.min(spaces.length(), key.length()));
        formatedPair.append(filler).append(key).append(" = ").append(value).append('\n');
        return formatedPair.toString();
    }

    private Properties buildProducerProperties(Configuration properties)
    {
        // Selects the properties for this flow's broker from the adapter configuration.
        return AdapterPropertiesUtils.retrieveProducerProperties(properties, this.brokerName);
    }

    /**
     * Two passes. The first rejects supplied keys with no definition, and more than one value for
     * an "once" parameter. The second rejects overrides of non-overridable parameters, adds
     * defaults for absent ones, then enforces mandatory parameters.
     */
    private void validateParameters(Map<String, Parameter> paramDefs) throws ProducerFlowInitializationException
    {
        for (Map.Entry<String, List<String>> entry : this.parameters.entrySet())
        {
            if (!paramDefs.containsKey(entry.getKey()))
            {
                throw new ProducerFlowInitializationException(FLOW + this.flowIdentifier + PARAMETER + entry.getKey() + "' is not a defined parameter");
            }

            Parameter paramDef = paramDefs.get(entry.getKey());

            if ("once".equals(paramDef.getOccurs()))
            {
                if (entry.getValue().size() > 1)
                {
                    throw new ProducerFlowInitializationException(FLOW + this.flowIdentifier + PARAMETER + entry.getKey() + "' only one occurrence is allowed");
                }
            }
        }

        for (Map.Entry<String, Parameter> entry : paramDefs.entrySet())
        {
            Parameter paramDef = entry.getValue();

            // Checked before the default for the same key is inserted, so a non-overridable
            // parameter with a default does not trip this check.
            if (!paramDef.isOverridable())
            {
                if (this.parameters.containsKey(entry.getKey()))
                {
                    throw new ProducerFlowInitializationException(FLOW + this.flowIdentifier + PARAMETER + entry.getKey() + "' cannot be overridden");
                }
            }

            // Inserting defaults before the mandatory test means a mandatory parameter with a
            // default never fails; for example, a mandatory "mode" with default "x" becomes ["x"].
            if (paramDef.getDefaultValue() != null && !this.parameters.containsKey(entry.getKey()))
            {
                List<String> valueList = new ArrayList<String>();
                valueList.add(paramDef.getDefaultValue());
                this.parameters.put(entry.getKey(), valueList);
            }

            if (paramDef.isMandatory())
            {
                if (!this.parameters.containsKey(entry.getKey()))
                {
                    throw new ProducerFlowInitializationException(FLOW + this.flowIdentifier + "': Mandatory parameter '" + entry.getKey() + "' is missing");
                }
            }
        }
    }

    /**
     * Builds definitions keyed by parameter key, where a later duplicate key replaces an earlier
     * one; with a null parameter map, no validation runs, so mandatory parameters are not
     * enforced.
     */
    private void initParameters() throws ProducerFlowInitializationException
    {

        Map<String, Parameter> paramDefs = new HashMap<>();
        if (this.flowDefinitionsMap != null && this.flowDefinitionsMap.get(this.flowName) != null)
        {
            ExtendedFlow flowDef = this.flowDefinitionsMap.get(this.flowName);

            // test if parameters are defined for the flow
            Parameters flowParameters = flowDef.getParameters();
            if (flowParameters != null)
            {
                for (Parameter param : flowParameters.getParameter())
                {
                    paramDefs.put(param.getKey(), param);
                }
            }
        }
        if (this.parameters != null)
        {
            this.validateParameters(paramDefs);
        }
    }

    /**
     * Used by framework only
     * 
     * @return the associated collector
     */
    public CollectorInterface getCollector()
    {
        return this.collector;
    }

    /**
     * @see com.hp.umb.adapter.internal.producer.ProducerFlowMXBean#getFlowIdentifier()
     */
    @Override
    public String getFlowIdentifier()
    {
        return this.flowIdentifier;
    }

    /**
     * @see com.hp.umb.adapter.internal.producer.ProducerFlowMXBean#getRequesterId()
     */
    @Override
    public String getRequesterId()
    {
        return this.requesterId;
    }

    /**
     * @see com.hp.umb.adapter.internal.producer.ProducerFlowMXBean#getRequesterAdapter()
     */
    @Override
    public String getRequesterAdapter()
    {
        return this.requesterAdapter;
    }

    /**
     * @see com.hp.umb.adapter.internal.producer.ProducerFlowMXBean#getType()
     */
    @Override
    public FlowType getType()
    {
        return this.type;
    }

    public BaseAdapter getAdapter()
    {
        return this.localAdapter;
    }

    /**
     * @see com.hp.umb.adapter.internal.producer.ProducerFlowMXBean#getFlowName()
     */
    @Override
    public String getFlowName()
    {
        return this.flowName;
    }

    /**
     * @see com.hp.umb.adapter.internal.producer.ProducerFlowMXBean#getParameters()
     */
    @Override
    public Map<String, List<String>> getParameters()
    {
        return this.parameters;
    }

    /**
     * @see com.hp.umb.adapter.internal.producer.ProducerFlowMXBean#getTopic()
     */
    @Override
    public String getTopic()
    {
        return this.topic;
    }

    /**
     * @see com.hp.umb.adapter.internal.producer.ProducerFlowMXBean#getStartTime()
     */
    @Override
    public String getStartTime()
    {
        // Reports the 0 timestamp until start() has run.
        return DateTimeUtil.toString(this.startTime);
    }

    /**
     * @see com.hp.umb.adapter.internal.producer.ProducerFlowMXBean#getStatus()
     */
    @Override
    public FlowStatus getStatus()
    {
        return this.status.getStatus();
    }

    /**
     * @see com.hp.umb.adapter.internal.producer.ProducerFlowMXBean#getStatusExplanation()
     */
    @Override
    public String getStatusExplanation()
    {
        return this.status.getStatusExplanation();
    }

    /**
     * @param status
     *            to set
     */
    public void setStatus(FlowStatus status, String statusExplanation)
    {
        // Delegates to ProducerFlowStatus, which requires init() to have created it.
        this.status.setStatus(status, statusExplanation);
    }

    /**
     * A thread that has finished running can be replaced, which lets a flow restart after its
     * thread ends.
     */
    private void start()
    {
    	// start the production thread only if it is not already running
        if (this.producerThread == null || !this.producerThread.isAlive())
        {
            this.startTime = System.currentTimeMillis();
            log.info("starting production flow Thread : '" + this.flowIdentifier + "' on topic:'" + this.topic + "'");
            this.producerFlowRunnable = new ProducerFlowThread();
            this.producerThread = new Thread(this.producerFlowRunnable, PRODUCER_FLOW_THREAD_PREFIX + this.flowIdentifier);
            this.producerThread.start();
        }
    }

    /**
     * Teardown order: set the stop flag, call the collector's onDestruction, interrupt and join
     * the thread, then close ZooKeeper, the forwarder and the MBean. Those last three are released
     * only after the thread has stopped using them.
     */
    private void shutdown()
    {
        // just a check to avoid null pointer exceptions when the thread is null
        // e.g case where we try to close it twice
        if (this.producerFlowRunnable != null)
        {
            // stop the thread
            this.producerFlowRunnable.markAsToBeTerminated();
            log.info("Producer Flow Thread shutting down collection");
            try
            {
                this.collector.onDestruction();
            }
            catch (CollectorException e)
            {
                // we just log and ignore
                log.error("Exception caught shutting down collection: " + e.getMessage(), e);
            }
            // Wakes a thread blocked in collector.pull(); run() catches the interrupt and then
            // sees the stop flag.
            this.producerThread.interrupt();
            try
            {
                // Waits with no timeout, so a pull() that ignores interrupts keeps this call
                // blocked.
                this.producerThread.join();
            }
            catch (InterruptedException e)
            {
                // ignore join interruption
            }
            // dereference to make sure object is garbage collected
            this.producerFlowRunnable = null;
            this.producerThread = null;
            this.zkClient.close();

            // close the message forwarder as well
            if (this.messageForwarder != null)
            {
                this.messageForwarder.shutdown();
            }
            // unregister to make sure the object is garbage collected
            JMXUtils.unRegister("com.hp.umb.adapter.producer:identifier=" + this.getFlowIdentifier());
        }
        else
        {
            // Reached after an earlier shutdown, after the thread's own send-failure cleanup, or
            // when init() failed before createFlow().
            if (log.isDebugEnabled())
            {
                log.debug("Ignoring request to shutdown producer flow because it's down already");
            }
            // A flow whose init failed before its thread started still holds what init opened.
            if (this.zkClient != null)
            {
                this.zkClient.close();
            }
            if (this.messageForwarder != null)
            {
                this.messageForwarder.shutdown();
            }
            // status is created just before the MBean registration, so a non-null status means
            // registration was attempted.
            if (this.status != null)
            {
                JMXUtils.unRegister("com.hp.umb.adapter.producer:identifier=" + this.getFlowIdentifier());
            }
        }
    }

    /**
     * The thread starts whatever startCollection() returns; only a SUCCESS reply adds the flow to
     * the adapter's map and marks it ACTIVE, and anything else marks it FAILED.
     */
    public ActionReply createFlow()
    {
        final ActionReply result = this.collector.startCollection();
        this.start();
        if (result.getStatus().equals(ActionStatus.SUCCESS))
        {
            this.localAdapter.getProducerFlowsMap().put(this.flowIdentifier, this);
        }
        if (result.getStatus().equals(ActionStatus.SUCCESS))
        {
            this.status.setStatus(FlowStatus.ACTIVE, result.getStatusExplanation());
        }
        else
        {
            this.status.setStatus(FlowStatus.FAILED, result.getStatusExplanation());
        }

        return result;
    }

    /**
     * Shutdown runs whether or not stopCollection() succeeds; the reply's status only picks
     * INACTIVE or FAILED. On success, the topic name is returned as the reply's data.
     */
    public ActionReply deleteFlow(String reason)
    {
        if (this.status != null)
        {
            this.status.setStatus(FlowStatus.STOPPING, reason);
        }
        // Stays null if there is no collector, and the caller receives that null.
        ActionReply result = null;
        if (this.collector != null)
        {
            result = this.collector.stopCollection();

            this.shutdown();

            if (result.getStatus().equals(ActionStatus.SUCCESS))
            {
                if (this.status != null)
                {
                    this.status.setStatus(FlowStatus.INACTIVE, reason);
                }
                result.setReturnData(this.topic);
            }
            else
            {
                if (this.status != null)
                {
                    this.status.setStatus(FlowStatus.FAILED, result.getStatusExplanation());
                }
            }
        }
        // The identifier is null if init() failed before buildFlowIdentifier(), and then there is
        // nothing to remove.
        if (this.flowIdentifier != null)
        {
            this.localAdapter.getProducerFlowsMap().remove(this.flowIdentifier);
        }

        return result;
    }

    /**
     * The reply is always SUCCESS; the raw data holds this flow's audit map, followed by the
     * collector's map when it is non-empty.
     */
    public ActionReply getFlowAudit()
    {
        ActionReply result = new ActionReply(ActionStatus.SUCCESS, "production Flow Audited successfully");
        StringBuilder buf = new StringBuilder();
        buf.append("\t-------------------ProducerFlow audit Data----------------------\n");
        buf.append(StringMapConverter.mapToString(getProducerAudit()));

        Map<String, String> collectorAuditMap = this.collector.getCollectionAudit();
        if (collectorAuditMap != null && !collectorAuditMap.isEmpty())
        {
            buf.append("\t-------------------Collector audit Data----------------------\n");
            buf.append(StringMapConverter.mapToString(collectorAuditMap));
        }
        result.setRawData(buf.toString());
        return result;
    }

    /**
     * Delegates entirely to the collector.
     */
    public ActionReply resynchFlow()
    {
        return this.collector.resynchCollection();
    }

    /**
     * Looks the action up by name in the flow definition; if several actions share the name, their
     * parameter definitions are merged. An unknown action returns FAILED without calling the
     * collector.
     */
    public ActionReply flowAction(String actionName, List<com.hp.umb.adapter.Parameter> parameters)
    {

        boolean actionFound = false;
        Map<String, Parameter> paramDefMap = new HashMap<>();

        if (this.flowDefinitionsMap != null && this.flowDefinitionsMap.get(this.flowName) != null)
        {
            ExtendedFlow flowDef = this.flowDefinitionsMap.get(this.flowName);

            FlowActions actions = flowDef.getActions();
            if (actions != null)
            {
                for (FlowAction action : actions.getAction())
                {
                    //Find if flow action name exists in configuration
                    if (action.getName().equals(actionName))
                    {
                        actionFound = true;
                        Parameters flowactionParameters = action.getParameters();
                        if (flowactionParameters != null)
                        {
                            for (Parameter param : flowactionParameters.getParameter())
                            {
                                paramDefMap.put(param.getKey(), param);
                            }
                        }
                    }
                }
            }
        }

        if (!actionFound)
        {
            return new ActionReply(ActionStatus.FAILED, "FlowAction: '" + actionName + "' is not defined for flow:" + this.getFlowName());
        }

        // Supplied parameters are grouped into a key-to-values map so they can be validated
        // against the definitions.
        final Map<String, List<Serializable>> finalParameters = com.hp.umb.adapter.Parameter.buildParameterMap(parameters);

        try
        {
            com.hp.umb.adapter.Parameter.validateParameters(finalParameters, paramDefMap);
        }
        catch (ActionParameterException e)
        {
            // A validation failure is returned as a FAILED reply instead of being thrown.
            return new ActionReply(ActionStatus.FAILED, "FlowAction: '" + actionName + "' " + e.getMessage());
        }

        // The collector receives a parameter list rebuilt from the validated map.
        return this.collector.flowAction(actionName, com.hp.umb.adapter.Parameter.buildParameterList(finalParameters));
    }

    /**
     * Producer Flow Thread
     */
    class ProducerFlowThread implements Runnable
    {
        /**
         * volatile so that a flag set from shutdown() on another thread is seen by the run loop.
         */
        private volatile boolean stopRequested = false;

        public void markAsToBeTerminated()
        {
            this.stopRequested = true;
        }

        /**
         * Events are counted before the push, so a batch is counted even when the topic is missing
         * and nothing is sent. An empty batch adds 0 but still updates the last event time.
         */
        private void pullAndPush() throws InterruptedException, FailedToSendMessageException
        {
            // pull... may block if no event is to be pushed (as a queue might be used in the
            // implementations)
            Collection<Event> messageList = collector.pull();

            // normally pull should not return null
            if (messageList != null)
            {
                // For example, a batch of 3 adds 3 to this flow and to the adapter total, both
                // stamped with the same time.
                incrementNumberOfProducedEvents(messageList.size(), System.currentTimeMillis());

                // push... only if the topic exists
                if (zkClient != null && AdminUtils.topicExists(zkUtils, topic))
                {
                    // Topic existence is checked in ZooKeeper once per batch.
                    messageForwarder.pushAll(messageList);
                }
            }
        }

        /**
         * Loops until the stop flag is set. Interrupts and most exceptions are logged and the loop
         * goes on, so only the flag ends it normally. A send failure sets the flag itself and
         * tears the flow down.
         */
        @Override
        public void run()
        {
            if (collector != null)
            {
                while (this.stopRequested == false)
                {
                    try
                    {
                        this.pullAndPush(); // core of the production flow
                    }
                    catch (InterruptedException | InterruptException e)
                    {
                    	// Interrupts are absorbed here; the loop then checks stopRequested, which
                    	// shutdown() sets before interrupting.
                    	if(log.isDebugEnabled()) {
                    		log.debug("Producer Flow Thread caught InterruptedException");
                    	}
                        
                    }
                    catch (FailedToSendMessageException e)
                    {
                        // stop collecting: Set stopRequested flag to true and manage collector
                        // status
                        this.stopRequested = true;
                        // Flow cannot continue. Report the error to the collector status
                        log.error("Failed to send message to Broker. must stop collection!");
                        // The same reason is used first for STOPPING and then for FAILED.
                        String reason = "Flow stopped due to failure sending message to the broker";
                        // add message in flow status
                        status.setStatus(FlowStatus.STOPPING, reason);
                        // stop internal collector
                        collector.stopCollection();
                        // and shut down collection
                        try
                        {
                            collector.onDestruction();
                        }
                        catch (CollectorException ce)
                        {
                            // we just log and ignore
                            log.error("Exception caught shutting down collection: " + ce.getMessage(), ce);
                        }
                        status.setStatus(FlowStatus.FAILED, reason);

                        // clean used variables
                        producerFlowRunnable = null;
                        // Clearing these fields makes a later shutdown() take its else branch and
                        // lets start() create a new thread.
                        producerThread = null;
                        zkClient.close();

                        // close the message forwarder as well
                        if (messageForwarder != null)
                        {
                            messageForwarder.shutdown();
                        }
                        // unregister JMX bean
                        JMXUtils.unRegister("com.hp.umb.adapter.producer:identifier=" + getFlowIdentifier());
                        // remove flow reference in adapter producerFlowMap
                        localAdapter.getProducerFlowsMap().remove(flowIdentifier);

                    }
                    catch (Exception e)
                    {
                        // The loop continues, so a collector that keeps throwing causes repeated
                        // pull attempts.
                        log.error("Producer Flow Thread exception", e);
                    }
                }
            }
            log.info("Producer Flow Thread exiting");
        }
    }

    // -------------------- --------------Audit Messages ---------------------------------//

    /**
     * @see com.hp.umb.adapter.internal.producer.ProducerFlowMXBean#getNumberOfProducedEvents()
     */
    @Override
    public int getNumberOfProducedEvents()
    {
        // Read without synchronization; as an int it wraps to negative after Integer.MAX_VALUE
        // events.
        return numberOfProducedEvents;
    }

    /**
     * @see com.hp.umb.adapter.internal.producer.ProducerFlowMXBean#getLastEventTime()
     */
    @Override
    public String getLastEventTime()
    {
        return DateTimeUtil.toString(lastEventTime);
    }

    /**
     * @param eventNumber
     *            added number of events produced to Kafka since last action, zero included
     * @param lastEventTime
     *            {@link System#currentTimeMillis()} stamp at time of event production
     */
    public synchronized void incrementNumberOfProducedEvents(int eventNumber, long lastEventTime)
    {
        // Synchronized on this flow, so the count and the timestamp change together; the same
        // values are then added to the adapter-wide total.
        this.numberOfProducedEvents += eventNumber;
        this.lastEventTime = lastEventTime;

        // update the total
        this.localAdapter.incrementTotalNumberOfProducedEvents(eventNumber, lastEventTime);
    }

    /**
     * @return the map describing the status of the current ProducerFlow
     */
    private Map<String, String> getProducerAudit()
    {
        // HashMap gives no fixed order, so the audit lines can appear in any order.
        Map<String, String> auditMap = new HashMap<String, String>();
        auditMap.put("Flow Name", getFlowName());
        auditMap.put("Identifier", getFlowIdentifier());
        auditMap.put("Topic", getTopic());
        auditMap.put("Type", getType().toString());
        auditMap.put("Requester Id", getRequesterId());
        auditMap.put("Requester Adapter", getRequesterAdapter());
        auditMap.put("Parameters", String.valueOf(getParameters()));
        auditMap.put("Status", getStatus().toString());
        auditMap.put("Status Explanation", getStatusExplanation());
        auditMap.put("Number Of Produced Events", String.valueOf(getNumberOfProducedEvents()));
        auditMap.put("Last Event Time", getLastEventTime());

        return auditMap;
    }

}
