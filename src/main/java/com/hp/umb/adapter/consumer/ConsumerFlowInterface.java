/*
 * Contract that every consumer flow implements. It covers the collection lifecycle (start, resync,
 * stop, audit and destroy), identity and status queries, tuning setters, consumption counters and
 * per-partition Kafka offset commits. It also lets a caller run a named action on the flow through
 * flowAction. The lifecycle methods fail with AdapterNotFoundException or
 * AdapterNotActiveException when the adapter they depend on cannot be reached.
 */
package com.hp.umb.adapter.consumer;

import com.hp.uca.expert.event.BasicEvent;
import com.hp.umb.adapter.ActionReply;
import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.FlowStatus;
import com.hp.umb.adapter.Parameter;
import com.hp.umb.adapter.exceptions.AdapterNotActiveException;
import com.hp.umb.adapter.exceptions.AdapterNotFoundException;
import com.hp.umb.adapter.exceptions.ConsumerFlowResyncException;
import com.hp.umb.adapter.exceptions.ConsumerFlowStartException;
import com.hp.umb.adapter.exceptions.ConsumerFlowStopException;
import com.hp.umb.adapter.exceptions.ProducerFlowNotFoundException;
import com.hp.umb.adapter.exceptions.ZookeeperConnectionException;
import com.hp.umb.config.FlowType;
import com.hp.umb.config.ReadOffsetValue;

import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;

public interface ConsumerFlowInterface {
	
	/** Starts data collection from a target flow.
	 * @throws AdapterNotActiveException 
	 * @throws AdapterNotFoundException 
	 * @throws ProducerFlowNotFoundException 
	 * @throws ConsumerFlowStartException 
	 * @throws ZookeeperConnectionException */
	public void startCollection() throws AdapterNotFoundException, ConsumerFlowStartException, ProducerFlowNotFoundException, ZookeeperConnectionException, AdapterNotActiveException;
	
	/** Restarts data collection from the consumer flow.
	 * @throws AdapterNotActiveException 
	 * @throws AdapterNotFoundException 
	 * @throws ConsumerFlowResyncException */
	public void resyncCollection() throws AdapterNotFoundException, ConsumerFlowResyncException, AdapterNotActiveException;
	
	/** Stops data collection.
	 * @throws AdapterNotFoundException 
	 * @throws AdapterNotActiveException 
	 * @throws ConsumerFlowStopException */
	public void stopCollection(String stopReason) throws AdapterNotActiveException, AdapterNotFoundException, ConsumerFlowStopException;
	
	/** Returns data collection status information. 
	 * @throws AdapterNotActiveException 
	 * @throws AdapterNotFoundException */
	public String auditCollection() throws AdapterNotFoundException, AdapterNotActiveException;

	
	public void destroy();
	
	
	
	public BaseAdapter getLocalAdapter();
	
	public String getFlowIdentifier();
		
	public FlowType getType();

	public String getRequesterId();

	public String getTargetAdapter();
	
	public String getTargetFlowName();
	
	public List<Parameter> getParameters();
	
	public String getTopic();
	
	public String getStartTime();
	
	public FlowStatus getStatus();
	
	public String getStatusExplanation();
	
	public String getStopReason();
	
	
	
	/**
	 * The auto-started flag is only stored and read back through this pair of methods; the flow
	 * does not act on it here.
	 */
	public void setAutoStartedStaticConsumer(boolean autoStarted);
	
	public boolean isAutoStartedStaticConsumer();
	
	public boolean isMonitored();
	
	public void setMonitored(boolean monitored);
	
	public void setManualCommit(boolean manualCommit);
	
	/**
	 * Status and explanation are set in one call so that getStatus and getStatusExplanation always
	 * describe the same state.
	 */
	public void setStatus(FlowStatus status, String statusExplanation);
		
	public int getConsumerTimeout();
	
	public void setConsumerTimeout(int consumerTimeout);
	
	public int getConsumerMaxSetSize();
	
	public void setConsumerMaxSetSize(int consumerMaxSetSize);
	
	
	
	public int getNumberOfConsumedEvents();
	
	public String getLastEventTime();
	
	
	
	public int getMonitoringRestartPeriod();
	
	public void setMonitoringRestartPeriod(int monitoringRestartPeriod);
	
	
	
	/**
	 * Redeclaring these methods does not force an override, because Object already supplies both.
	 * Any implementation that defines flow equality must therefore override the two together to
	 * stay consistent.
	 */
	public boolean equals(Object other);
	
	public int hashCode();
	
	
	
	public ReadOffsetValue getReadOffset();
	
	
	
	/**
	 * These overloads commit at different scopes: the whole flow, all partitions, the partition of
	 * a single event, or an explicit partition and OffsetAndMetadata. By Kafka convention, the
	 * committed offset is the next one to read, so after processing offset 41 the commit is 42.
	 */
	public void commit();
	
	public void commitAllPartitions();
	
	public void commit(BasicEvent event);
	
	public void commit(TopicPartition partition, OffsetAndMetadata offsetAndMetadata);
	
	/**
	 * Returns the committed offset of one partition as a long, while getPartitionsOffsets returns
	 * the offsets for all partitions as a map.
	 */
	public long committedOffsets(TopicPartition partition);
	
	public Map<TopicPartition, OffsetAndMetadata> getPartitionsOffsets();
	
	
	
	/**
	 * Runs an action chosen by name with the given parameters and returns its outcome as an
	 * ActionReply.
	 */
	public ActionReply flowAction(String actionName, List<Parameter> parameters) throws AdapterNotFoundException, AdapterNotActiveException;
	
}
