package com.hp.umb.adapter;

import com.hp.umb.adapter.exceptions.AdapterNotActiveException;

import java.util.List;
import java.util.concurrent.Future;

/**
 * AdapterProxyInterface is the complete set of functionalities provided by an adapter
 * It is provided to adapter's reliql interface
 * @see AdapterProxyLimited
 */
public interface AdapterProxyInterface extends AdapterProxyLimited {

	/**
	 * Requests the container to launch a new flow. 
	 *  
	 * @param messageId Identifier of the requestor.
	 * @param flowName The name of the flow to be launched.
	 * @param list Parameters of the flow.
	 * @return the reply of the creation
	 * @throws AdapterNotActiveException The container cannot launch that flow at this time (it is not running, not connected, not initialized, overloaded...)
	 */
	ActionReply createFlow(String messageId, String flowName, List<Parameter> list) throws AdapterNotActiveException;

	/**
	 * Requests the container to delete a flow.
	 * @param flowIdentifier Identifier of the flow to be deleted.
	 * @return the reply of the deletion
	 * @throws AdapterNotActiveException The container cannot delete a flow at this time (it is not running, not connected, not initialized, overloaded...)
	 */
	ActionReply deleteFlow(String flowIdentifier) throws AdapterNotActiveException;

	/**
	 * Requests the container to recreate its flows states for that remote node.
	 *  
	 * This is typically triggered (within the connector) when a member comes back from a failure state.
	 * Important :
	 * - It is the responsibility of the flow programmer to leave a player-run action in order to
	 * provide the remote container with unexpired flows states. (typically based on TTL flow status)
	 * - Knowing that this request is received both by the failover and the failed member, it is also possible to customize flows
	 * resynch behaviour based on who received the event.
	 * FIXME: Do not make a flow that lead to an endless event sharing mechanism !
	 * 
	 * @param flowIdentifier the UUID of the failed member that just came back.
	 * @return the reply of the resynch action
	 * @throws AdapterNotActiveException The container cannot receive that request at this time (it is not running, not connected, not initialized, overloaded...)
	 */
	ActionReply resynchFlow(String flowIdentifier) throws AdapterNotActiveException;

	/**
	 * Requests an action on one adapter
	 * 
	 * @return executed action result
	 */
	ActionReply flowAction(String flowIdentifier, String actionName, List<Parameter> list) throws AdapterNotActiveException;

	/**  
	 * Requests the container to audit current context for a flow.
	 * 
	 * This API allows any third-party application to populate a flow status without launching any action on the flow itself.
	 * 
	 * @param flowIdentifier Identifier of the flow to be queried.
	 * @return the result of the audit
	 */
	ActionReply auditFlow(String flowIdentifier);

	/**
	 * Waits for the reply with no time limit.
	 */
	ActionReply executeSyncAction(ActionQuery actionQuery) throws AdapterNotActiveException;

	/**
	 * When the timeout expires, AdapterProxy cancels the action and returns a CANCELLED reply
	 * instead of throwing. Other failures come back as a FAILED reply.
	 */
	ActionReply executeSyncAction(ActionQuery actionQuery, long timeout) throws AdapterNotActiveException;

	/**
	 * Returns once the task is submitted. This is the same as passing a null callback.
	 */
	Future<ActionReply> executeAsyncAction(ActionQuery actionQuery) throws AdapterNotActiveException;

	/**
	 * A non-null callback is called only after the query is marked EXECUTION_COMPLETE. A
	 * submission failure is thrown as AdapterNotActiveException and never reaches the callback.
	 */
	Future<ActionReply> executeAsyncAction(ActionQuery actionQuery, ActionCallback actionCallback) throws AdapterNotActiveException;

}
