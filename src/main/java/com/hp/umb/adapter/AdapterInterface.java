package com.hp.umb.adapter;

import com.hp.umb.adapter.exceptions.AdapterInitializationException;
import com.hp.umb.adapter.exceptions.AdapterShutdownException;

/**
 * Interface that must be implemented by all {@link BaseAdapter} subclasses
 */
// Override the onExit methods to do custom cleanup when the adapter is being shutdown.
public interface AdapterInterface
{
	/**
	 * Method called on initialization of the associated adapter
	 * @throws AdapterInitializationException
	 */
	void onInit() throws AdapterInitializationException;

	/**
	 * Method called on shutdown flow of the associated adapter
	 * @throws AdapterShutdownException
	 */
	void onExit() throws AdapterShutdownException;
}
