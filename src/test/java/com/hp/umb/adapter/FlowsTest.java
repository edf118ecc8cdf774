/*
 * Runs producer and consumer flows end to end on an embedded ZooKeeper and Kafka, which the class
 * setup starts once on free ports. Setup starts a "Source" adapter whose flows all take their
 * events from QueueCollector, writes one plain event, then starts a "Sink" adapter with a manually
 * committed non-UMB auto consumer on that plain topic. Tests push events with QueueCollector.offer
 * and read what each consumer received with RecordingHandler.next, keyed by flow identifiers. A
 * consumer identifier joins requester adapter, consumer name, target adapter and flow with
 * hyphens. A producer identifier joins adapter and flow.
 */
package com.hp.umb.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.ossa.fault.avro.AttributeRecord;
import com.hp.ossa.fault.avro.AvroTemipAlarm;
import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.event.BasicEvent;
import com.hp.uca.expert.x733alarm.AlarmType;
import com.hp.uca.expert.x733alarm.NetworkState;
import com.hp.uca.expert.x733alarm.OperatorState;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.expert.x733alarm.ProblemState;
import com.hp.umb.adapter.admin.Command;
import com.hp.umb.adapter.collector.BaseCollector;
import com.hp.umb.adapter.consumer.ConsumerFlow;
import com.hp.umb.adapter.consumer.ConsumerMessageHandlerGenericInterface;
import com.hp.umb.adapter.consumer.NonUMBConsumerFlow;
import com.hp.umb.adapter.consumer.internal.BaseConsumerFlow;
import com.hp.umb.adapter.exceptions.ConsumerFlowStartException;
import com.hp.umb.adapter.exceptions.InvalidStateTransitionException;
import com.hp.umb.adapter.internal.producer.ProducerFlow;
import com.hp.umb.adapter.internal.utilities.JavaClassSerializer;
import com.hp.umb.adapter.testframework.EmbeddedKafka;
import com.hp.umb.adapter.testframework.EmbeddedKafkaTest;

import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import kafka.admin.AdminUtils;
import kafka.server.ConfigType;
import kafka.utils.ZkUtils;

import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serializer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Producer and consumer flows between two adapters, "Source" and "Sink", on the embedded Kafka.
 */
public class FlowsTest {
    /**
     * Every flow definition takes this attribute, so every producer flow reads the events that
     * tests hand to QueueCollector.offer under that flow's identifier.
     */
    private static final String COLLECTOR = "collectorClass=\"com.hp.umb.adapter.QueueCollector\"";
    /**
     * Built in setup from the free ports; the ZooKeeper string is reused for ZkUtils, and the
     * Kafka string is used by produce.
     */
    private static String zookeeper;
    private static String kafka;
    /**
     * Both adapters live for the whole class and are shared by every test, so flows a test leaves
     * running are still there in the next test.
     */
    private static RecordingAdapter source;
    private static RecordingAdapter sink;

    @BeforeClass
    public static void startKafkaAndAdapters() throws Exception {
        // Two separate free ports, so ZooKeeper and the broker do not collide with each other or
        // with other test classes.
        int zookeeperPort = EmbeddedKafkaTest.freePort();
        int kafkaPort = EmbeddedKafkaTest.freePort();
        EmbeddedKafka.startServer(zookeeperPort, kafkaPort);
        zookeeper = "127.0.0.1:" + zookeeperPort;
        kafka = "127.0.0.1:" + kafkaPort;
        // The unprefixed properties serve flows without a broker attribute; the "tiny." and "odd."
        // sets below serve the flows whose broker attribute names those prefixes.
        System.setProperty("zookeeper.connect", zookeeper);
        System.setProperty("producer.bootstrap.servers", kafka);
        // a consumer closed during a rebalance is only dropped from its group after this timeout
        System.setProperty("consumer.session.timeout.ms", "6000");
        // The heartbeat interval stays well below the 6000 ms session timeout, so a live consumer
        // is not dropped from its group.
        System.setProperty("consumer.heartbeat.interval.ms", "1000");
        System.setProperty("tiny.zookeeper.connect", zookeeper);
        System.setProperty("tiny.producer.bootstrap.servers", kafka);
        // Limits requests on the "tiny" broker to 1000 bytes, so the 2000-character event that
        // aFailedSendStopsTheFlowAsFailed offers to flow Tiny cannot be sent.
        System.setProperty("tiny.producer.max.request.size", "1000");
        System.setProperty("odd.zookeeper.connect", zookeeper);
        System.setProperty("odd.producer.bootstrap.servers", kafka);
        // "many" is not a number, so a consumer of the Odd flow, which uses the "odd" broker,
        // fails to start with an error naming fetch.min.bytes.
        System.setProperty("odd.consumer.fetch.min.bytes", "many");
        // Events has two partitions, 30 minutes of retention and a "rewind" action. Feed is
        // dynamic, with a mandatory "level", a non-overridable "fixed" that defaults to "x", and
        // an optional "tag". Manual and Odd are not auto-started. The auto consumer "auto" reads
        // Source's own Events flow one event at a time.
        source = RecordingAdapter.create("name=\"Source\" actionGroup=\"SG\"", "<flowServices>"
                + "<flow name=\"Events\" type=\"Static\" " + COLLECTOR + " numberOfPartitions=\"2\" retentionMinutes=\"30\">"
                + "<actions><action name=\"rewind\"/></actions></flow>"
                + "<flow name=\"Feed\" type=\"Dynamic\" " + COLLECTOR + "><parameters><parameter key=\"level\" mandatory=\"true\"/>"
                + "<parameter key=\"fixed\" defaultValue=\"x\" overridable=\"false\"/><parameter key=\"tag\"/></parameters></flow>"
                + "<flow name=\"Manual\" type=\"Static\" autoStarted=\"false\" " + COLLECTOR + "/>"
                + "<flow name=\"Sets\" type=\"Static\" " + COLLECTOR + "/>"
                + "<flow name=\"Iter\" type=\"Static\" " + COLLECTOR + "/>"
                + "<flow name=\"Single\" type=\"Static\" " + COLLECTOR + "/>"
                + "<flow name=\"States\" type=\"Static\" " + COLLECTOR + "/>"
                + "<flow name=\"Tiny\" type=\"Static\" broker=\"tiny\" " + COLLECTOR + "/>"
                + "<flow name=\"Unsent\" type=\"Static\" " + COLLECTOR + "/>"
                + "<flow name=\"Odd\" type=\"Static\" autoStarted=\"false\" broker=\"odd\" " + COLLECTOR + "/>"
                + "</flowServices><autoConsumers><autoConsumer consumerIdentifier=\"auto\" targetAdapterName=\"Source\""
                + " targetFlowName=\"Events\" messageConsumerClass=\"com.hp.umb.adapter.RecordingHandler$OneByOne\"/></autoConsumers>");
        // Source must run before anything is produced, since its flows and the broker properties
        // above are set up at start.
        source.start();
        // This event is written before Sink exists, so
        // nonUMBConsumersReadAPlainTopicFromTheirReadOffset can show that Sink's auto consumer
        // skips it.
        produce("plain", new JavaClassSerializer(), new TestEvent("old"));
        sink = RecordingAdapter.create("name=\"Sink\"", "<autoConsumers><autoNonUMBConsumer consumerIdentifier=\"plain\" topicName=\"plain\""
                + " messageConsumerClass=\"com.hp.umb.adapter.RecordingHandler$Iterated\" manualCommit=\"true\"/></autoConsumers>");
        sink.start();
    }

    @AfterClass
    public static void stopAdaptersAndKafka() throws Exception {
        // Sink stops before Source, and the finally block stops Kafka even when an adapter fails
        // to stop.
        try {
            sink.stop();
            source.stop();
        } finally {
            EmbeddedKafka.stopServer();
        }
    }

    /**
     * Each call opens a short-lived producer with null keys. get() blocks until the broker
     * acknowledges, so the record is in the topic when this returns, and try-with-resources closes
     * the producer.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void produce(String topic, Serializer valueSerializer, Object value) throws Exception {
        Properties properties = new Properties();
        properties.put("bootstrap.servers", kafka);
        try (KafkaProducer producer = new KafkaProducer(properties, new ByteArraySerializer(), valueSerializer)) {
            producer.send(new ProducerRecord(topic, value)).get();
        }
    }

    /**
     * Returns null when nothing was received, so a missing event fails the assertEquals on the
     * payload instead of throwing NullPointerException.
     */
    private static String payload(BasicEvent event) {
        return event == null ? null : ((TestEvent) event).payload;
    }

    @Test
    public void staticFlowPublishesToItsTopicAndTheAutoConsumerReceivesEachEvent() throws Exception {
        // Reads topic metadata straight from ZooKeeper to check how the Events topic was created:
        // 2 partitions, and retentionMinutes 30 turned into 30 × 60 × 1000 = 1800000 ms.
        ZkUtils zkUtils = ZkUtils.apply(zookeeper, 10000, 8000, false);
        try {
            assertEquals(2, AdminUtils.fetchTopicMetadataFromZk("Source-Events", zkUtils).partitionsMetadata().size());
            assertEquals("1800000", AdminUtils.fetchEntityConfig(zkUtils, ConfigType.Topic(), "Source-Events").getProperty("retention.ms"));
        } finally {
            zkUtils.close();
        }
        QueueCollector.offer("Source-Events", "first");
        // The auto consumer's identifier repeats Source because the adapter consumes its own flow:
        // Source, auto, Source, Events.
        TestEvent event = (TestEvent) RecordingHandler.next("Source-auto-Source-Events");
        assertEquals("first", event.payload);
        assertTrue(event.getIdentifier(), event.getIdentifier().startsWith("Source-Events-"));
        // The source identifier joins action group, adapter and flow with "##".
        assertEquals("SG##Source##Events", event.getSourceIdentifier());
        assertEquals("auto", event.getTargetValuePack());
        // The producer flow and the consumer flow are also registered as platform MBeans, under
        // their identifiers, with a status and a consumed-event count.
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        assertEquals("ACTIVE", server.getAttribute(new ObjectName("com.hp.umb.adapter.producer:identifier=Source-Events"), "Status"));
        assertEquals(1, server.getAttribute(new ObjectName("com.hp.umb.adapter.consumer:identifier=Source-auto-Source-Events"), "NumberOfConsumedEvents"));
    }

    @Test
    public void dynamicFlowIsCreatedForItsConsumerAndDeletedWhenItStops() throws Exception {
        // Starting this consumer makes Source create a producer flow for it, named after the
        // consumer's identifier and publishing to a topic of the same name; the mandatory "level"
        // is supplied.
        ConsumerFlow flow = new ConsumerFlow(sink, "req", "Source", "Feed", Arrays.asList(new Parameter("level", "1")), new RecordingHandler.Iterated());
        flow.startCollection();
        ProducerFlow producer = source.getProducerFlowsMap().get("Sink-req-Source-Feed");
        assertEquals("Sink-req-Source-Feed", producer.getTopic());
        // "fixed" was not passed, so the producer flow holds its default value.
        assertEquals(Collections.singletonList("x"), producer.getParameters().get("fixed"));
        QueueCollector.offer("Sink-req-Source-Feed", "dynamic");
        assertEquals("dynamic", payload(RecordingHandler.next("Sink-req-Source-Feed")));
        // Stopping the consumer removes the dynamic producer flow from Source and leaves the
        // consumer INACTIVE.
        flow.stopCollection("test done");
        assertFalse(source.getProducerFlowsMap().containsKey("Sink-req-Source-Feed"));
        assertEquals(FlowStatus.INACTIVE, flow.getStatus());
    }

    @Test
    public void flowParametersAreCheckedAgainstTheirDefinitions() throws Exception {
        // Counts ZooKeeper event threads beforehand, so the last check can show that the four
        // failed starts left no ZooKeeper client running.
        int zookeeperClients = RecordingAdapter.threadsNamed("ZkClient-EventThread");
        // One case per check: an undefined key, a repeated key, a missing mandatory key, and an
        // override of a non-overridable key. Each uses its own requester name, so no producer flow
        // from one case hides another.
        expectStartFailure("unknown", "is not a defined parameter", new Parameter("level", "1"), new Parameter("bogus", "1"));
        expectStartFailure("twice", "only one occurrence is allowed", new Parameter("level", "1"), new Parameter("tag", "a"), new Parameter("tag", "b"));
        expectStartFailure("missing", "Mandatory parameter 'level' is missing");
        expectStartFailure("override", "'fixed' cannot be overridden", new Parameter("level", "1"), new Parameter("fixed", "y"));
        assertTrue("the failed flows closed their ZooKeeper clients", RecordingAdapter.threadsNamed("ZkClient-EventThread") <= zookeeperClients);
    }

    @Test
    public void aConsumerWithAnInvalidPropertyFailsToStart() throws Exception {
        // Odd is not auto-started and uses the "odd" broker, whose consumer property is invalid,
        // so the start must fail.
        ConsumerFlow flow = new ConsumerFlow(sink, "invalid", "Source", "Odd", new ArrayList<Parameter>(), new RecordingHandler.OneByOne());
        try {
            flow.startCollection();
            fail("started with fetch.min.bytes=many");
        } catch (ConsumerFlowStartException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("fetch.min.bytes"));
        }
        assertEquals(FlowStatus.FAILED, flow.getStatus());
        // The failed start must leave no consumer thread behind for this flow.
        assertEquals(0, RecordingAdapter.threadsNamed("T-ConsumerFlow-Sink-invalid"));
    }

    /**
     * Builds a Feed consumer with the given parameters and checks three things: the start fails,
     * the message contains the reason, and Source kept no producer flow for the attempt.
     */
    private static void expectStartFailure(String requester, String reason, Parameter... parameters) throws Exception {
        ConsumerFlow flow = new ConsumerFlow(sink, requester, "Source", "Feed", Arrays.asList(parameters), new RecordingHandler.Iterated());
        try {
            flow.startCollection();
            fail("flow started with " + Arrays.asList(parameters));
        } catch (ConsumerFlowStartException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(reason));
        }
        assertFalse(source.getProducerFlowsMap().containsKey("Sink-" + requester + "-Source-Feed"));
    }

    @Test
    public void committedEventsDoNotComeAgainAfterARestart() throws Exception {
        // One flow per handler kind: sets of at most 2 events with the default commit, and
        // iterated and single handlers with manual commit.
        ConsumerFlow sets = new ConsumerFlow(sink, "sets", "Source", "Sets", new ArrayList<Parameter>(), new RecordingHandler.InSets());
        sets.setConsumerMaxSetSize(2);
        ConsumerFlow iterated = new ConsumerFlow(sink, "iter", "Source", "Iter", new ArrayList<Parameter>(), new RecordingHandler.Iterated());
        iterated.setManualCommit(true);
        ConsumerFlow single = new ConsumerFlow(sink, "single", "Source", "Single", new ArrayList<Parameter>(), new RecordingHandler.OneByOne());
        single.setManualCommit(true);
        // For each flow: a, b and c are read and committed, the flow stops, "d" is offered while
        // it is down, and after the restart only "d" arrives. Nothing more comes within 2000 ms,
        // so nothing committed before the stop is delivered again.
        for (ConsumerFlow flow : Arrays.asList(sets, iterated, single)) {
            flow.startCollection();
            QueueCollector.offer(flow.getTopic(), "a", "b", "c");
            for (String expected : new String[] { "a", "b", "c" }) {
                assertEquals(expected, payload(RecordingHandler.next(flow.getFlowIdentifier())));
            }
            flow.stopCollection("restart");
            QueueCollector.offer(flow.getTopic(), "d");
            flow.startCollection();
            assertEquals("d", payload(RecordingHandler.next(flow.getFlowIdentifier())));
            assertNull(RecordingHandler.next(flow.getFlowIdentifier(), 2000));
            flow.stopCollection("test done");
        }
        // Three events with a set size of 2 must arrive in sets no larger than 2.
        assertTrue(RecordingHandler.LARGEST_SET.get("Sink-sets-Source-Sets") <= 2);
    }

    @Test
    public void nonUMBConsumersReadAPlainTopicFromTheirReadOffset() throws Exception {
        // This is the auto consumer declared in Sink's configuration; its manualCommit attribute
        // must reach the flow.
        BaseConsumerFlow auto = (BaseConsumerFlow) sink.getConsumerFlowsMap().get("Sink-plain-plain");
        assertTrue(auto.isManualCommit());
        BasicEvent received = null;
        // The consumer may still be joining its group, and events sent before it is assigned are
        // not read. Sending a fresh "new" up to 30 times, each followed by a one-second wait,
        // avoids a race with the group join.
        for (int i = 0; i < 30 && received == null; i++) {
            produce("plain", new JavaClassSerializer(), new TestEvent("new"));
            received = RecordingHandler.next("Sink-plain-plain", 1000);
        }
        assertEquals("latest: the event sent before the start is skipped", "new", payload(received));

        JavaClassSerializer serializer = new JavaClassSerializer();
        // A serialized object that is not an event deserializes to null, which is the kind of
        // value the handlers must skip.
        assertNull("a message that is not an event is not built", serializer.deserialize("plain", serializer.serialize("plain", new ArrayList<String>())));
        // a record that is not an event, or has no value, is skipped by each handler kind
        for (ConsumerMessageHandlerGenericInterface<?> handler : new ConsumerMessageHandlerGenericInterface<?>[] { new RecordingHandler.OneByOne(), new RecordingHandler.InSets(), new RecordingHandler.Iterated() }) {
            // The topic name includes the handler class name, so each handler kind reads a fresh
            // topic holding old, a plain string, a null value and after, in that order.
            String topic = "direct" + handler.getClass().getSimpleName();
            produce(topic, new JavaClassSerializer(), new TestEvent("old"));
            produce(topic, new JavaClassSerializer(), "not an event");
            produce(topic, new ByteArraySerializer(), null);
            produce(topic, new JavaClassSerializer(), new TestEvent("after"));
            NonUMBConsumerFlow direct = new NonUMBConsumerFlow(sink, "direct", topic, handler);
            // The flow is given a class that implements only Kafka's Deserializer, by name.
            direct.setSerializerClass(EventDeserializer.class.getName());
            direct.startCollection();
            try {
                // Unlike the plain auto consumer, this flow also receives "old", which was written
                // before it started.
                TestEvent event = (TestEvent) RecordingHandler.next("Sink-direct-" + topic);
                assertEquals("old", event.payload);
                // A non-UMB event has no action group or adapter, so only the topic follows the
                // "##" separators.
                assertEquals("####" + topic, event.getSourceIdentifier());
                // The string and the null record between the two events are skipped, so "after"
                // comes next.
                assertEquals(topic, "after", payload(RecordingHandler.next("Sink-direct-" + topic)));
            } finally {
                direct.stopCollection("test done");
            }
        }
    }

    /** A value deserializer that implements only the Deserializer interface. */
    public static class EventDeserializer implements Deserializer<Object> {
        @Override
        public void configure(Map<String, ?> configs, boolean isKey) {
        }

        /**
         * Delegates to a new JavaClassSerializer per call, so a value that is not an event comes
         * back as null.
         */
        @Override
        public Object deserialize(String topic, byte[] data) {
            return new JavaClassSerializer().deserialize(topic, data);
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void temipAlarmsAreDeserializedIntoAlarmEvents() throws Exception {
        // Builds a full alarm 42 and encodes it as Avro binary; each attribute gives its value
        // through exactly one of the long, string or boolean lists.
        AvroTemipAlarm avroAlarm = AvroTemipAlarm.newBuilder().setOCName("oc1").setIdentifier(42L).setAttributeList(Arrays.asList(
                attribute("State", 3, Collections.<Long> emptyList(), Arrays.<CharSequence> asList("Acknowledged"), false),
                attribute("Problem Status", 3, Collections.<Long> emptyList(), Arrays.<CharSequence> asList("Handled"), false),
                attribute("Clearance Report Flag", 1, Collections.<Long> emptyList(), Collections.<CharSequence> emptyList(), true),
                attribute("Perceived Severity", 3, Arrays.asList(2L), Collections.<CharSequence> emptyList(), false),
                attribute("Alarm Type", 3, Arrays.asList(2L), Arrays.<CharSequence> asList("CommunicationsAlarm"), false),
                attribute("Original Severity", 3, Arrays.asList(1L), Arrays.<CharSequence> asList("Critical"), false),
                attribute("Target Entity Name", 10, Collections.<Long> emptyList(), Arrays.<CharSequence> asList("node 7"), false),
                attribute("Repeat Count", 35, Arrays.asList(3L), Collections.<CharSequence> emptyList(), false))).build();
        byte[] bytes = avroBytes(avroAlarm);
        // Only the first half of the encoded bytes is sent, so this record cannot be decoded and
        // no event is delivered for it.
        produce("alarms", new ByteArraySerializer(), Arrays.copyOf(bytes, bytes.length / 2));
        // enumerated attributes whose long value is missing leave their field unset
        produce("alarms", new ByteArraySerializer(), avroBytes(AvroTemipAlarm.newBuilder().setOCName("oc1").setIdentifier(41L).setAttributeList(Arrays.asList(
                attribute("Alarm Type", 3, Collections.<Long> emptyList(), Arrays.<CharSequence> asList("CommunicationsAlarm"), false),
                attribute("Original Severity", 3, Collections.<Long> emptyList(), Arrays.<CharSequence> asList("Critical"), false))).build()));
        produce("alarms", new ByteArraySerializer(), bytes);

        NonUMBConsumerFlow flow = new NonUMBConsumerFlow(sink, "alarms", "alarms", new RecordingHandler.Iterated());
        // The Avro alarm deserializer is loaded by class name.
        flow.setSerializerClass("com.hp.umb.adapter.utilities.FASTeMIPAlarmDeserializer");
        flow.startCollection();
        try {
            // The truncated record produced nothing, so the first event received is alarm 41.
            Alarm sparse = (Alarm) RecordingHandler.next("Sink-alarms-alarms");
            // The identifier joins the operation context name and the alarm number.
            assertEquals("operation_context oc1 alarm_object 41", sparse.getIdentifier());
            assertNull(sparse.getAlarmType());
            assertNull(sparse.getCustomFieldValue("originalSeverity"));
            Alarm alarm = (Alarm) RecordingHandler.next("Sink-alarms-alarms");
            assertEquals("operation_context oc1 alarm_object 42", alarm.getIdentifier());
            assertEquals(OperatorState.ACKNOWLEDGED, alarm.getOperatorState());
            assertEquals(ProblemState.HANDLED, alarm.getProblemState());
            // The true boolean value of "Clearance Report Flag" makes the network state CLEARED.
            assertEquals(NetworkState.CLEARED, alarm.getNetworkState());
            // "Perceived Severity" carries only a long value, so the severity comes from that
            // long.
            assertEquals(PerceivedSeverity.MAJOR, alarm.getPerceivedSeverity());
            assertEquals(AlarmType.COMMUNICATIONS_ALARM, alarm.getAlarmType());
            // The long value and the string of "Original Severity" end up as a custom field in
            // upper case.
            assertEquals("CRITICAL", alarm.getCustomFieldValue("originalSeverity"));
            assertEquals("node 7", alarm.getCustomFieldValue("targetEntityName"));
            // The long 3 of "Repeat Count" is kept as the string "3".
            assertEquals("3", alarm.getCustomFieldValue("repeatCount"));
        } finally {
            flow.stopCollection("test done");
        }
    }

    /**
     * The binary encoder buffers its output, so flush must come before toByteArray. The bytes are
     * the raw datum, with no container header.
     */
    private static byte[] avroBytes(AvroTemipAlarm avroAlarm) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(bytes, null);
        new SpecificDatumWriter<AvroTemipAlarm>(AvroTemipAlarm.class).write(avroAlarm, encoder);
        encoder.flush();
        return bytes.toByteArray();
    }

    /**
     * attributeId is always 1, the int and double lists are always empty, and the boolean list
     * holds a single true only when flag is set.
     */
    private static AttributeRecord attribute(String name, int type, List<Long> longs, List<CharSequence> strings, boolean flag) {
        return AttributeRecord.newBuilder().setAttributeId(1L).setAttributeName(name).setAttributeType(type)
                .setIntValue(Collections.<Integer> emptyList()).setLongValue(longs).setStringValue(strings)
                .setBooleanValue(flag ? Arrays.asList(true) : Collections.<Boolean> emptyList()).setDoubleValue(Collections.<Double> emptyList()).build();
    }

    @Test
    public void consumerRequestsReachTheProducerFlow() throws Exception {
        // Another consumer of the Events flow, so its requests go to Source's Events producer
        // flow.
        ConsumerFlow flow = new ConsumerFlow(sink, "requests", "Source", "Events", new ArrayList<Parameter>(), new RecordingHandler.OneByOne());
        flow.startCollection();
        try {
            // Resync reaches the producer flow's collector, which counts one resynchronization for
            // Source-Events.
            flow.resyncCollection();
            assertEquals(Integer.valueOf(1), QueueCollector.RESYNCHRONIZATIONS.get("Source-Events"));
            // The audit text holds the consumer's own section followed by the producer flow's
            // audit data.
            String audit = flow.auditCollection();
            assertTrue(audit, audit.contains("Identifier = Sink-requests-Source-Events\n"));
            assertTrue(audit, audit.contains("ProducerFlow audit Data"));
            assertTrue(audit, audit.contains("Identifier = Source-Events\n"));
            assertTrue(audit, audit.contains("Queued = 0\n"));
            // "rewind" is declared in the Events flow's actions and succeeds; an undeclared action
            // returns a FAILED reply instead of throwing.
            assertEquals(ActionStatus.SUCCESS, flow.flowAction("rewind", new ArrayList<Parameter>()).getStatus());
            ActionReply unknown = flow.flowAction("jump", new ArrayList<Parameter>());
            assertEquals(ActionStatus.FAILED, unknown.getStatus());
            assertTrue(unknown.getStatusExplanation(), unknown.getStatusExplanation().contains("'jump' is not defined"));
        } finally {
            flow.stopCollection("test done");
        }
    }

    @Test
    public void adminStartsAFlowThatIsNotAutoStartedAndResynchronizesIt() throws Exception {
        // Manual has autoStarted false, so it has no producer flow until the admin command starts
        // it.
        assertFalse(source.getProducerFlowsMap().containsKey("Source-Manual"));
        Command start = new Command(Command.Type.StartFlow);
        // StartFlow takes the flow name, while ResyncFlow below takes the flow identifier.
        start.setOptionValue("Manual");
        source.onAdminCommand(start);
        assertEquals(FlowStatus.ACTIVE, source.getProducerFlowsMap().get("Source-Manual").getStatus());
        Command resync = new Command(Command.Type.ResyncFlow);
        resync.setOptionValue("Source-Manual");
        source.onAdminCommand(resync);
        assertEquals(Integer.valueOf(1), QueueCollector.RESYNCHRONIZATIONS.get("Source-Manual"));
    }

    @Test
    public void collectorStatusChangesFollowTheAllowedTransitions() throws Exception {
        // States is used only here, so its status changes do not disturb other tests.
        BaseCollector collector = (BaseCollector) source.getProducerFlowsMap().get("Source-States").getCollector();
        // From ACTIVE, INACTIVE is rejected and FAILOVER is allowed; from FAILOVER, STARTING is
        // rejected and ACTIVE is allowed.
        expectRejected(collector, FlowStatus.INACTIVE);
        collector.setStatus(FlowStatus.FAILOVER, "switching");
        expectRejected(collector, FlowStatus.STARTING);
        collector.setStatus(FlowStatus.ACTIVE, "back");
        assertEquals(FlowStatus.ACTIVE, collector.getStatus());
    }

    /**
     * Checks both that the transition throws and that a rejected transition leaves the status as
     * it was.
     */
    private static void expectRejected(BaseCollector collector, FlowStatus status) {
        FlowStatus before = collector.getStatus();
        try {
            collector.setStatus(status, "rejected");
            fail(before + " -> " + status + " accepted");
        } catch (InvalidStateTransitionException expected) {
            assertEquals(before, collector.getStatus());
        }
    }

    /** An event holding a field that Java serialization cannot write. */
    static class UnsentEvent extends TestEvent {
        private static final long serialVersionUID = 1L;
        /**
         * A plain Object is not Serializable, so Java serialization of this event throws.
         */
        final Object lock = new Object();

        UnsentEvent() {
            super("unsent");
        }
    }

    @Test
    public void aFailedSendStopsTheFlowAsFailed() throws Exception {
        // Tiny fails on the 1000-byte request limit, and Unsent fails because its event cannot be
        // serialized.
        ProducerFlow[] flows = { source.getProducerFlowsMap().get("Source-Tiny"), source.getProducerFlowsMap().get("Source-Unsent") };
        char[] big = new char[2000];
        Arrays.fill(big, 'x');
        QueueCollector.offer("Source-Tiny", new String(big));
        QueueCollector.offer("Source-Unsent", new UnsentEvent());
        for (ProducerFlow flow : flows) {
            String flowIdentifier = flow.getFlowIdentifier();
            // Polls every 100 ms for up to 10 s, since the send fails asynchronously.
            for (int i = 0; i < 100 && flow.getStatus() != FlowStatus.FAILED; i++) {
                Thread.sleep(100);
            }
            assertEquals(flowIdentifier, FlowStatus.FAILED, flow.getStatus());
            // A failed flow is removed from Source's map, and its collector refuses to go back to
            // ACTIVE.
            assertFalse(source.getProducerFlowsMap().containsKey(flowIdentifier));
            expectRejected((BaseCollector) flow.getCollector(), FlowStatus.ACTIVE);
        }
    }
}
