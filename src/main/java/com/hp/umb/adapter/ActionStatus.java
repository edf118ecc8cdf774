package com.hp.umb.adapter;

/**
 * Enum representing the different possible result statuses from a action execution
 */
public enum ActionStatus
{
	/**
	 * In ActionQuery, cancellation gives CANCELLED, and null, wrongly typed or exceptional results
	 * give FAILED.
	 */
	CANCELLED, SUCCESS, FAILED, UNKNOWN
}
