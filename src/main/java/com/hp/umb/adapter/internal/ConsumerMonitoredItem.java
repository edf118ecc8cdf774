/*
 * Pairs a consumer flow with the time it is next due and the period between attempts. Equality and
 * hashing use only the flow identifier, so items for the same flow match whatever their due times.
 */
package com.hp.umb.adapter.internal;

import com.hp.umb.adapter.consumer.ConsumerFlowInterface;

public class ConsumerMonitoredItem implements MonitoredItem {
	private ConsumerFlowInterface consumerFlow;
	private long startTimeInMilliseconds;
	private long restartPeriod;

	public ConsumerMonitoredItem (long restartPeriod, ConsumerFlowInterface flow) {
		this.restartPeriod = restartPeriod;
		// Due time is creation time plus the period: made at 1000 ms with period 500, it is due at
		// 1500; period 0 gives the current time.
		this.startTimeInMilliseconds = System.currentTimeMillis() + restartPeriod;
		this.consumerFlow = flow;
	}

	@Override
	public long getStartTimeInMilliseconds() {
		return startTimeInMilliseconds;
	}

	public long getRestartPeriod() {
		return restartPeriod;
	}
	
	public ConsumerFlowInterface getConsumerFlow() {
		return consumerFlow;
	}
	
	public void setNextPeriod() {
		this.startTimeInMilliseconds += restartPeriod;
	}

	public void incrementStartTimeInMilliseconds(){
        // Moves the due time one millisecond later, as the monitor does while its sorted set
        // refuses an add.
        this.startTimeInMilliseconds ++;
	}

    @Override
    public boolean equals(Object o){
        boolean result = false;
        if (o instanceof ConsumerMonitoredItem)
        {
            ConsumerMonitoredItem otherItem = (ConsumerMonitoredItem) o;
           result = consumerFlow == null ? otherItem.consumerFlow == null : otherItem.consumerFlow != null && consumerFlow.getFlowIdentifier().equals(otherItem.consumerFlow.getFlowIdentifier());
        }
        return result;
    }


    @Override
    public int hashCode(){
        // Kept consistent with equals by hashing the flow identifier; the null-flow marker hashes to 0.
        return consumerFlow == null ? 0 : consumerFlow.getFlowIdentifier().hashCode();
    }
}
