package com.hp.umb.adapter.internal;

import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.hazelcast.core.MapEvent;
import com.hazelcast.map.listener.EntryAddedListener;
import com.hazelcast.map.listener.EntryEvictedListener;
import com.hazelcast.map.listener.EntryRemovedListener;
import com.hazelcast.map.listener.EntryUpdatedListener;
import com.hazelcast.map.listener.MapClearedListener;
import com.hazelcast.map.listener.MapEvictedListener;
import com.hp.umb.adapter.ActionReply;
import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.FlowStatus;
import com.hp.umb.adapter.consumer.ConsumerFlowInterface;
import com.hp.umb.adapter.consumer.internal.BaseConsumerFlow;
import com.hp.umb.adapter.exceptions.AdapterNotActiveException;
import com.hp.umb.adapter.exceptions.AdapterNotFoundException;
import com.hp.umb.adapter.exceptions.ConsumerFlowStopException;
import com.hp.umb.adapter.exceptions.EntryEvictedException;
import com.hp.umb.adapter.internal.producer.ProducerFlow;
import com.hp.umb.adapter.internal.producer.ProducerFlowStatus;
import com.hp.umb.config.FlowType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps producer flow statuses in the Hazelcast map "ProducerFlows" and turns every added or
 * updated status into state changes on the local consumer flows of the same topic. It also handles
 * adapters that stop or come back to running.
 */
public final class FlowStatusManager {

	// Local
	private final BaseAdapter localAdapter;

	// Listeners
	private AdapterStateChangeListener membershipListener;

	// Hazelcast structures
	private IMap<Object, Object> producerFlowMap;

	// Slf4J Logger
	private Logger log = LoggerFactory.getLogger(FlowStatusManager.class);

	/**
	 * Constructor, retrieve the Hazelcast data structures and add some listeners
	 * 
	 * @param hz
	 * @param localAdapter
	 */
	public FlowStatusManager(HazelcastInstance hz, BaseAdapter localAdapter) {
		this.membershipListener = new AdapterStateChangeListener();

		this.localAdapter = localAdapter;

		this.producerFlowMap = hz.getMap("ProducerFlows");
		// The listener is registered with values included (true) because every callback reads
		// entryEvent.getValue(). Without values the casts would yield null and the toString()
		// calls would throw.
		this.producerFlowMap.addEntryListener(new ProducerFlowListener(), true);
	}

	/**
	 * @return the membershipListener
	 */
	public AdapterStateChangeListener getMembershipListener() {
		return membershipListener;
	}

	/**
	 * Remove a producer flow in the hazelcast Map
	 * 
	 * @param identifier
	 *            , of producer flow to be removed
	 */
	public void removeProducerFlow(final String identifier) {
		// Removal only triggers a debug log in the listener, so consumers of the removed flow keep
		// their last status.
		this.producerFlowMap.remove(identifier);
	}

	/**
	 * Update a producer flow in the hazelcast Map
	 * 
	 * @param identifier
	 * 
	 * @param status
	 *            producer flow status
	 */
	public void updateProducerFlow(final String identifier, final ProducerFlowStatus status) {
		// set() does not return the old value. The resulting added or updated event is still
		// delivered to every listener on the map and drives onNewProducerFlowStateChange.
		this.producerFlowMap.set(identifier, status);
	}

	/**
	 * Insert a producer flow in the hazelcast Map
	 * 
	 * @param identifier
	 * @param status
	 *            Adapter producer flow
	 */
	public void addProducerFlow(String identifier, ProducerFlowStatus status) {
		// put() on an existing key fires an update instead of an add, and both lead to the same
		// consumer handling.
		this.producerFlowMap.put(identifier, status);
	}

	/**
	 * ProducerFlowListener : Interface for the Hazelcast map listener
	 * 
	 **/
	private class ProducerFlowListener implements EntryAddedListener<Object, Object>, EntryEvictedListener<Object, Object>,
			EntryRemovedListener<Object, Object>, EntryUpdatedListener<Object, Object>, MapClearedListener, MapEvictedListener {

		private static final String WAS_DETECTED_FAILED_THIS_FLOW_IS_NOT_MONITORED_IT_WILL_NOT_BE_RESTARTED = "' was detected FAILED. This flow is not monitored it will not be restarted";
		private static final String ERROR_STOPPING_NON_MONITORED_FLOW = "Error stopping non monitored flow (id = %s): %s";
		private static final String FLOW_DETECTED_FAILED_ON_PRODUCTION_SIDE = "flow detected Failed on production side due to '";

		@Override
		public void entryAdded(EntryEvent<Object, Object> entryEvent) {
			// Values in the map must be ProducerFlowStatus, as written by add/updateProducerFlow;
			// any other value type throws ClassCastException here.
			ProducerFlowStatus status = (ProducerFlowStatus) entryEvent.getValue();
			if (log.isDebugEnabled()) {
				log.debug("\nproducerFlow status added : " + status.toString());
			}
			onNewProducerFlowStateChange(status);
		}

		@Override
		public void entryEvicted(EntryEvent<Object, Object> entryEvent) {
			// Eviction is only logged; no consumer status changes.
			ProducerFlowStatus status = (ProducerFlowStatus) entryEvent.getValue();
			if (log.isDebugEnabled()) {
				log.debug("\nproducerFlow status evicted : " + status.toString());
			}
		}

		@Override
		public void entryRemoved(EntryEvent<Object, Object> entryEvent) {
			ProducerFlowStatus status = (ProducerFlowStatus) entryEvent.getValue();
			if (log.isDebugEnabled()) {
				log.debug("\nproducerFlow status removed : " + status.toString());
			}
		}

		@Override
		public void entryUpdated(EntryEvent<Object, Object> entryEvent) {
			ProducerFlowStatus status = (ProducerFlowStatus) entryEvent.getValue();
			if (log.isDebugEnabled()) {
				log.debug("\nproducerFlow status updated : " + status.toString());
			}
			onNewProducerFlowStateChange(status);
		}

		/**
		 * Clearing the whole map reaches no consumer, so their statuses stay as they were.
		 */
		@Override
		public void mapCleared(MapEvent event) {
			// Trace the error
			log.error("", new EntryEvictedException("producerFlow status map was cleared"));
		}

		@Override
		public void mapEvicted(MapEvent event) {
			// Trace the error
			log.error("", new EntryEvictedException("producerFlow status map was evicted"));
		}

		/**
		 * Returns the list of consumer flows of local Adapter for one specified
		 * topic
		 * 
		 * @param topic
		 *            Topic
		 * @return List of consumer flows for the topic
		 */
		private List<ConsumerFlowInterface> getConsumerFlowListForTopic(String topic) {
			// A new list is filled from the adapter's consumer flows map. A null topic gives an
			// empty list, so such a status changes no consumer.
			List<ConsumerFlowInterface> consumerFlowList = new ArrayList<ConsumerFlowInterface>();
			if (topic != null) {
				for (ConsumerFlowInterface consumerFlow : localAdapter.getConsumerFlowsMap().values()) {
					if (topic.equals(consumerFlow.getTopic())) {
						consumerFlowList.add(consumerFlow);
					}
				}
			}
			return consumerFlowList;
		}

		/**
		 * Outcomes for a live consumer whose producer failed. A monitored dynamic consumer goes
		 * FAILED and is queued for restart. A monitored static consumer goes FAILED and is queued
		 * only under the condition below. An unmonitored consumer goes FAILED and is then stopped.
		 * A null type is handled as static.
		 */
		private void updateAliveConsumerOfFailedFlow(ConsumerFlowInterface consumerFlow, ProducerFlowStatus status) {
			if (consumerFlow.isMonitored()) {
				if ((consumerFlow.getType() != null) && (consumerFlow.getType().equals(FlowType.DYNAMIC))) {
					// dynamic flow
					if (log.isDebugEnabled()) {
						log.debug("Dynamic Flow Consumer '" + consumerFlow.getFlowIdentifier()
								+ "' was detected FAILED. Connection will be retried");
					}
					consumerFlow.setStatus(FlowStatus.FAILED, FLOW_DETECTED_FAILED_ON_PRODUCTION_SIDE
							+ status.getStatusExplanation() + "'. Connection is retried");
					// The consumer is queued with its own restart period as the delay.
					localAdapter.getConsumerMonitor().addItem(consumerFlow.getMonitoringRestartPeriod(), consumerFlow);
				}
				else {
					// static flow
					consumerFlow
							.setStatus(FlowStatus.FAILED, FLOW_DETECTED_FAILED_ON_PRODUCTION_SIDE + status.getStatusExplanation()
									+ "'. wait for producer to re-establish the flow");
					// The requester adapter in the status must be non-null, since equals() is
					// called on it. A restart is queued only when this adapter requested the flow
					// and the consumer is an auto-started static one.
					if (status.getRequesterAdapter().equals(localAdapter.getName())
							&& consumerFlow.isAutoStartedStaticConsumer()) {
						// local static auto restarted consumer caused the
						// failure
						if (log.isDebugEnabled()) {
							log.debug("Local Static flow '" + status.getFlowIdentifier()
									+ "' was detected FAILED. flow will be restarted");
						}
						localAdapter.getConsumerMonitor().addItem(consumerFlow.getMonitoringRestartPeriod(),
								consumerFlow);
					}
					else {
						// static flow not restarted locally
						if (log.isDebugEnabled()) {
							log.debug("Static Flow Consumer '" + consumerFlow.getFlowIdentifier()
									+ WAS_DETECTED_FAILED_THIS_FLOW_IS_NOT_MONITORED_IT_WILL_NOT_BE_RESTARTED);
						}
					}
				}
			}
			else {
				// if flow is not monitored it will be stopped when detected
				// failed
				if (log.isDebugEnabled()) {
					log.debug("Not monitored Flow Consumer '" + consumerFlow.getFlowIdentifier()
							+ WAS_DETECTED_FAILED_THIS_FLOW_IS_NOT_MONITORED_IT_WILL_NOT_BE_RESTARTED);
				}
				try {
					// FAILED is set before the stop. The consumer must be a BaseConsumerFlow,
					// because a ClassCastException from this cast is not among the caught
					// exceptions.
					consumerFlow.setStatus(FlowStatus.FAILED, consumerFlow.getFlowIdentifier()
							+ WAS_DETECTED_FAILED_THIS_FLOW_IS_NOT_MONITORED_IT_WILL_NOT_BE_RESTARTED);
					((BaseConsumerFlow) consumerFlow).stopCollectionInternal(false, FLOW_DETECTED_FAILED_ON_PRODUCTION_SIDE
							+ status.getStatusExplanation() + "'.");
				}
				catch (AdapterNotFoundException | ConsumerFlowStopException anf) {
					String message = String.format(ERROR_STOPPING_NON_MONITORED_FLOW, consumerFlow.getFlowIdentifier(),
							anf.getMessage());
					log.error(message, anf);
				}
				catch (AdapterNotActiveException anae) {
					String message = String.format(ERROR_STOPPING_NON_MONITORED_FLOW, consumerFlow.getFlowIdentifier(),
							anae.getMessage());
					log.error(message, anae);
				}
			}
		}

		/**
		 * A consumer already stopping is only marked FAILED and is never queued for restart.
		 */
		private void updateStoppingConsumerOfFailedFlow(ConsumerFlowInterface consumerFlow, ProducerFlowStatus status) {
			if (log.isDebugEnabled()) {
				log.debug("Not monitored Flow Consumer '" + consumerFlow.getFlowIdentifier()
						+ "' was detected FAILED on production side due to :" + status.getStatusExplanation() + "'.");
			}
			consumerFlow.setStatus(FlowStatus.FAILED, "flow detected FAILED on production side due to '" + status.getStatusExplanation()
					+ "'.");
		}

		/**
		 * Outcomes for a live consumer whose producer went inactive. A monitored dynamic consumer
		 * goes FAILED and is queued for restart. A monitored static consumer goes FAILED and is
		 * not queued. An unmonitored consumer is stopped without a status being set here.
		 */
		private void updateAliveConsumerOfInactiveFlow(ConsumerFlowInterface consumerFlow, ProducerFlowStatus status) {
			if (consumerFlow.isMonitored()) {
				if ((consumerFlow.getType() != null) && (consumerFlow.getType().equals(FlowType.DYNAMIC))) {
					// dynamic flow
					if (log.isDebugEnabled()) {
						log.debug("Dynamic Flow Consumer '" + consumerFlow.getFlowIdentifier()
								+ "' was detected INACTIVE. Connection will be restarted");
					}
					consumerFlow.setStatus(FlowStatus.FAILED, "flow detected Inactive on production side due to \""
							+ status.getStatusExplanation() + "\". Connection is retried");
					localAdapter.getConsumerMonitor().addItem(consumerFlow.getMonitoringRestartPeriod(), consumerFlow);
				}
				else {
					// static flow
					consumerFlow.setStatus(FlowStatus.FAILED, "flow detected Failed on production side due to \""
							+ status.getStatusExplanation() + "\". wait for producer to re-establish the flow");
					if (log.isDebugEnabled()) {
						log.debug("Static Flow Consumer '" + consumerFlow.getFlowIdentifier()
								+ "'peer producer was detected INACTIVE.");
					}
				}
			}
			else {
				// if flow is not monitored it will be stopped when detected
				// inactive
				if (log.isDebugEnabled()) {
					log.debug("Not monitored Flow Consumer '" + consumerFlow.getFlowIdentifier()
							+ "' was detected INACTIVE. This flow is not monitored it will not be restarted");
				}
				try {
					((BaseConsumerFlow) consumerFlow).stopCollectionInternal(false, "flow detected INACTIVE on production side due to :\""
							+ status.getStatusExplanation() + "\".");
				}
				catch (AdapterNotFoundException | ConsumerFlowStopException anf) {
					String message = String.format(ERROR_STOPPING_NON_MONITORED_FLOW, consumerFlow.getFlowIdentifier(),
							anf.getMessage());
					log.error(message, anf);
				}
				catch (AdapterNotActiveException anae) {
					String message = String.format(ERROR_STOPPING_NON_MONITORED_FLOW, consumerFlow.getFlowIdentifier(),
							anae.getMessage());
					log.error(message, anae);
				}
			}
		}

		/**
		 * The stored stop reason is reused in the new INACTIVE status text.
		 */
		private void updateStoppingOrInactiveConsumerOfInactiveFlow(ConsumerFlowInterface consumerFlow) {
			if (log.isDebugEnabled()) {
				log.debug("Flow Consumer '" + consumerFlow.getFlowIdentifier() + "' Stopped : Reason="
						+ consumerFlow.getStopReason());
			}
			consumerFlow.setStatus(FlowStatus.INACTIVE, "Stopped (" + consumerFlow.getStopReason() + ")");
		}

		private void updateConsumerOfFailedFlow(final ConsumerFlowInterface consumerFlow, final ProducerFlowStatus status) {
			// if alive flow
			switch (consumerFlow.getStatus()) {
				// if stopping, not restart and set FAILED
				case STOPPING:
					updateStoppingConsumerOfFailedFlow(consumerFlow, status);
					break;
				// if already inactive, then stop already called
				case INACTIVE:
					// Nothing changes for an INACTIVE consumer when its producer fails.
					break;
				default:
					// set the consumer in FAILED state
					updateAliveConsumerOfFailedFlow(consumerFlow, status);
			}

		}

		/**
		 * Managing consumer flow when producer flow changed to inactive is one
		 * of the following:
		 * 
		 * <pre>
		 * - set consumer status = INACTIVE (if stopping or already inactive)
		 * - set consumer status = FAILED and restart or stop it (otherwise)
		 * </pre>
		 * 
		 * @param consumerFlow
		 *            Consumer flow
		 * @param status
		 *            Producer flow status
		 */
		private void updateConsumerOfInactiveFlow(final ConsumerFlowInterface consumerFlow, final ProducerFlowStatus status) {
			// if alive flow
			switch (consumerFlow.getStatus()) {
				// if stopping, not restart and set inactive
				case STOPPING:
				case INACTIVE:
					updateStoppingOrInactiveConsumerOfInactiveFlow(consumerFlow);
					break;
				default:
					updateAliveConsumerOfInactiveFlow(consumerFlow, status);
					break;
			}
		}

		/**
		 * This is the only place a consumer is moved back to ACTIVE.
		 */
		private void setConsumerFlowStatusBackToActive(final ConsumerFlowInterface consumerFlow) {
			log.info("Flow Consumer: " + consumerFlow.getFlowIdentifier() + "' is back to ACTIVE state");
			consumerFlow.setStatus(FlowStatus.ACTIVE, "Peer Production Flow is back to normal");
		}

		/**
		 * Managing consumer flow when producer flow changed to active is one of
		 * the following:
		 * 
		 * <pre>
		 * - set consumer status = ACTIVE
		 * - manage the consumer if consumer in failover
		 * </pre>
		 * 
		 * @param consumerFlow
		 *            Consumer flow
		 */
		private void updateConsumerOfActiveFlow(final ConsumerFlowInterface consumerFlow) {
			// if flow starting or already active then no change of status
			switch (consumerFlow.getStatus()) {
				// Consumers already STARTING or ACTIVE keep their status.
				case STARTING:
				case ACTIVE:
					break;
				case FAILOVER:
					setConsumerFlowStatusBackToActive(consumerFlow);
					break;
				default:
					// In other states only static consumers whose Kafka consumer is still open return
					// to ACTIVE. One that was shut down stays as it is, to be restarted by the consumer
					// monitor or left stopped. Dynamic consumers, and those with a null type, are left
					// as they are.
					if (FlowType.STATIC.equals(consumerFlow.getType()) && ((BaseConsumerFlow) consumerFlow).getKafkaConsumer() != null) {
						setConsumerFlowStatusBackToActive(consumerFlow);
					}
					break;
			}
		}

		private void updateConsumerOfFailoverFlow(final ConsumerFlowInterface consumerFlow, final ProducerFlowStatus status) {
			if (log.isDebugEnabled()) {
				log.debug("Flow Consumer '" + consumerFlow.getFlowIdentifier()
						+ "' is in FAILOVER state. connection will be re-established by producer");
			}
			// FAILOVER is applied to every consumer of the topic, whatever its current status,
			// including STOPPING and INACTIVE.
			consumerFlow.setStatus(FlowStatus.FAILOVER, "is in FAILOVER state due to \"" + status.getStatusExplanation()
					+ "\". Connection is retried by producer");
		}

		private void onNewProducerFlowStateChange(ProducerFlowStatus status) {
			// Retrieve the consumerFlow(s) associated to the producerFlow topic
			List<ConsumerFlowInterface> consumerFlowList = getConsumerFlowListForTopic(status.getTopic());
			// Producer statuses other than the four below are ignored. With no consumer on the
			// topic, nothing happens.
			switch (status.getStatus()) {
				case INACTIVE:
					for (ConsumerFlowInterface consumerFlow : consumerFlowList) {
						updateConsumerOfInactiveFlow(consumerFlow, status);
					}
					break;
				case ACTIVE:
					for (ConsumerFlowInterface consumerFlow : consumerFlowList) {
						updateConsumerOfActiveFlow(consumerFlow);
					}
					break;
				case FAILOVER:
					for (ConsumerFlowInterface consumerFlow : consumerFlowList) {
						updateConsumerOfFailoverFlow(consumerFlow, status);
					}
					break;
				case FAILED:
					for (ConsumerFlowInterface consumerFlow : consumerFlowList) {
						updateConsumerOfFailedFlow(consumerFlow, status);
					}
					break;
				default:
					break;
			}
		}
	}

	/*************************************************************
	 * AdapterStateChangeListener : Interface for the Hazelcast member status
	 * listener
	 * 
	 **************************************************************/
	public class AdapterStateChangeListener {
		private static final String TARGET_ADAPTER = "Target Adapter '";
		private static final String SET_TO_FAILED_DUE_TO_TARGET_ADAPTER = "' set to FAILED due to target Adapter '";

		public AdapterStateChangeListener() {
			// Nothing to do ...
		}

		/**
		 * Returns the list of consumer flows of local Adapter for one specified
		 * target Adapter
		 * 
		 * @param targetAdapterName
		 *            Target Adapter
		 * @return List of consumer flows for the target Adapter
		 */
		private List<ConsumerFlowInterface> getConsumerFlowListForTargetAdapter(String targetAdapterName) {
			// A null adapter name gives an empty list.
			List<ConsumerFlowInterface> consumerFlowList = new ArrayList<ConsumerFlowInterface>();
			if (targetAdapterName != null) {
				for (ConsumerFlowInterface consumerFlow : localAdapter.getConsumerFlowsMap().values()) {
					if (targetAdapterName.equals(consumerFlow.getTargetAdapter())) {
						consumerFlowList.add(consumerFlow);
					}
				}
			}
			return consumerFlowList;
		}

		/**
		 * Returns the list of producer flows of local Adapter for one specified
		 * requester Adapter
		 * 
		 * @param requesterAdapterName
		 *            Requester Adapter
		 * @return List of producer flows for the specified requester Adapter
		 */
		private List<ProducerFlow> getProducerFlowListForRequesterAdapter(String requesterAdapterName) {
			List<ProducerFlow> producerFlowList = new ArrayList<ProducerFlow>();
			// Selects the local producer flows that the given adapter requested.
			if (requesterAdapterName != null) {
				for (ProducerFlow producerFlow : localAdapter.getProducerFlowsMap().values()) {
					if (requesterAdapterName.equals(producerFlow.getRequesterAdapter())) {
						producerFlowList.add(producerFlow);
					}
				}
			}
			return producerFlowList;
		}

		/**
		 * Action performed when a Hazelcast member change to Running state
		 * 
		 * @param adapterName
		 *            Adapter to monitored
		 */
		public void memberStateChangedToRunning(String adapterName) {
			log.info("Adapter " + adapterName + " was detected in Running State, restart monitored flows");
			// When the consumer monitor is null, the running notice is only logged.
			if (localAdapter.getConsumerMonitor() != null) {
				localAdapter.getConsumerMonitor().rescanDueToAdapterAvailable(adapterName);
			}
		}

		/**
		 * Private method used for managing a producer flow of a removed Adapter
		 * 
		 * @param producerFlow
		 *            Producer flow
		 * @param removedAdapterName
		 *            Adapter
		 */
		private void processProducerFlowOfRemovedAdapter(final ProducerFlow producerFlow, final String removedAdapterName) {
			// Call the deleteFlow of the producer
			final String flowIdentifier = producerFlow.getFlowIdentifier();
			log.info("Stopping Flow: " + flowIdentifier);
			// The deleteFlow reply is only used for the debug log; the outcome does not change
			// what happens next.
			ActionReply result = producerFlow.deleteFlow("requester Adapter was stopped");
			if (log.isDebugEnabled()) {
				String msg = "Member '" + removedAdapterName + "' removed Calling deleteFlow(" + flowIdentifier
						+ ")  returns: " + result.getStatusExplanation();
				log.debug(msg);
			}
		}

		/**
		 * Private method used for managing a consumer flow of a removed Adapter
		 * in "alive" status
		 * 
		 * @param consumerFlow
		 *            Consumer flow
		 * @param removedAdapterName
		 *            Adapter
		 */
		private void processAliveConsumerFlowOfRemovedAdapter(final ConsumerFlowInterface consumerFlow, final String removedAdapterName) {
			if (consumerFlow.isMonitored()) {
				try {
					// Calls the private BaseConsumerFlow.shutdownConsumerThread through
					// reflection. Any reflection failure, including a consumer that is not a
					// BaseConsumerFlow, is logged at info level. The status update below still
					// runs after such a failure.
					Method shutdownConsumerThreadMethod = BaseConsumerFlow.class.getDeclaredMethod("shutdownConsumerThread");
					shutdownConsumerThreadMethod.setAccessible(true);
					shutdownConsumerThreadMethod.invoke(consumerFlow);

				}
				catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
						| InvocationTargetException e) {
					log.info("fail to call shutdownConsumerThread()", e);
				}

				// A null type is handled as static.
				if ((consumerFlow.getType() != null) && (consumerFlow.getType().equals(FlowType.DYNAMIC))) {
					// dynamic flow
					if (log.isDebugEnabled()) {
						log.debug("Dynamic Flow Consumer '" + consumerFlow.getFlowIdentifier()
								+ SET_TO_FAILED_DUE_TO_TARGET_ADAPTER + removedAdapterName + "' stop. Connection will be retried");
					}
					consumerFlow.setStatus(FlowStatus.FAILED, TARGET_ADAPTER + removedAdapterName + "' stopped. Connection is retried");
				}
				else {
					// static flow
					consumerFlow.setStatus(FlowStatus.FAILED, TARGET_ADAPTER + removedAdapterName
							+ "' stopped. wait for Adapter to restart");
					if (log.isDebugEnabled()) {
						log.debug("Static Flow Consumer '" + consumerFlow.getFlowIdentifier()
								+ SET_TO_FAILED_DUE_TO_TARGET_ADAPTER + removedAdapterName + "' stop. wait for Adapter to restart");
					}

				}
				// Both kinds are queued for restart: the monitor retries them, and restarts them at
				// once when memberStateChangedToRunning rescans for the returning adapter.
				localAdapter.getConsumerMonitor().addItem(consumerFlow.getMonitoringRestartPeriod(), consumerFlow);
			}
			else {
				// Non monitored flow, no need to restart
				if (log.isDebugEnabled()) {
					log.debug("not monitored Flow Consumer '" + consumerFlow.getFlowIdentifier()
							+ SET_TO_FAILED_DUE_TO_TARGET_ADAPTER + removedAdapterName
							+ "' stop. This flow is not monitored it will not be restarted");
				}
				try {
					((BaseConsumerFlow) consumerFlow).stopCollectionInternal(false, TARGET_ADAPTER + removedAdapterName
							+ "' stopped.");
				}
				catch (AdapterNotFoundException | ConsumerFlowStopException anf) {
					String message = String.format("Error stopping non monitored flow (id = %s): %s", consumerFlow.getFlowIdentifier(),
							anf.getMessage());
					log.error(message, anf);
				}
				catch (AdapterNotActiveException anae) {
					String message = String.format("Error stopping non monitored flow (id = %s): %s", consumerFlow.getFlowIdentifier(),
							anae.getMessage());
					log.error(message, anae);
				}
			}
		}

		/**
		 * Private method used for managing a consumer flow of a removed Adapter.
		 * Nothing to do for a flow in "STOPPING" or "INACTIVE" status.
		 * 
		 * @param consumerFlow
		 *            Consumer flow
		 * @param removedAdapterName
		 *            Adapter
		 */
		private void processConsumerFlowOfRemovedAdapter(final ConsumerFlowInterface consumerFlow, final String removedAdapterName) {
			// STOPPING and INACTIVE consumers are skipped, so a stop already under way is not
			// repeated.
			switch (consumerFlow.getStatus()) {
				case STOPPING:
				case INACTIVE:
					break;
				default:
					processAliveConsumerFlowOfRemovedAdapter(consumerFlow, removedAdapterName);
					break;
			}
		}

		/**
		 * Action performed when a Hazelcast member change to Stopping state
		 * 
		 * @param adapterName
		 *            Name of the stopping member (Adapter)
		 */
		public void memberStateChangedToStopping(final String adapterName) {
			log.info("Adapter " + adapterName + " was detected in Stopping State. Stopping flows! ");

			// If adapter is producer, retrieve the producer flows
			// For each producer flow, call the deleleFlow of the producer
			List<ProducerFlow> producerFlowList = getProducerFlowListForRequesterAdapter(adapterName);
			for (ProducerFlow producerFlow : producerFlowList) {
				// Stop the flows of removed producer
				processProducerFlowOfRemovedAdapter(producerFlow, adapterName);
			}

			// If adapter is consumer, retrieve the consumer flow(s)
			// If flow is monitored, set it to FAILED (dynamic flows are
			// restarted by the consumer monitor)
			// Else the flow will be stopped
			List<ConsumerFlowInterface> consumerFlowList = getConsumerFlowListForTargetAdapter(adapterName);
			for (ConsumerFlowInterface consumerFlow : consumerFlowList) {
				// Stop the flows of removed producer
				processConsumerFlowOfRemovedAdapter(consumerFlow, adapterName);
			}
		}
	}
}
