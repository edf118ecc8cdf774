package com.hp.umb.adapter;

/**
 * Represents the possible action execution types supported
 */
public enum ActionExecutionType 
{
	/**
	 * Synchronous execution
	 */
	SYNCHRONOUS,

	/**
	 * Asynchronous execution (poll for result)
	 */
	ASYNCHRONOUS,

	/**
	 * Callback execution (callback on result)
	 */
	CALLBACK
}
