package com.hp.umb.adapter;

import com.hazelcast.core.ExecutionCallback;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ICompletableFuture;
import com.hazelcast.core.IExecutorService;
import com.hazelcast.core.Member;
import com.hazelcast.core.MemberSelector;
import com.hp.umb.adapter.exceptions.AdapterNotActiveException;
import com.hp.umb.adapter.internal.actions.AuditFlow;
import com.hp.umb.adapter.internal.actions.CreateFlow;
import com.hp.umb.adapter.internal.actions.DeleteFlow;
import com.hp.umb.adapter.internal.actions.ExecuteAction;
import com.hp.umb.adapter.internal.actions.FlowAction;
import com.hp.umb.adapter.internal.actions.ResynchFlow;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * AdapterProxy is a layer between the MessageReceiver/Consumer and AdapterAction instances.
 * Action Requests are routed to the correct Adapter via the AdapterProxy instance belonging to the matching Adapter
 */
@Slf4j
public class AdapterProxy implements AdapterProxyInterface {

	/**
	 * Every task goes to the Hazelcast executor of this name, so it shares that executor's queue
	 * with anything else submitted there.
	 */
	private static final String DEFAULT_EXECUTOR_SERVICE_NAME = "default";

	/**
	 * Replaced by the adapter's own value when the proxy is built with a non-null localAdapter.
	 */
	private long backpressureDelayMs = 50; // default is a reasonable compromise between backpressure relief(high value) and latency(small value)

	private final BaseAdapter localAdapter;

	private String remoteAdapterName;
	private String remoteAdapterActionGroupName;
	@Getter
	private Member remoteMember;
	@Getter
	@Setter
	private MemberSelector remoteMemberSelector;
	@Getter
	private boolean proxyGroup = false;

	private final HazelcastInstance hz;
	private AdapterStatus state;
	// Every SYNC_FREQUENCY-th submission made less than SYNC_DELAY_MS after the previous one is delayed to relieve backpressure
	private static final int SYNC_FREQUENCY = 99;
	private static final int SYNC_DELAY_MS = 10;
	/**
	 * The updater finds the field by its name string, and the field must stay a volatile int;
	 * renaming or retyping it makes class initialization fail.
	 */
	private static final AtomicIntegerFieldUpdater<AdapterProxy> CONSECUTIVE_SUBMITS_UPDATER = AtomicIntegerFieldUpdater.newUpdater(AdapterProxy.class, "consecutiveSubmits");
	private volatile int consecutiveSubmits;
	private volatile long lastSubmitTime;

	/**
	 * Builds a proxy targeting a single remote member.
	 * 
	 * @param localAdapter
	 * @param hz
	 * @param remoteMember
	 * @param adapterState
	 */
	public AdapterProxy(final BaseAdapter localAdapter, final HazelcastInstance hz, final Member remoteMember, final AdapterStatus adapterState) {
		// Single-member proxy: remoteMember must be non-null because its attributes are read at
		// once. A member without these attributes leaves the name or group null.
		this.localAdapter = localAdapter;
		this.remoteAdapterName = remoteMember.getStringAttribute("AdapterName");
		this.remoteAdapterActionGroupName = remoteMember.getStringAttribute("AdapterActionGroupName");
		this.hz = hz;
		this.remoteMember = remoteMember;
		this.state = adapterState;
		if (localAdapter != null) {
			this.backpressureDelayMs = localAdapter.getBackpressureDelayMs();
		}
	}

	/**
	 * Builds a proxy targeting the members chosen by a member selector.
	 * 
	 * @param localAdapter
	 * @param hz
	 * @param memberSelector
	 * @param actionGroupName
	 */
	public AdapterProxy(final BaseAdapter localAdapter, final HazelcastInstance hz, final MemberSelector memberSelector, final String actionGroupName) {
		// Group proxy: remoteAdapterName, remoteMember and state stay null. toString therefore
		// takes a separate branch for it.
		this.localAdapter = localAdapter;
		this.hz = hz;
		this.setRemoteMemberSelector(memberSelector);
		this.remoteAdapterActionGroupName = actionGroupName;
		this.proxyGroup = true;
		if (localAdapter != null) {
			this.backpressureDelayMs = localAdapter.getBackpressureDelayMs();
		}
	}

	@SuppressWarnings("unchecked")
	private Future<ActionReply> submitToExecutorService(final Callable<ActionReply> task) throws RejectedExecutionException {
		IExecutorService executorService = this.hz.getExecutorService(DEFAULT_EXECUTOR_SERVICE_NAME);
		
		if (isProxyGroup()) {
			return executorService.submit(task, this.remoteMemberSelector);
		} else {
			return executorService.submitToMember(task, this.remoteMember);
		}
	}
	
	/**
	 * Blocks with no time limit until the remote task replies. It never throws and never returns
	 * null: any exception or a null reply becomes a FAILED reply.
	 */
	private ActionReply executeFlowTask(Callable<ActionReply> task, String taskName){
		
		ActionReply result = null;
		
		try {
			
			// Send the flowActionTask to its destination
			Future<ActionReply> future = this.submitToExecutorService(task);
			
			// Build the response to the caller as a third party
			result = future.get();
			
		} catch (Exception e) {
			String message = String.format("%s Execution threw an exception: %s", taskName, e.getMessage());
			// Audit failures are logged only at debug level; every other task name logs at error.
			// This relies on the exact literal passed by auditFlow.
			if ("auditFlow".equals(taskName)) {
				if (log.isDebugEnabled()) {
					log.debug(message, e);				
				}
			} else {
				log.error(message, e);
			}
			result = new ActionReply(ActionStatus.FAILED, message);
		}
		if (result == null) {
			result = new ActionReply(ActionStatus.FAILED, String.format("%s Execution returned a null response", taskName));
		}
		return result;
	}
	
	/**
	 * Requests the container to launch a new flow.
	 *  
	 * @param messageId Identifier of the requestor.
	 * @param flowName The name of the flow to be launched.
	 * @param context Parameters of the flow.
	 * @throws AdapterNotActiveException The container cannot launch that flow at this time (it is not running, not connected, not initialized, overloaded...)
	 * @return the reply of the creation
	 */
	@Override
	public ActionReply createFlow(String messageId, String flowName, List<Parameter> context) throws AdapterNotActiveException {
		
		// Check the container health
		this.localAdapter.checkThatAdapterIsRunning();
		
		// Prepare the task flowActionTask to be launched on the member
		Callable<ActionReply> task = new  CreateFlow(messageId, this.localAdapter.getName(), flowName, context);
		
		// The task name also appears in the log and reply messages.
		return this.executeFlowTask(task, "createFlow");
	}
	
	/**
	 * Requests the container to delete a flow.
	 *  
	 * @param flowId Identifier of the flow to be deleted.
	 * @throws AdapterNotActiveException The container cannot delete a flow at this time (it is not running, not connected, not initialized, overloaded...)
	 * @return the reply of the deletion
	 */
	@Override
	public ActionReply deleteFlow(String flowId) throws AdapterNotActiveException {
		
		// Check the container health
		this.localAdapter.checkThatAdapterIsRunningOrStopping();
		
		// Prepare the task flowActionTask to be launched on the member
		Callable<ActionReply> task = new  DeleteFlow(flowId);
		
		// The health check above also accepts a stopping adapter, unlike the other flow requests.
		return this.executeFlowTask(task, "deleteFlow");
	}
	
	/**
	 * Requests the container to recreate its flows states for that remote node
	 *  
	 * This is typically triggered (within the connector) when a member comes back from a failure state
	 * Important :
	 * - It is the responsibility of the flow programmer to leave a player-run action in order to
	 * provide the remote container with unexpired flows states. (typically based on TTL flow status)
	 * - Knowing that this request is received both by the failover and the failed member, it is also possible to customize flows
	 * resynch behaviour based on who received the event.
	 * FIXME: Do not make a flow that lead to an endless event sharing mechanism !
	 * 
	 * @param memberIdentifier the UUID of the failed member that just came back.
	 * @throws AdapterNotActiveException The container cannot receive that request at this time (it is not running, not connected, not initialized, overloaded...)
	 * @return the reply of the resynch action
	 */
	@Override
	public ActionReply resynchFlow(String memberIdentifier) throws AdapterNotActiveException {
		
		// Check the container health
		this.localAdapter.checkThatAdapterIsRunning();
		
		// Send the flowActionTask to the member cluster
		Callable<ActionReply> task = new ResynchFlow(memberIdentifier);
		
		return this.executeFlowTask(task, "resynchFlow");
	}
	
	/**
	 * Requests the container to audit current context on a flow
	 *  
	 * @param flowId Identifier of the flow to be audited.
	 * @return The result of the audit action
	 */
	@Override
	public ActionReply auditFlow(String flowId) {
		
		// Prepare the task flowActionTask to be launched on the member
		Callable<ActionReply> task = new  AuditFlow(flowId);
		
		// There is no health check here, so an audit is sent whatever the adapter state, and this
		// method never throws AdapterNotActiveException.
		return this.executeFlowTask(task, "auditFlow");
	}
	
	// Executes without timeout
	@Override
	public ActionReply executeSyncAction(ActionQuery actionQuery) throws AdapterNotActiveException {
		// -1 is the value passed for the untimed case.
		return executeSyncAction(actionQuery, ActionQuery.FOREVER);
	}

	/**
	 * Execute an action; check that the adapter (that contains the action to be executed) is running then 
	 * submit a Callable task to the hazelcast grid and wait for the execution to complete.
	 * The actionQuery contains the action name, input parameters and allows to operate on the action itself 
	 * (e.g.: get its status, cancel it, etc.) while it is executing 
	 * 
	 * @param actionQuery the action to be executed
	 * @param timeout if the timeout expires action execution is cancelled
	 * @return non null reply of the action execution
	 * @throws AdapterNotActiveException
	 */
	@Override
	public ActionReply executeSyncAction(ActionQuery actionQuery, long timeout) throws AdapterNotActiveException {
		// Check the container health
		this.localAdapter.checkThatAdapterIsRunning();

		// Prepare the task flowActionTask to be launched on the member
		Callable<ActionReply> task = new ExecuteAction(actionQuery.getActionName(), actionQuery);

		// Set action execution start time and status
		actionQuery.setExecutionStartTime(System.currentTimeMillis());
		// The status is set before submission, so a failed submission still goes from EXECUTING to
		// EXECUTION_COMPLETE below.
		actionQuery.setExecutionStatus(ActionExecutionStatus.EXECUTING);
		
		ActionReply actionReply;
		try {

			// Send the flowActionTask to the member cluster
			Future<ActionReply> future = this.submitToExecutorService(task);
			// The future is attached before waiting so the query can cancel the remote task during
			// the wait.
			actionQuery.setFutureActionReply(future);
			actionReply = ActionQuery.getAsyncActionReplyInternal(actionQuery, timeout, future);
		} catch (TimeoutException e) {

			// The action was cancelled
			actionQuery.cancelActionInternal();
			// Only the timeout path cancels the remote task, and only the CANCELLED reply carries
			// the query.
			String message = "Execution cancelled automatically at the expiration of the timeout";
			actionReply = new ActionReply(actionQuery, ActionStatus.CANCELLED, message);
		} catch (Exception e) {

			// The action was not executed successfully
			String message = String.format("Execution threw an exception: %s", e.getMessage());
			// Unlike the async path, submission errors here become a FAILED reply rather than
			// AdapterNotActiveException.
			actionReply = new ActionReply(ActionStatus.FAILED, message);
		}
		
		// Set action execution end time and status
		actionQuery.setExecutionEndTime(System.currentTimeMillis());
		actionQuery.setExecutionStatus(ActionExecutionStatus.EXECUTION_COMPLETE);
		
		return actionReply;
	}

	// Executes without callback
	@Override
	public Future<ActionReply> executeAsyncAction(ActionQuery actionQuery) throws AdapterNotActiveException {
		return executeAsyncAction(actionQuery, null);
	}

	@Override
	public Future<ActionReply> executeAsyncAction(final ActionQuery actionQuery, final ActionCallback actionCallback) throws AdapterNotActiveException {
		Future<ActionReply> future;

		// Taken before the health check, so the logged injection time includes the check, any
		// throttling pause and submission.
		long injectionStartTime = System.currentTimeMillis();

		// Check the container health
		this.localAdapter.checkThatAdapterIsRunning();

		// Prepare the task flowActionTask to be launched on the member
		Callable<ActionReply> task = new ExecuteAction(actionQuery.getActionName(), actionQuery);

		// Set action execution start time and status
		actionQuery.setExecutionStartTime(System.currentTimeMillis());
		actionQuery.setExecutionStatus(ActionExecutionStatus.EXECUTING);
		
		// Sync Execution is specially handled to provide a bit a left for all the other actions already in the queue
		if (checkSync()) {
			// Roughly one in 99 rapid submissions pauses for backpressureDelayMs (50 ms unless the
			// adapter sets it). An interrupt only cuts the pause short.
			try {
				if (log.isDebugEnabled()) {
					log.debug(String.format("Sleeping %d milliseconds to avoid Hazelcast backpressure", backpressureDelayMs));
				}
				Thread.sleep(backpressureDelayMs);
			} catch (InterruptedException e) {
				// Do nothing, we just won't sleep
			}
		}
		
		// Send the Task to its destination
		try {
			future = this.submitToExecutorService(task);
		} catch (Exception e) {
			String message;
			// This depends on the exception message starting with exactly this text; any other
			// wording falls back to the generic message.
			if (e.getMessage() != null && e.getMessage().startsWith("No member selected with memberSelector")) {
				message = String.format("Execution threw an exception: There is no active adapter from group \"%s\" to process the request", this.getActionGroupName());
			} else {
				message = String.format("Execution threw an exception: %s", e.getMessage());
			}
			// Async callers see submission failures as an exception, not as a FAILED reply, and
			// the callback is never called.
			throw new AdapterNotActiveException(message , e);
		}

		// Associate the ActionQuery to the Future that is waiting for the ActionReply and that can be canceled
		actionQuery.setFutureActionReply(future);

		/*
		 * add an ExecutionCallback to the Future, we do this so when the execution completes we can set action end execution
		 * and notify the caller's callback.
		 */
		ExecutionCallback<ActionReply> callback = new ExecutionCallback<ActionReply>() {

			// The query is marked complete before the caller's callback runs, so the callback sees
			// a finished query.
			@Override
			public void onResponse(ActionReply response) {

				// Mark action execution complete
				actionQuery.setExecutionEndTime(System.currentTimeMillis());
				actionQuery.setExecutionStatus(ActionExecutionStatus.EXECUTION_COMPLETE);
				// The callback is null when the one-argument overload is used.
				if (actionCallback != null)
					actionCallback.onResponse(response);
			}

			@Override
			public void onFailure(Throwable t) {

				// Mark action execution complete
				actionQuery.setExecutionEndTime(System.currentTimeMillis());
				actionQuery.setExecutionStatus(ActionExecutionStatus.EXECUTION_COMPLETE);
				if (actionCallback != null)
					actionCallback.onFailure(t);
			}
		};

		/*
		 * add ExecutionCallback to be notified of completion
		 */
		((ICompletableFuture<ActionReply>) future).andThen(callback);

		long injectionEndTime = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug(String.format("Actions %s was injected in %d milliseconds", actionQuery.getActionId(), injectionEndTime - injectionStartTime));
		}

		return future;
	}

	/**
	 * Synchronized so the read-compare-write of lastSubmitTime and the counter act as one step
	 * across threads. Example: after a gap the counter resets to 0; the next 99 submissions, each
	 * within 10 ms of the one before, count 1..99, and only the 99th returns true.
	 */
	private synchronized boolean checkSync(){
	    boolean sync = false;
	    long last = lastSubmitTime;
        long now = System.currentTimeMillis();
        // Strictly greater than 10 ms resets the count; a gap of exactly 10 ms still counts as
        // consecutive.
        if(last + SYNC_DELAY_MS < now){
            CONSECUTIVE_SUBMITS_UPDATER.set(this,0);
        }else{
            sync = CONSECUTIVE_SUBMITS_UPDATER.incrementAndGet(this)%SYNC_FREQUENCY == 0;
        }
        lastSubmitTime = now;
        return sync;
    }

	@Override
	public String getName() {
		// Null for group proxies.
		return this.remoteAdapterName;
	}
	
	@Override
	public String getActionGroupName() {
		return this.remoteAdapterActionGroupName;
	}
	
	public void setActionGroupName(final String actionGroupName) {
		this.remoteAdapterActionGroupName = actionGroupName;
	}
	
	@Override
	public AdapterStatus getState() {
		return this.state;
	}
	
	public void setState(final AdapterStatus state) {
		this.state = state;
	}

	@Override
	public String toString() {
		// Group proxies have no member or state, so the default form avoids dereferencing a null
		// state below.
		if (this.isProxyGroup()) {
			return super.toString();
		}
		StringBuilder outString = new StringBuilder();
		outString.append("{AdapterName:").append(this.remoteAdapterName).append(", ");
		outString.append("ActionGroupName:").append(this.remoteAdapterActionGroupName).append(", ");
		if (this.remoteMember == null) {
			outString.append("Uuid:").append(", ");
			outString.append("SocketAddress:").append(", ");
		} else {
			outString.append("Uuid:").append(this.remoteMember.getUuid()).append(", ");

			if (this.remoteMember.getSocketAddress() == null) {
				outString.append("SocketAddress:").append(", ");
			} else {
				outString.append("SocketAddress:").append(this.remoteMember.getSocketAddress().toString()).append(", ");
			}
		}
		// state must be non-null for single-member proxies; setState(null) would make toString
		// throw.
		outString.append("State:").append(this.state.toString()).append('}');
		return outString.toString();
	}

	@Override
	public ActionReply flowAction(String flowId, String actionName, List<Parameter> list) throws AdapterNotActiveException {
		// Check the container health
		this.localAdapter.checkThatAdapterIsRunning();
		
		// Send the flowActionTask to the member cluster
		Callable<ActionReply> flowActionTask = new FlowAction(flowId, actionName, list);
		
		return this.executeFlowTask(flowActionTask, "flowAction");
	}
}
