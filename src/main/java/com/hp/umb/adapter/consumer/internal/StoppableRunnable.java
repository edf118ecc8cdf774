/*
 * A Runnable that another thread can ask to stop.
 */
package com.hp.umb.adapter.consumer.internal;

public interface StoppableRunnable extends Runnable {
	public void requestToStop();
}
