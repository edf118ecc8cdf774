package com.hp.umb.adapter;

import com.hp.umb.adapter.exceptions.AdapterNotActiveException;
import com.hp.umb.adapter.exceptions.AdapterNotFoundException;
import com.hp.umb.adapter.exceptions.IllegalActionStateException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic domain-independent task processed by an adapter.
 */
public class ActionQuery extends ActionCommon implements Serializable 
{
	// --- Constants
    
	/**
	 * The generated serial version UID
	 */
	private static final long serialVersionUID = 2587675728409293840L;
	
	/**
	 * Format arguments are the action id, then the execution type.
	 */
	private static final String THE_CURRENT_ACTION_EXECUTION_TYPE_IS_NOT_SUPPORTED 
						= "Error executing action (id = %s): The current action execution type %s is not supported";
	private static final String EXECUTION_CANCELLED_BY_USER_REQUEST = "Execution cancelled by user request";
	
	/**
	 * One instance is shared by all queries to pick local adapters. java.util.Random is usable
	 * from several threads at once.
	 */
	private static Random random = new Random();

	// --- Attributes

	/**
	 * The local {@link BaseAdapter} object associated with this {@link ActionQuery} (assigned at creation time)
	 */
	private transient BaseAdapter localAdapter;

	/**
	 * The unique name/ID of the local {@link BaseAdapter} object associated with this {@link ActionQuery} (assigned at
	 * creation time)
	 */
	private String localAdapterName;
	
	/**
	 * Unique name/ID of a target {@link BaseAdapter} that implements the required business logic, or a target
	 * {@link BaseActionGroup} name.
	 */
	private String targetName;

	/**
	 * Execution status {@link ActionExecutionStatus} (defaults to {@link ActionExecutionStatus#NOT_EXECUTED}). From
	 * outside this class it can't be assigned directly; use the methods that execute the current {@link ActionQuery}
	 * instead.
	 */
	private ActionExecutionStatus executionStatus = ActionExecutionStatus.NOT_EXECUTED;

	/**
	 * {@link Future} object to store a reference to an asynchronous target
	 */
	private transient Future<ActionReply> futureActionReply;

	/**
	 * {@link Logger} object from the SLF4J library used for logging within this class
	 */
	private static final Logger log = LoggerFactory.getLogger(ActionQuery.class);

	/**
	 * A value of -1 means leave the query execution open ended (no bounds)
	 */
	public static final long FOREVER = -1;

	// Target's input parameters

	/**
	 * Input parameters to supply to the query execution. The setInputParameters method stores a copy of the
	 * given parameter list.
	 */
	private List<Parameter> inputParameters;

	/**
	 * Continue as a previous request
	 */
	private boolean continuePreviousRequest = false;

	// Properties used for action execution

	/**
	 * The time at which action execution was started
	 */
	private long executionStartTime = 0L;

	/**
	 * The time at which action execution was completed
	 */
	private long executionEndTime = 0L;

	// --- Methods

	/**
	 * This constructor is only used internally
	 */
	@SuppressWarnings("unused")
	private ActionQuery() 
	{
	}

	/**
	 * Constructor
	 * @param localAdapter the local {@link BaseAdapter} object that will execute the current action
	 * @param targetName the name of either a target {@link BaseAdapter} that implements the required business logic or a
	 * target {@link BaseActionGroup} object group name
	 * @param actionName the name of the current action
	 * @param parameters any input parameters to the current action
	 * @throws AdapterNotFoundException if the local adapter is null
	 */
	public ActionQuery(BaseAdapter localAdapter, String targetName, String actionName, List<Parameter> parameters)
			throws AdapterNotFoundException
	{
		// Can't create a action without local adapter
		if (localAdapter == null) 
		{
			// Checked first because setLocalAdapter calls getName() on the adapter, which would
			// otherwise throw NullPointerException.
			throw new AdapterNotFoundException("The localAdapter parameter can't be null");
		}

		// Since this ActionQuery is created from an adapter, the local adapter has to be set
		setLocalAdapter(localAdapter);

		// Keep initializing
		init(targetName, actionName, parameters);
	}

	/**
	 * Shared by both constructor paths after the local adapter is set. Target and action name must
	 * be non-null, and null parameters become an empty list. Failures here throw
	 * IllegalArgumentException, unlike the AdapterNotFoundException used for the adapter.
	 */
	private void init(String targetName, String actionName, List<Parameter> parameters)
	{
        if (targetName == null) 
        {
        	throw new IllegalArgumentException("The target (Adapter name or Adapter group name) parameter can't be null");
        }
        this.setTargetName(targetName);
        
        // The action name is required
        if (actionName == null) 
        {
                throw new IllegalArgumentException("The actionName parameter can't be null");
        }
        this.actionName = actionName;
        this.setInputParameters(parameters);
	}

	/**
	 * Constructor
	 * @param localAdapter the local {@link BaseAdapter} object that will execute the current action
	 * @param targetName the name of either a target {@link BaseAdapter} that implements the required business logic or a
	 * target {@link BaseActionGroup} object group name
	 * @param actionName the name of the current action
	 * @throws AdapterNotFoundException if the local adapter is null
	 */
	public ActionQuery(BaseAdapter localAdapter, String targetName, String actionName)
			throws AdapterNotFoundException
	{
		// Forward the call with null parameters
		this(localAdapter, targetName, actionName, null);
	}
	
	/**
	 * Same as the single-adapter constructor, but the local adapter is picked at random among
	 * those in RUNNING status. Throws AdapterNotFoundException if the collection is null, empty or
	 * has none running.
	 */
	public ActionQuery(Collection<BaseAdapter> localAdapters, String targetName, String actionName, List<Parameter> parameters)
			throws AdapterNotFoundException
	{
		// Can't create a action without local adapter
		if (localAdapters == null || localAdapters.isEmpty()) 
		{
			throw new AdapterNotFoundException("The localAdapters parameter can't be null or empty");
		}
		
		// Choose a local adapter from the available adapters
		setLocalAdapter(chooseLocalAdapter(localAdapters));
		
		// Now we have target and local adapter. Keep constructing.
        init(targetName, actionName, parameters);
        
	}
	
	/**
	 * Picks a random running adapter from the given adapters
	 */
	private static BaseAdapter chooseLocalAdapter(Collection<BaseAdapter> localAdapters) throws AdapterNotFoundException 
	{
		List<BaseAdapter> running = new ArrayList<BaseAdapter>();
		// A null element throws NullPointerException on getAdapterStatus.
		for(BaseAdapter ba : localAdapters) {
			if(ba.getAdapterStatus() == AdapterStatus.RUNNING)
			{
				running.add(ba);
			}
		}
		
		if(running.isEmpty()) {
			throw new AdapterNotFoundException("None of local adapter is running");
		}
		
		// Uniform pick: with 3 running adapters nextInt(3) gives 0, 1 or 2, each equally likely.
		return (running.get(random.nextInt(running.size())));
	}

	/**
	 * Return all the input parameters to include with the action execution.
	 * @return the list of input {@link Parameter} objects
	 */
	public List<Parameter> getInputParameters()
	{
		// Initialize the list if necessary
		if (inputParameters == null)
		{
			// Needed only for objects built by the private no-argument constructor. The public
			// constructors always set a list through setInputParameters.
			inputParameters = new ArrayList<Parameter>();
		}
		// Returns the live list, so a caller's additions go straight into this query.
		return inputParameters;
	}

	/**
	 * Set new input parameters. The current list is replaced by a copy of the given list (or an empty list if null).
	 * @param parameters the new {@link Parameter} objects
	 */
	public void setInputParameters(List<Parameter> parameters)
	{
		// Copy the contents of the given parameter list to protect data integrity
		if (parameters != null)
			inputParameters = new ArrayList<Parameter>(parameters);
		else
			inputParameters = new ArrayList<Parameter>();
	}

	public boolean isContinuePreviousRequest()
	{
		return continuePreviousRequest;
	}

	/**
	 * reset() sets this back to false.
	 */
	public void setContinuePreviousRequest(boolean continuePreviousRequest)
	{
		this.continuePreviousRequest = continuePreviousRequest;
	}

	/**
	 * Gets the {@link Future} object for an asynchronous target.
	 * @return the {@link Future} object for an asynchronous target
	 */
	public Future<ActionReply> getFutureActionReply()
	{
		return futureActionReply;
	}

	/**
	 * Set the {@link Future} object for an asynchronous target.
	 * @param futureActionReply the {@link Future} object for an asynchronous target
	 */
	protected void setFutureActionReply(Future<ActionReply> futureActionReply)
	{
		// Until a future is stored, getAsyncActionReply and cancelAction throw
		// IllegalActionStateException.
		this.futureActionReply = futureActionReply;
	}

	@Override
	public String toString()
	{
		// Shows only id and name. toFormattedString lists every field.
		return String.format("Id: %s Name: %s", actionId, actionName);
	}

	public BaseAdapter getLocalAdapter() 
	{
		return localAdapter;
	}

	private void setLocalAdapter(BaseAdapter localAdapter) 
	{
		// localAdapter is transient but its name is not. After deserialization the name survives
		// for error messages while the adapter reference is null.
		this.localAdapter = localAdapter;
		this.setLocalAdapterName(localAdapter.getName());
	}
	
    public String getLocalAdapterName() 
    {
		return localAdapterName;
	}

	private void setLocalAdapterName(String localAdapterName) 
	{
		this.localAdapterName = localAdapterName;
	}

	public ActionExecutionStatus getExecutionStatus()
	{
		return executionStatus;
	}

	/**
	 * Sets the current {@link #executionStatus} value. From outside this class it is not possible to directly assign a new
	 * value to this property. Use instead the methods that execute the current {@link ActionQuery}.
	 * @param executionStatus the current {@link #executionStatus} value
	 */
	protected void setExecutionStatus(ActionExecutionStatus executionStatus)
	{
		if (this.executionStatus != executionStatus)
			this.executionStatus = executionStatus;
	}

	/**
	 * Executes an action synchronously and returns the {@link ActionReply} object resulting from that execution. This method
	 * will block the current thread.
	 * @return a{@link ActionReply} object containing the result from the execution
	 * @throws IllegalActionStateException if there was a problem with the state of this object
	 * @throws AdapterNotFoundException if there was an unrecoverable problem with the state of the adapter object
	 * @throws AdapterNotActiveException thrown if the adapter is no longer active
	 */
	public ActionReply executeSyncAction() throws IllegalActionStateException, AdapterNotFoundException,
			AdapterNotActiveException
	{
		// Wait indefinitely
		return executeSyncAction(FOREVER);
	}

	/**
	 * Throws NullPointerException when the local adapter is null. executeActionInternalUsingProxy
	 * checks that before calling.
	 */
	AdapterProxyInterface getAdapterProxy() throws AdapterNotFoundException, AdapterNotActiveException 
	{
		return getLocalAdapter().getAdapterOrActionGroupProxy(targetName);
	}

	/**
	 * Executes an action using the adapter proxy and returns the {@link ActionReply} object
	 * resulting from that execution when execution type is {@link ActionExecutionType#SYNCHRONOUS}
	 * @param executionType type of execution
	 * @param timeout timeout for execution (in milliseconds)
	 * @param callback {@link ActionCallback} to use for the callback type execution
	 * @return {@link ActionReply} object resulting from the execution
	 * @throws IllegalActionStateException if there was a problem with the state of this object
	 * @throws AdapterNotFoundException if there was an unrecoverable problem with the state of the adapter object
	 * @throws AdapterNotActiveException thrown if the adapter is no longer active
	 */
	private ActionReply executeActionInternalUsingProxy(ActionExecutionType executionType, Long timeout,
			ActionCallback callback) throws IllegalActionStateException, AdapterNotFoundException,
			AdapterNotActiveException
	{
		// Only SYNCHRONOUS assigns a reply, so ASYNCHRONOUS and CALLBACK return null.
		ActionReply actionReply = null;
		// Method can be performed from the local adapter only
		if (getLocalAdapter() == null)
		{
			String message = String
					.format(
							"Error executing action (id = %s): action can't be executed from anywhere but the local adapter (adapter name = \"%s\")",
							getActionId(), getLocalAdapterName());
			// Null on a deserialized copy, because localAdapter is transient. Such a copy can't be
			// executed.
			throw new IllegalActionStateException(message);
		}

		// Process action according to type of execution
		switch (executionType)
		{
		case SYNCHRONOUS:
			// timeout is a boxed Long. It is FOREVER (-1) from executeSyncAction() and null for
			// the asynchronous types.
			actionReply = getAdapterProxy().executeSyncAction(this, timeout);
			break;

		case ASYNCHRONOUS:
			getAdapterProxy().executeAsyncAction(this);
			break;

		case CALLBACK:
			// callback may be null and is passed through unchanged.
			getAdapterProxy().executeAsyncAction(this, callback);
			break;

		default:
			// Reached only for an ActionExecutionType value with no case here. A null type throws
			// NullPointerException at the switch instead.
			String message = String.format(THE_CURRENT_ACTION_EXECUTION_TYPE_IS_NOT_SUPPORTED, 
					getActionId(), executionType);
			throw new IllegalActionStateException(message);
		}		
		return actionReply;
	}

	/**
	 * Execute action according to its execution status using the adapter proxy
	 * @param executionType {@link ActionExecutionType} value indicating the type of execution
	 * @param timeout timeout for execution (in milliseconds) or {@link #FOREVER} to wait indefinitely
	 * @param callback {@link ActionCallback} to use for the callback type query execution (no callback if null)
	 * @return a {@link ActionReply} object containing the result from the execution when
	 * the {@code executionType} parameter is {@link ActionExecutionType#SYNCHRONOUS} or null otherwise
	 * @throws IllegalActionStateException if there was a problem with the state of this object
	 * @throws AdapterNotFoundException if there was an unrecoverable problem with the state of the adapter object
	 * @throws AdapterNotActiveException thrown if the adapter is no longer active
	 */
	private ActionReply executeActionInternal(ActionExecutionType executionType, Long timeout, ActionCallback callback)
			throws IllegalActionStateException, AdapterNotFoundException, AdapterNotActiveException
	{
		// This method never changes executionStatus. Only NOT_EXECUTED passes, so a query runs
		// once until reset() returns it to NOT_EXECUTED.
		ActionReply actionReply = null;
		switch (getExecutionStatus())
		{
		case NOT_EXECUTED:
			// Execute action using the adapter proxy
			actionReply = executeActionInternalUsingProxy(executionType, timeout, callback);
			break;

		case EXECUTING:
			String message = String.format(
					"Error executing action (id = %s): Can't execute an action already being executed", getActionId());
			throw new IllegalActionStateException(message);

		case EXECUTION_COMPLETE:
			message = String.format("Error executing action (id = %s): Can't execute an action "
							+ "that's already been executed", getActionId());
			throw new IllegalActionStateException(message);

		default:
			// Reached only for an ActionExecutionStatus value with no case here.
			message = String.format(
					"Error executing action (id = %s): The current action execution status %s not supported", getActionId(),
					getExecutionStatus());
			throw new IllegalActionStateException(message);
		}

		return actionReply;
	}

	/**
	 * Executes an action synchronously and returns the {@link ActionReply} object resulting from that execution. This method
	 * will block the current thread.
	 * @param executionTimeout the maximum amount of time that this method can wait for the execution of the action
	 * @return a{@link ActionReply} object containing the result from the execution
	 * @throws IllegalActionStateException if there was a problem with the state of this object
	 * @throws AdapterNotFoundException if there was an unrecoverable problem with the state of the adapter object
	 * @throws AdapterNotActiveException thrown if the adapter is no longer active
	 */
	public ActionReply executeSyncAction(long executionTimeout) throws IllegalActionStateException,
			AdapterNotFoundException, AdapterNotActiveException
	{
		// State and adapter errors are thrown before the proxy is called. Passing FOREVER sends -1
		// to the proxy.
		return executeActionInternal(ActionExecutionType.SYNCHRONOUS, executionTimeout, null);
	}

	/**
	 * Execute a action asynchronously
	 * @throws IllegalActionStateException if there was a problem with the state of this object
	 * @throws AdapterNotFoundException if there was an unrecoverable problem with the state of the adapter object
	 * @throws AdapterNotActiveException thrown if the adapter is no longer active
	 */
	public void executeAsyncAction() throws IllegalActionStateException, AdapterNotFoundException,
			AdapterNotActiveException
	{
		// No callback for this method
		executeActionInternal(ActionExecutionType.ASYNCHRONOUS, null, null);
	}

	/**
	 * Execute action asynchronously on a callback
	 * @param callback {@link ActionCallback} to use for the callback type query execution
	 * @throws IllegalActionStateException if there was a problem with the state of this object
	 * @throws AdapterNotFoundException if there was an unrecoverable problem with the state of the adapter object
	 * @throws AdapterNotActiveException thrown if the adapter is no longer active
	 */
	public void executeAsyncAction(ActionCallback callback)
			throws IllegalActionStateException, AdapterNotFoundException, AdapterNotActiveException
	{
		// No timeout for this method
		executeActionInternal(ActionExecutionType.CALLBACK, null, callback);
	}

	/**
	 * Returns a {@link ActionReply} from an asynchronous action execution. This method will block the current thread, waiting
	 * indefinitely for the action execution to complete.
	 * @return a{@link ActionReply} object containing the result from the execution
	 * @throws IllegalActionStateException if there was a problem with the state of this object
	 */
	public ActionReply getAsyncActionReply() throws IllegalActionStateException
	{
		// Uses this query's stored future. While it is null this throws
		// IllegalActionStateException.
		return getAsyncActionReply(this, getFutureActionReply());
	}

	/**
	 * Returns a {@link ActionReply} from an asynchronous action execution. This method will block the current thread, waiting
	 * for the action execution to complete or throwing a {@link TimeoutException} after the specified period of time has
	 * elapsed, whichever happens first.
	 * @param timeout the maximum amount of time that this method will be allowed to wait before throwing a
	 * {@link TimeoutException}
	 * @return a{@link ActionReply} object containing the result from the execution
	 * @throws TimeoutException if the execution did not complete within the specified timeframe
	 * @throws IllegalActionStateException if there was a problem with the state of this object
	 */
	public ActionReply getAsyncActionReply(long timeout) throws TimeoutException, IllegalActionStateException
	{
		// timeout is in milliseconds, and a negative value such as FOREVER waits with no bound.
		return getAsyncActionReply(this, timeout, getFutureActionReply());
	}
	
	/**
	 * Returns a {@link ActionReply} from an asynchronous action execution. This method will block the current thread, waiting
	 * indefinitely for the action execution to complete.
	 * @param actionQuery {@link ActionQuery} object to use for creating the {@link ActionReply} object to return
	 * @param future {@link Future} object to use for working with the action execution status
	 * @return a{@link ActionReply} object containing the result from the execution
	 * @throws IllegalActionStateException if there was a problem with the state of this object
	 */
	public static ActionReply getAsyncActionReply(ActionQuery actionQuery, Future<?> future)
			throws IllegalActionStateException
	{
		// Forward call with indefinite wait
		try
		{
			// With FOREVER the wait uses get() with no timeout, so TimeoutException is not
			// expected. If it is caught anyway, null is returned.
			return getAsyncActionReply(actionQuery, ActionQuery.FOREVER, future);
		}
		catch (TimeoutException e)
		{
			// This should never happen
			return null;
		}
	}
	
	/**
	 * Safe wrapper to retrieve adapter action reply
	 * @param actionQuery the {@link ActionQuery} object to use for retrieving the {@link ActionReply} object
	 * @param timeout the maximum amount of time that this method will be allowed to wait before throwing a
	 * {@link TimeoutException}
	 * @param future the {@link Future} object to use for retrieving the {@link ActionReply} object
	 * @throws ExecutionException if the computation threw an exception
	 * @throws InterruptedException if the current thread was interrupted while waiting
	 * @throws TimeoutException if the wait timed out
	 */
	private static ActionReply getActionReplyInternal(ActionQuery actionQuery, long timeout, Future<?> future)
			throws ExecutionException, InterruptedException, TimeoutException
	{
		ActionReply actionReply = null;
		
		// Wait for query to be completed
		Object reply = null;
		// Any negative timeout, not only FOREVER, waits with no bound. Zero checks once and throws
		// TimeoutException at once if the task is not done. A value of 500 waits up to 500 ms.
		if (timeout < 0) 
		{
			reply = future.get();
		}
		else
		{
			reply = future.get(timeout, TimeUnit.MILLISECONDS);
		}
		
		// Check the response to make sure it is the right class
		if (reply == null) 
		{
			// A null result becomes a FAILED reply, so this path never hands null to callers.
			String message = "Execution returned a null response";
			actionReply = new ActionReply(actionQuery, ActionStatus.FAILED, message);
		} 
		else if (reply instanceof ActionReply)
		{
			actionReply = ((ActionReply) reply);
		}
		else
		{
			// The future is Future<?>, so a task returning another type gives a FAILED reply
			// naming both classes instead of a ClassCastException.
			String message = String.format("Execution returned an object of type %s instead of %s as expected", 
					reply.getClass().getName(), ActionReply.class.getName());
			actionReply = new ActionReply(actionQuery, ActionStatus.FAILED, message);
		}
		
		return actionReply;
	}
	
	/**
	 * Safely returns the contents of a {@link Future} object as a {@link ActionReply} object, taking care of exceptional
	 * cases that can happen during the action execution
	 * @param actionQuery the {@link ActionQuery} object to use for creating the {@link ActionReply} object to return
	 * @param timeout the maximum amount of time that this method will be allowed to wait before throwing a
	 * {@link TimeoutException}
	 * @param future the {@link Future} object that holds the result of the action execution
	 * @return a{@link ActionReply} object containing the result from the execution
	 * @throws TimeoutException if the wait timed out
	 */
	protected static ActionReply getAsyncActionReplyInternal(ActionQuery actionQuery, long timeout, Future<?> future)
			throws TimeoutException
	{
		// Every outcome except a timeout becomes an ActionReply: interruption and errors give
		// FAILED, cancellation gives CANCELLED. actionQuery may be null, and the reply then has no
		// name and the default id.
		ActionReply actionReply = null;
		try 
		{
			actionReply = getActionReplyInternal(actionQuery, timeout, future);
		} 
		catch (TimeoutException e) 
		{
			String message = String.format(
					"Error retrieving status of execution for action (id = %s): Could not retrieve"
						+ " action execution status after %dms because action execution is not complete yet",
					actionQuery != null ? actionQuery.getActionId() : "?", timeout);
			throw new TimeoutException(message);
		}
		catch (InterruptedException e) 
		{
			String message = String.format("Execution cancelled because current thread was interrupted %s", e.getMessage());
			actionReply = new ActionReply(actionQuery, ActionStatus.FAILED, message);
			if (log.isDebugEnabled()) log.debug(message, e);
			
			// Clear interruption flag and cancel execution
			Thread.interrupted();
			// cancel(true) interrupts the worker if the task is still running. The caller's
			// interrupt flag was cleared just above and is not restored, so code after this call
			// won't see the interruption.
			future.cancel(true);
		}
		catch (CancellationException e) 
		{
			// future.get throws CancellationException when the task was cancelled, for example by
			// cancel(true) in cancelActionInternal.
			if (log.isDebugEnabled()) 
			{
				String message = String.format("Execution threw a cancellation exception: %s", e.getMessage());
				log.debug(message, e);
			}
			actionReply = new ActionReply(actionQuery, ActionStatus.CANCELLED, EXECUTION_CANCELLED_BY_USER_REQUEST);
		}
		catch (ExecutionException e) 
		{
			// This can also be a cancellation exception
			Throwable cause = e.getCause();
			// The task body itself threw CancellationException, which get wraps in
			// ExecutionException. It is reported as CANCELLED, the same as a cancelled future.
			if (cause instanceof CancellationException) 
			{
				if (log.isDebugEnabled()) 
				{
					String message = String.format("Execution threw a cancellation exception wrapped in an execution exception: %s", e.getMessage());
					log.debug(message, e);
				}
				actionReply = new ActionReply(actionQuery, ActionStatus.CANCELLED, EXECUTION_CANCELLED_BY_USER_REQUEST);
			}
			else 
			{
				String message = String.format("Execution threw an execution exception: %s", e.getMessage());
				if (log.isDebugEnabled()) log.debug(message, e);
				actionReply = new ActionReply(actionQuery, ActionStatus.FAILED, message);
			}
		}
		catch (Exception e) 
		{
			// Any other exception, including a runtime one from get, becomes a FAILED reply
			// instead of propagating.
			String message = String.format("Execution threw an exception: %s", e.getMessage());
			if (log.isDebugEnabled()) log.debug(message, e);
			actionReply = new ActionReply(actionQuery, ActionStatus.FAILED, message);
		}
		
		return actionReply;
	}

	/**
	 * Returns a {@link ActionReply} from an asynchronous action execution. This method will block the current thread, waiting
	 * for the action execution to complete or throwing a {@link TimeoutException} after the specified period of time has
	 * elapsed, whichever happens first.
	 * @param actionQuery {@link ActionQuery} object to use for creating the {@link ActionReply} object to return
	 * @param timeout the maximum amount of time that this method will be allowed to wait before throwing a
	 * {@link TimeoutException}
	 * @param future {@link Future} object to use for working with the action execution status
	 * @return a {@link ActionReply} object containing the result from the execution
	 * @throws TimeoutException if the execution did not complete within the specified timeframe
	 * @throws IllegalActionStateException if there was a problem with the state of this object
	 */
	public static ActionReply getAsyncActionReply(ActionQuery actionQuery, long timeout, Future<?> future)
			throws TimeoutException, IllegalActionStateException
	{
		// Handle execution status restriction at this level
		if (actionQuery != null && !actionQuery.getExecutionStatus().equals(ActionExecutionStatus.EXECUTING)
				&& !actionQuery.getExecutionStatus().equals(ActionExecutionStatus.EXECUTION_COMPLETE))
		{
			// Only actions being or having been executed can be checked
			String message = String
					.format(
							"Error retrieving status of execution for action (id = %s): Can't perform this operation for an"
									+ " action that is not currently being or has not been executed",
							actionQuery.getActionId());
			// Status is checked before the future, so a query that never ran gets this error even
			// if a future was stored.
			throw new IllegalActionStateException(message);
		}
		else if (future == null)
		{
			// Can't monitor query progress from anywhere but the local adapter
			String message = String
					.format(
							"Error retrieving status of execution for action (id = %s): Can't perform this operation from anywhere"
									+ " but the local adapter (adapter name = \"%s\")",
							actionQuery != null ? actionQuery.getActionId() : "?",
							actionQuery != null ? actionQuery.getLocalAdapterName() : "?");
			// futureActionReply is transient, so a deserialized copy has none and always ends
			// here.
			throw new IllegalActionStateException(message);
		}
		else
		{
			// Reached only with a non-null future and, when actionQuery is given, a status of
			// EXECUTING or EXECUTION_COMPLETE. When actionQuery is null the status check is
			// skipped.
			return getAsyncActionReplyInternal(actionQuery, timeout, future);
		}
	}

	/**
	 * Cancels the current action execution
	 * @return a{@link ActionReply} object containing the status after the cancelation process
	 */
	protected ActionReply cancelActionInternal()
	{
		// Send the cancel request and create a action reply based on that
		getFutureActionReply().cancel(true);
		// The future must be non-null, and cancelAction checks that first. The boolean from cancel
		// is not consulted, so the reply reads CANCELLED even when the task had already finished.
		String message = EXECUTION_CANCELLED_BY_USER_REQUEST;
		// The three-argument ActionReply constructor adds cancelledByRequest=true because the
		// status is CANCELLED.
		ActionReply actionReply = new ActionReply(this, ActionStatus.CANCELLED, message);
		
		// The action has now reached the end of its life cycle because it was cancelled
		setExecutionStatus(ActionExecutionStatus.EXECUTION_COMPLETE);

		return actionReply;
	}
	
	/**
	 * Cancels the current action if it is being executed asynchronously
	 * @return a{@link ActionReply} object containing the status after the cancelation process
	 * @throws IllegalActionStateException if there was a problem with the state of this object
	 */
	public ActionReply cancelAction() throws IllegalActionStateException
	{
		// Method can only be performed for actions being or having been executed
		if (!getExecutionStatus().equals(ActionExecutionStatus.EXECUTING)
				&& !getExecutionStatus().equals(ActionExecutionStatus.EXECUTION_COMPLETE))
		{
			String message = String
					.format(
							"Error canceling action (id = %s): Can't perform this operation for an action that is not currently being or has not been executed", getActionId());
			throw new IllegalActionStateException(message);
		}

		// Method can also be performed from the local adapter only
		if (getFutureActionReply() == null)
		{
			// Can't cancel action execution from anywhere but the local adapter
			String message = String
					.format(
							"Error canceling action (id = %s): Can't perform this operation from anywhere but the local adapter (adapter name = \"%s\")",
							getActionId(), getLocalAdapterName());
			throw new IllegalActionStateException(message);
		}
		else
		{
			// EXECUTION_COMPLETE passes the check too. Cancelling a finished query calls cancel on
			// its finished future and still returns a CANCELLED reply.
			return cancelActionInternal();
		}
	}

	/**
	 * Resets this {@link ActionQuery} object after its execution has completed so that it can be executed again.
	 * @throws IllegalActionStateException if there was a problem with the state of this object
	 */
	public void reset() throws IllegalActionStateException
	{
		// Only completed queries can be reset. Within this class, cancelActionInternal is what
		// sets EXECUTION_COMPLETE.
		if (!getExecutionStatus().equals(ActionExecutionStatus.EXECUTION_COMPLETE))
		{
			String message = String.format(
					"Error resetting action (id = %s): Can't perform this operation for an"
							+ " action that has not been executed", getActionId());
			throw new IllegalActionStateException(message);
		}
		else if (getLocalAdapter() == null)
		{
			// Can't reset action from anywhere but the local adapter
			String message = String
					.format(
							"Error resetting action (id = %s): Can't perform this operation from anywhere but the local adapter (adapter name = \"%s\")",
							getActionId(), getLocalAdapterName());
			// Also rejects a deserialized copy, whose transient localAdapter is null.
			throw new IllegalActionStateException(message);
		}
		else
		{
			// Clears only per-run state. The id, name, target, input parameters, continuation, raw
			// data and start/end times are kept for the next run.
			setExecutionStatus(ActionExecutionStatus.NOT_EXECUTED);
			setFutureActionReply(null);
			setIterator(null);
			setContinuePreviousRequest(false);
		}
	}
	
	/**
	 * Returns a formatted string (with new line characters) containing all the parameters of the {@link ActionQuery}
	 * object.
	 * @return a formatted string (with new line characters) containing all the parameters of the {@link ActionQuery} object
	 */
	public String toFormattedString()
	{
		// Create a StringBuilder to hold all the data
		StringBuilder actionQueryDetails = new StringBuilder();
		
		// Add details related to the action itself and the base class attributes
		actionQueryDetails.append(String.format("Action id = %s%n", getActionId()));
		actionQueryDetails.append(String.format("Action name = %s%n", getActionName()));
		actionQueryDetails.append(String.format("Local adapter name = %s%n", getLocalAdapterName()));
		actionQueryDetails.append(String.format("Continuation text = %s%n", getContinuation()));
		actionQueryDetails.append(String.format("Continue from previous request = %s%n", isContinuePreviousRequest()));
		actionQueryDetails.append(String.format("Iterator = %s%n", getIterator()));
		
		// Add all the input parameters required for the action
		for (Parameter parameter : getInputParameters())
		{
			actionQueryDetails.append(String.format("Input parameter %s = %s%n", parameter.getKey(),
					parameter.getValue()));
		}
			
		// Add raw data
		actionQueryDetails.append(String.format("Raw data = %s%n", getRawData()));
		
		return actionQueryDetails.toString();
	}

	/**
	 * Returns the target we are trying to execute an action on (Adapter name or Adapter group name).
	 * @return the name of the target
	 */
	public String getTargetName()
	{
		return targetName;
	}

	/**
	 * Sets the target we are trying to execute an action on (Adapter name or Adapter group name).
	 * @param targetName the name of the target
	 */
	public void setTargetName(String targetName)
	{
		// Unlike the constructor, this accepts null, and the value goes straight to
		// getAdapterOrActionGroupProxy.
		this.targetName = targetName;
	}

	/**
	 * Returns the time at which action execution was started
	 * @return the time at which action execution was started
	 */
	public long getExecutionStartTime()
	{
		return executionStartTime;
	}

	/**
	 * Allows to set the time at which action execution was started
	 * @param executionStartTime the time at which action execution was started
	 */
	public void setExecutionStartTime(long executionStartTime)
	{
		this.executionStartTime = executionStartTime;
	}

	/**
	 * Returns the time at which action execution was completed
	 * @return the time at which action execution was completed
	 */
	public long getExecutionEndTime()
	{
		return executionEndTime;
	}

	/**
	 * Allows to set the time at which action execution was completed
	 * @param executionEndTime the time at which action execution was completed
	 */
	public void setExecutionEndTime(long executionEndTime)
	{
		this.executionEndTime = executionEndTime;
	}

}
