package com.hp.umb.adapter;

/**
 * Represents the possible statuses of action execution
 */
public enum ActionExecutionStatus 
{
	/**
	 * Action has not been executed yet
	 */
	NOT_EXECUTED,

	/**
	 * Action is being executed
	 */
	EXECUTING,

	/**
	 * Action execution is complete
	 */
	EXECUTION_COMPLETE
}
