/*
 * Public consumer flow bound to a named flow of a target adapter and to a message handler. All
 * behaviour comes from CommonConsumerFlow; this class only exposes four constructors, each adding
 * one more optional argument and forwarding all arguments unchanged and in the same order.
 */
package com.hp.umb.adapter.consumer;

import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.Parameter;
import com.hp.umb.adapter.consumer.internal.CommonConsumerFlow;
import com.hp.umb.adapter.exceptions.ConsumerFlowCreationException;
import com.hp.umb.config.ReadOffsetValue;

import java.util.List;

public class ConsumerFlow extends CommonConsumerFlow implements ConsumerFlowInterface {
	
	/**
	 * Shortest form: the monitored flag, restart period and read offset take whatever defaults the
	 * matching CommonConsumerFlow constructor applies. Creation failures surface as
	 * ConsumerFlowCreationException from the superclass.
	 */
	public ConsumerFlow(BaseAdapter adapter, String requesterId, String targetAdapterName, String targetflowName, List<Parameter> parameters, ConsumerMessageHandlerGenericInterface<?> messageHandler) throws ConsumerFlowCreationException {
		super(adapter, requesterId, targetAdapterName, targetflowName, parameters, messageHandler);
	}
	
	/**
	 * Adds the monitored flag and leaves the restart period and read offset to the superclass
	 * defaults.
	 */
	public ConsumerFlow(BaseAdapter adapter, String requesterId, String targetAdapterName, String targetflowName, List<Parameter> parameters, ConsumerMessageHandlerGenericInterface<?> messageHandler, boolean monitored) throws ConsumerFlowCreationException {
		super(adapter, requesterId, targetAdapterName, targetflowName, parameters, messageHandler, monitored);
	}
	
	/**
	 * Adds monitoringRestartPeriod, which getMonitoringRestartPeriod later returns, and still
	 * leaves the read offset to the superclass.
	 */
	public ConsumerFlow(BaseAdapter adapter, String requesterId, String targetAdapterName, String targetflowName, List<Parameter> parameters, ConsumerMessageHandlerGenericInterface<?> messageHandler, boolean monitored, int monitoringRestartPeriod) throws ConsumerFlowCreationException {
		super(adapter, requesterId, targetAdapterName, targetflowName, parameters, messageHandler, monitored, monitoringRestartPeriod);
	}
	
	/**
	 * Full form that also sets the ReadOffsetValue, which getReadOffset later returns.
	 */
	public ConsumerFlow(BaseAdapter adapter, String requesterId, String targetAdapterName, String targetflowName, List<Parameter> parameters, ConsumerMessageHandlerGenericInterface<?> messageHandler, boolean monitored, int monitoringRestartPeriod, ReadOffsetValue readOffset) throws ConsumerFlowCreationException {
		super(adapter, requesterId, targetAdapterName, targetflowName, parameters, messageHandler, monitored, monitoringRestartPeriod, readOffset);
	}

}
