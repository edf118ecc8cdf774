/*
 * Polls Kafka on a background runnable and hands each poll's records to the registered handler in
 * one of three shapes, picked from the handler's interface type: one message at a time, arrays of
 * MessageEvent, or an iterator of BasicEvent. The batched shapes are capped at consumerMaxSetSize
 * events. Before delivery, each valid record is tagged with an identifier, the flow's source
 * identifier, the requester id, and its partition and offset, and is counted as consumed. init
 * builds the source identifier once, and startCollection installs the runnable before the base
 * class starts it. Offsets are committed after each record or batch unless manual commit is
 * enabled.
 */
package com.hp.umb.adapter.consumer.internal;

import com.hp.uca.expert.event.BasicEvent;
import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.Parameter;
import com.hp.umb.adapter.consumer.ConsumerMessageHandlerGenericInterface;
import com.hp.umb.adapter.consumer.ConsumerMessageHandlerInterface;
import com.hp.umb.adapter.consumer.ConsumerMessageSetHandlerInterface;
import com.hp.umb.adapter.consumer.ConsumerMessagesHandlerInterface;
import com.hp.umb.adapter.consumer.MessageEvent;
import com.hp.umb.adapter.consumer.MessagesIterator;
import com.hp.umb.adapter.exceptions.AdapterNotActiveException;
import com.hp.umb.adapter.exceptions.AdapterNotFoundException;
import com.hp.umb.adapter.exceptions.ConsumerFlowCreationException;
import com.hp.umb.adapter.exceptions.ConsumerFlowStartException;
import com.hp.umb.adapter.exceptions.ProducerFlowNotFoundException;
import com.hp.umb.adapter.exceptions.ZookeeperConnectionException;
import com.hp.umb.adapter.internal.event.DummyEvent;
import com.hp.umb.adapter.utilities.SourceIdentifier;
import com.hp.umb.config.ReadOffsetValue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.kafka.clients.consumer.CommitFailedException;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.common.errors.WakeupException;

public class CommonConsumerFlow extends BaseConsumerFlow {
	
	/**
	 * Set only by the topic-only constructor; init reads it to build the source identifier from
	 * the topic alone.
	 */
	private boolean nonUmbFlow=false;
	private String sourceIdentifier;
	
	/**
	 * Static, so one clock and counter pair is shared by every flow; both fields are touched only
	 * inside the class-locked generateIdentifier.
	 */
	private static long lastEventTime = 0;
	private static long eventCountInSameMilli = 0;
	
	/**
	 * Builds "adapter-flow-millis-n", where n restarts at 0 on each new millisecond. For example,
	 * two calls at 1000 give "-1000-0" and "-1000-1", and a call at 1001 gives "-1001-0"; the
	 * class lock keeps concurrent threads from interleaving the reset and the increment.
	 */
	private static synchronized String generateIdentifier(CommonConsumerFlow flow) {
		long timeNow = System.currentTimeMillis();
		if (timeNow != lastEventTime) {
			eventCountInSameMilli = 0;
			lastEventTime = timeNow;
		}
		
		String identifier = flow.getTargetAdapter() + "-" + flow.getTargetFlowName() + "-" + String.valueOf(timeNow) + "-" + String.valueOf(eventCountInSameMilli);
		eventCountInSameMilli++;
		return identifier;
	}
	
	
	/**
	 * Topic-only construction with no target adapter or flow; the other constructors leave
	 * nonUmbFlow false.
	 */
	public CommonConsumerFlow(BaseAdapter adapter,
	                          String requesterId,
	                          String topic,
	                          ConsumerMessageHandlerGenericInterface<?> messageHandler) throws ConsumerFlowCreationException {
		super(adapter, requesterId, topic, messageHandler);
		nonUmbFlow=true;
	}

	public CommonConsumerFlow(BaseAdapter adapter,
			                    String requesterId,
			                    String targetAdapterName,
			                    String targetflowName,
			                    List<Parameter> parameters,
			                    ConsumerMessageHandlerGenericInterface<?> messageHandler)
			throws ConsumerFlowCreationException {
		super(adapter, requesterId, targetAdapterName, targetflowName, parameters, messageHandler);
	}

	public CommonConsumerFlow(BaseAdapter adapter,
			                    String requesterId,
			                    String targetAdapterName,
			                    String targetflowName,
			                    List<Parameter> parameters,
			                    ConsumerMessageHandlerGenericInterface<?> messageHandler,
			                    boolean monitored)
			throws ConsumerFlowCreationException {
		super(adapter, requesterId, targetAdapterName, targetflowName, parameters, messageHandler, monitored);
	}

	public CommonConsumerFlow(BaseAdapter adapter,
			                    String requesterId,
			                    String targetAdapterName,
			                    String targetflowName,
			                    List<Parameter> parameters,
			                    ConsumerMessageHandlerGenericInterface<?> messageHandler,
			                    boolean monitored,
			                    int monitoringRestartPeriod)
			throws ConsumerFlowCreationException {
		super(adapter, requesterId, targetAdapterName, targetflowName, parameters, messageHandler, monitored, monitoringRestartPeriod);
	}

	public CommonConsumerFlow(BaseAdapter adapter,
			                    String requesterId,
			                    String targetAdapterName,
			                    String targetflowName,
			                    List<Parameter> parameters,
			                    ConsumerMessageHandlerGenericInterface<?> messageHandler,
			                    boolean monitored,
			                    int monitoringRestartPeriod,
			                    ReadOffsetValue readOffset)
			throws ConsumerFlowCreationException {
		super(adapter, requesterId, targetAdapterName, targetflowName, parameters, messageHandler, monitored, monitoringRestartPeriod, readOffset);
	}

	/**
	 * Final, so the source identifier is always computed here, after base initialization, and
	 * reused for every record the thread tags.
	 */
	@Override
	protected final void init() throws ProducerFlowNotFoundException, ZookeeperConnectionException, AdapterNotFoundException, ConsumerFlowStartException {
		super.init();
		// A non-UMB flow passes empty action group and adapter names and identifies itself by its
		// topic.
		if(nonUmbFlow)
			this.sourceIdentifier = SourceIdentifier.buildSourceIdentifier("","",topic);
		else
			this.sourceIdentifier = SourceIdentifier.buildSourceIdentifier(targetAdapterActionGroup, targetAdapter, targetflowName);
	}

	@Override
	public void startCollection() throws AdapterNotFoundException, ConsumerFlowStartException, ProducerFlowNotFoundException, ZookeeperConnectionException, AdapterNotActiveException {
		// A fresh runnable per start, so its stop flag begins false again; it must be assigned
		// before the base start uses consumerFlowRunnable.
		consumerFlowRunnable = new ConsumerFlowThread(this);
		super.startCollection();
	}


	class ConsumerFlowThread implements StoppableRunnable {
		private volatile boolean stopRequested = false; // This is for internal use
		private CommonConsumerFlow consumerFlow;

		public ConsumerFlowThread(CommonConsumerFlow consumerFlow) {
			this.consumerFlow = consumerFlow;
		}
		
		/**
		 * Only sets the flag; a thread blocked in poll notices it after the poll timeout, and the
		 * record loops check it between records.
		 */
		public void requestToStop() {
			stopRequested = true;
		}

		private void processMessages(Iterator<ConsumerRecord<Object, BasicEvent>> it) throws Exception {
			// The category reported for the handler's class selects the delivery shape; an
			// unrecognized one throws, which ends run's loop.
			switch (getHandlerInterfaceType(messageHandler.getClass())) {
			case MESSAGES:
				getBasicEventSet(it);
				break;
			case MESSAGES_SET:
				getMessageSet(it);
				break;
			case ONE_BY_ONE:
				getMessageOnebyOne(it);
				break;
			default:
				throw new Exception("The consumer message handler does not implement the correct interface: Unrecognized ' " + messageHandler.getClass() + " '");
			}
		}

		@Override
		public void run() 
		{
			// Without a consumer the thread ends at once.
			if (kafkaConsumer == null) return;
			try {
				// The loop also ends if messageHandler becomes null.
				while (!stopRequested && (messageHandler != null))
				{
					ConsumerRecords<Object, BasicEvent> consumerRecords;
					// KafkaConsumer is not safe for concurrent use, so the poll is serialized with
					// any other code locking the same consumer object.
					synchronized (kafkaConsumer) {
						consumerRecords = kafkaConsumer.poll(getConsumerTimeout());
					}
					// An empty poll just loops back, rechecking the stop flag.
					if (!consumerRecords.isEmpty())
					{
						Iterator<ConsumerRecord<Object, BasicEvent>> it = consumerRecords.iterator();
						processMessages(it);
					}
				}
				if (log.isDebugEnabled()) {
					log.debug("consumer thread exited!");
				}
			} catch (WakeupException ex) {
				// woken up; exit quietly
			} catch (Exception e) {
				// Any exception other than a wakeup ends the consumer thread after logging;
				// nothing restarts it here.
				log.error("Consumer Flow Thread exception", e);
				log.info("(status=" + consumerFlow.status + ") exiting consumer thread");
			} finally {
				log.info("Set the stoped condition with ture value in order to break from the epoll stage");
			}
		}
		/**
		 * Reflection looks up a public setIdentifier(String) on the runtime class; a missing
		 * method or a failing invoke is logged at debug level only, and the message is still
		 * delivered.
		 */
		private void setIdentifierIfnotSet(BasicEvent messageObject) {
			if (messageObject.getIdentifier() == null) {
				try {
					String identifier = generateIdentifier(consumerFlow);
					Method setIdentifier = messageObject.getClass().getMethod("setIdentifier", String.class);
					if (setIdentifier != null) {
						setIdentifier.invoke(messageObject, identifier);
					}
				} catch (Exception e) {
					if (log.isDebugEnabled()) {
						log.debug("WARNING: Failed to set Identifier on collected message. Error is :" + e.getMessage());
					}
				}
			}
		}
		
		/**
		 * Unlike the identifier, the source identifier is always overwritten, using the value
		 * built in init.
		 */
		private void setSourceIdentifier(Object messageObject) {
			try {
				Method setSourceIdentifier = messageObject.getClass().getMethod("setSourceIdentifier", String.class);
				setSourceIdentifier.invoke(messageObject, sourceIdentifier);
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("Failed to set sourceIdentifier on collected message. Error is :" + e.getMessage());						
				}
			}
		}
		
		/**
		 * A handler exception is logged and swallowed, so the remaining records in the poll are
		 * still delivered and the commit still runs.
		 */
		private void callConsumerMessageHandler(Object messageObject) 
		{
			try 
			{
				((ConsumerMessageHandlerInterface) messageHandler).onNewMessage(new MessageEvent<Object>(consumerFlow, messageObject));
			} catch (Exception e) 
			{
				log.error("Error while processing new message", e);
			}
		}
		
		/**
		 * Returns false for a null value, for DummyEvent and for objects that are not BasicEvent.
		 * Such records are skipped and not counted as consumed.
		 */
		private boolean checkMessageValidity(Object messageObject) 
		{
			boolean messageProcessedSuccessfully = false;
			try 
			{
				if (messageObject != null && !(messageObject instanceof DummyEvent)) 
				{
					// A non-BasicEvent value throws ClassCastException here, before any tagging or
					// counting, and is caught below.
					setIdentifierIfnotSet((BasicEvent) messageObject);
					
					setSourceIdentifier(messageObject);
					BasicEvent event = (BasicEvent) messageObject;
					event.setTargetValuePack(requesterId);
					// Counts one consumed event per valid record, stamped with the current time.
					incrementNumberOfConsumedEvents(1,System.currentTimeMillis());
					messageProcessedSuccessfully = true;
				}
			} catch (ClassCastException e) 
			{
				log.error("received message of invalid class", e);
			}
			return messageProcessedSuccessfully;
		}
		
		private void getMessageOnebyOne(Iterator<ConsumerRecord<Object, BasicEvent>> it) 
		{
			// Records left in this poll after a stop request are not delivered.
			while (it.hasNext() && !stopRequested) 
			{
			    ConsumerRecord<Object, BasicEvent> record = it.next();
			    Object messageObject = record.value();
			    if (checkMessageValidity(messageObject)) {
			    	((BasicEvent) messageObject).setPartition(record.partition());
			    	((BasicEvent) messageObject).setOffset(record.offset());
			    	callConsumerMessageHandler(messageObject);
			    }
			    // With automatic commit, a commit follows every record, valid or not.
			    if(!isManualCommit())
			    	commit();
			}
		}

		private List<MessageEvent<?>> retrieveMessageSet(Iterator<ConsumerRecord<Object, BasicEvent>> it)
		{
			List<MessageEvent<?>> receivedEvents = new ArrayList<MessageEvent<?>>();
			// The cap counts only valid events; invalid records are consumed from the iterator
			// without counting. For example, with a cap of 3, the records valid, invalid, valid,
			// valid, valid fill one batch from four records, and the fifth starts the next batch.
			while (!stopRequested && (receivedEvents.size() < consumerMaxSetSize) && it.hasNext()) 
			{
				ConsumerRecord<Object, BasicEvent> record = it.next();
				Object messageObject = record.value();
				if (checkMessageValidity(messageObject)) 
				{
					((BasicEvent) messageObject).setPartition(record.partition()); // set the partition of the kafka	
					((BasicEvent) messageObject).setOffset(record.offset()); // set the offset
					receivedEvents.add(new MessageEvent<Object>(consumerFlow, messageObject));
				}
			}
			return receivedEvents;		
		}
		
		/**
		 * Same batching and validity rules as retrieveMessageSet, but it collects raw BasicEvent
		 * objects instead of MessageEvent wrappers.
		 */
		private List<BasicEvent> retrieveBasicEventSet(Iterator<ConsumerRecord<Object, BasicEvent>> it)
		{
			List<BasicEvent> receivedEvents = new ArrayList<BasicEvent>();
			while (!stopRequested && (receivedEvents.size() < consumerMaxSetSize) && it.hasNext()) 
			{
				ConsumerRecord<Object, BasicEvent> record = it.next();
				Object value = record.value();
				if (checkMessageValidity(value)) 
				{
					BasicEvent basicEvent = (BasicEvent) value;
					basicEvent.setPartition(record.partition());	
					basicEvent.setOffset(record.offset());
					receivedEvents.add(basicEvent);
				}
			}
			return receivedEvents;		
		}
		
		private void getMessageSet(Iterator<ConsumerRecord<Object, BasicEvent>> it) 
		{
			// Splits one poll's records into consecutive batches until the iterator is drained or
			// a stop is requested.
			while (!stopRequested && it.hasNext()) 
			{
				List<MessageEvent<?>> receivedEvents = retrieveMessageSet(it);
				try 
				{
					// A batch whose records were all invalid is empty; it gets no handler call and
					// no commit.
					if (!receivedEvents.isEmpty()) 
					{
						MessageEvent<?>[] events = new MessageEvent<?>[receivedEvents.size()];
						receivedEvents.toArray(events);
						((ConsumerMessageSetHandlerInterface)messageHandler).onNewMessageSet(events);
						receivedEvents.clear();
						// Commits only after the handler returns; if the handler throws, the
						// generic catch logs it, that batch's commit is skipped, and the next
						// batch follows.
						if(!isManualCommit())
					    	commit();
					}
				}
				catch(CommitFailedException cfe)
				{
					// A failed commit is logged and the loop goes on with the next batch.
					log.error("Failed to commit offsets",cfe);
				}
				catch (Exception e) 
				{
					log.error("Error while processing new set of messages", e);
				}
			}
		}
		
		/**
		 * Same batch loop as getMessageSet, but delivers a MessagesIterator over the batch's
		 * BasicEvent list.
		 */
		private void getBasicEventSet(Iterator<ConsumerRecord<Object, BasicEvent>> it) 
		{
			while (!stopRequested && it.hasNext()) 
			{
				List<BasicEvent> receivedEvents = retrieveBasicEventSet(it);
				try 
				{
					if (!receivedEvents.isEmpty()) 
					{
						((ConsumerMessagesHandlerInterface)messageHandler).onNewMessages(new MessagesIterator<BasicEvent>(consumerFlow, receivedEvents.iterator()));
						receivedEvents.clear();
						// Same commit rule as the message-set path: only after the handler returns
						// normally.
						if(!isManualCommit())
					    	commit();
					}
				}
				catch(CommitFailedException cfe)
				{
					log.error("Failed to commit offsets",cfe);
				}
				catch (Exception e) 
				{
					log.error("Error while processing new set of messages", e);
				}
			}
		}
	}
}
