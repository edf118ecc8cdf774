/*
 * Callback for objects that react to consumer flow status changes.
 */
package com.hp.umb.adapter.consumer;

public interface ConsumerFlowStatusListenerInterface {
	
	public void onFlowStateChange(ConsumerFlowStateEvent event);

}
