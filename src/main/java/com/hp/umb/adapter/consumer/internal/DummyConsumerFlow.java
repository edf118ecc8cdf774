/*
 * Builds a consumer flow whose runnable does nothing: run returns at once and requestToStop has no
 * effect, so the flow never polls or delivers messages. Each constructor forwards its arguments to
 * BaseConsumerFlow and then installs the no-op runnable. Unlike CommonConsumerFlow, the runnable
 * is set at construction rather than at collection start, and the same instance is kept for the
 * flow's life.
 */
package com.hp.umb.adapter.consumer.internal;

import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.Parameter;
import com.hp.umb.adapter.consumer.ConsumerMessageHandlerGenericInterface;
import com.hp.umb.adapter.exceptions.ConsumerFlowCreationException;

import java.util.List;

public class DummyConsumerFlow extends BaseConsumerFlow {
	class ConsumerFlowThread implements StoppableRunnable {
		public ConsumerFlowThread(DummyConsumerFlow consumerFlow) {
		}
		
		public void requestToStop() {
		}

		@Override
		public void run() {
		}
	}
	
	public DummyConsumerFlow(BaseAdapter adapter,
	                         String requesterId,
	                         String targetAdapterName,
	                         String targetflowName,
	                         List<Parameter> parameters,
	                         ConsumerMessageHandlerGenericInterface<?> messageHandler)
			throws ConsumerFlowCreationException {
		super(adapter, requesterId, targetAdapterName, targetflowName, parameters, messageHandler);
		// Assigned after the base constructor returns, so base construction runs while no runnable
		// is set yet.
		consumerFlowRunnable = new ConsumerFlowThread(this);
	}

	public DummyConsumerFlow(BaseAdapter adapter,
	                         String requesterId,
	                         String targetAdapterName,
	                         String targetflowName,
	                         List<Parameter> parameters,
	                         ConsumerMessageHandlerGenericInterface<?> messageHandler,
	                         boolean monitored)
			throws ConsumerFlowCreationException {
		super(adapter, requesterId, targetAdapterName, targetflowName, parameters, messageHandler, monitored);
		consumerFlowRunnable = new ConsumerFlowThread(this);
	}

	public DummyConsumerFlow(BaseAdapter adapter,
	                         String requesterId,
	                         String targetAdapterName,
	                         String targetflowName,
	                         List<Parameter> parameters,
	                         ConsumerMessageHandlerGenericInterface<?> messageHandler,
	                         boolean monitored, 
	                         int monitoringRestartPeriod)
			throws ConsumerFlowCreationException {
		super(adapter, requesterId, targetAdapterName, targetflowName, parameters, messageHandler, monitored, monitoringRestartPeriod);
		consumerFlowRunnable = new ConsumerFlowThread(this);
	}
}
