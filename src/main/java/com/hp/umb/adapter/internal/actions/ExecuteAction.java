/*
 * Runs a named action on the adapter of the Hazelcast member that executes this task and returns
 * the action's reply. setHazelcastInstance must run first to resolve the adapter from the member's
 * user context and to restore the logger. call then does three steps in order. initializeAction
 * checks the adapter and finds the action definition, creates the class by reflection and
 * initializes it. executeAction runs it, then updateStatistics counts the result. An
 * initialization or execution failure becomes a FAILED reply that carries the original
 * ActionQuery, and an InterruptedException passes out of call unchanged.
 */
package com.hp.umb.adapter.internal.actions;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.HazelcastInstanceAware;
import com.hp.umb.adapter.ActionInterface;
import com.hp.umb.adapter.ActionQuery;
import com.hp.umb.adapter.ActionReply;
import com.hp.umb.adapter.ActionStatus;
import com.hp.umb.adapter.AdapterStatus;
import com.hp.umb.adapter.BaseAction;
import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.exceptions.ActionExecutionException;
import com.hp.umb.adapter.exceptions.ActionInitializationException;
import com.hp.umb.config.Action;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteAction implements HazelcastInstanceAware,  Callable<ActionReply>,  Serializable {

	private static final long serialVersionUID = -3128229494886510275L;
	private String actionName;
	/**
	 * Serialized with the task; it is passed to the action at initialization and echoed in every
	 * FAILED reply built here.
	 */
	private ActionQuery actionQuery;
	private transient HazelcastInstance localInstance;
	private transient BaseAdapter localAdapter=null;
	private transient Logger log = LoggerFactory.getLogger(ExecuteAction.class);

	
	public ExecuteAction(String actionName, ActionQuery actionQuery  ) {
		this.actionName = actionName;
		this.actionQuery = actionQuery;
		}

public ActionQuery getActionQuery() {
		return actionQuery;
	}

/**
 * The checks run in a fixed order: adapter present, adapter RUNNING, action map defined, name
 * found. The first one that fails throws, and call puts its message in the FAILED reply.
 */
private Action getActionDefinition() throws ActionInitializationException {
		Action actionDefinition = null;
		// localAdapter is null if setHazelcastInstance has not run or the user context holds no
		// "Adapter" entry.
		if (localAdapter == null) {
			String message  = "The target adapter is null";
			throw new ActionInitializationException(message);
		}		
		if (!localAdapter.getAdapterStatus().equals(AdapterStatus.RUNNING)) {
			String message = localAdapter.getName()+" is in " + localAdapter.getAdapterStatus()+" state. Action execution refused!";
			log.warn(message);	
			throw new ActionInitializationException(message);
		}
		if (localAdapter.getMyConfiguration().getActionDefMap() == null) {
			String message = "The target adapter does not provide any action service";
			throw new ActionInitializationException(message);
		}
		actionDefinition = localAdapter.getMyConfiguration().getActionDefMap().get(actionName);
		if (actionDefinition == null) {
			String message = String.format("The requested action definition (action name = %s) does not exist on Adapter \"%s\"", actionName, localAdapter.getName());
			throw new ActionInitializationException(message);
		}

		return actionDefinition;
	}

private ActionInterface initializeAction() throws ActionInitializationException {
	Action actionDefinition = getActionDefinition();
	ActionInterface action = newAction(actionDefinition.getActionClass());

		// newAction reports failure by returning null, not by throwing, so null is turned into an
		// initialization exception here.
		if (action == null) {
			String message = "Action Creation failed";
			throw new ActionInitializationException(message);
		}
		
		try {
			((BaseAction)action).initInternal(localAdapter, actionName, actionQuery);
		} catch (ActionInitializationException e) {
			// The new exception carries only the message text; the original exception and its
			// stack trace are kept only in this log entry.
			String message = String.format("Action creation initiliazation failed: %s", e.getMessage());
			log.error(message, e);
			throw new ActionInitializationException(message);
		}
		
		return action;
	}

/**
 * Creates the class named in the action definition through its no-argument constructor. For
 * example, a class that does not implement ActionInterface raises ClassCastException, which is
 * logged, and the method returns null.
 */
private ActionInterface newAction(String implementingClass) {
	ActionInterface action = null;
			
	try {
		action = (ActionInterface) Class.forName(implementingClass).newInstance();
	} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
		log.error("Action instantiation failed", e);
	} catch (ClassCastException e) {
		log.error("Action instantiation failed: "+implementingClass+" must implement com.hp.umb.adapter.ActionInterface", e);
	}
	
	return action;
	}

/**
 * An ActionExecutionException is rethrown with a prefixed message, and call turns it into a FAILED
 * reply. An InterruptedException is rethrown unchanged, so it leaves call.
 */
private ActionReply executeAction(ActionInterface action) throws ActionExecutionException, InterruptedException {
	ActionReply actionReply = null;
	
		try {
			actionReply = action.execute();
		} catch (ActionExecutionException e) {
			String message = String.format("Action execution failed: %s", e.getMessage());
			log.error(message, e);
			throw new ActionExecutionException(message);
		} catch (InterruptedException e) {
			String message = String.format("Action execution was cancelled: %s", e.getMessage());
			log.error(message, e);
			throw e;
		}
		
		if (log.isDebugEnabled()) {
			String msg="Call to executeAction(...) on Hazelcast Member ["+localInstance.toString()+"] returns: "
					+((actionReply == null)?"a null reply":actionReply.getStatusExplanation());
			log.debug(msg);
		}
		
		// A null reply is replaced by a FAILED one, so call and updateStatistics always receive a
		// status.
		if (actionReply == null) {
			actionReply = new ActionReply(actionQuery, ActionStatus.FAILED,"Action execution returned a null reply");
		}
		
		return actionReply;
	}

	/**
	 * The total counter is always incremented. At most one per-status counter is incremented as
	 * well, with the same timestamp, and any other status adds only to the total.
	 */
	private void updateStatistics(ActionReply actionReply) {
		long now = System.currentTimeMillis();
		localAdapter.incrementTotalNumberOfActionsExecuted(1, now);
		switch (actionReply.getStatus()) {
		case SUCCESS:
			localAdapter.incrementTotalNumberOfSuccessfulActionsExecuted(1, now);
			break;
		case FAILED:
			localAdapter.incrementTotalNumberOfFailedActionsExecuted(1, now);
			break;
		case CANCELLED:
			localAdapter.incrementTotalNumberOfCancelledActionsExecuted(1, now);
			break;
		default:
			break;
		}
	}

	/**
	 * @see java.util.concurrent.Callable#call()
	 */
	@Override
	public ActionReply call() throws Exception {
		ActionReply actionReply = null;
		ActionInterface action = null;
		
		// Early returns here and below skip updateStatistics, so failures before a reply exists
		// are not counted.
		try {
			action = initializeAction();
		} catch (ActionInitializationException e) {
			log.error("Execute Action failed", e);
			return new ActionReply(this.actionQuery, ActionStatus.FAILED, e.getMessage());
		}
		
		try {
			actionReply = executeAction(action);
		} catch (ActionExecutionException e) {
			log.error("Execute Action failed", e);
			return new ActionReply(this.actionQuery, ActionStatus.FAILED, e.getMessage());
		}
		
		updateStatistics(actionReply);
		
		return actionReply;
	}

	/**
	 * Inject dependency on the Hazelcast instance when this instance of the ExecuteAction is about to be executed on peer instance
	 * This is part of ExecuteAction serialization/deserialization protocol
	 * @see com.hazelcast.core.HazelcastInstanceAware#setHazelcastInstance(com.hazelcast.core.HazelcastInstance)
	 */
	@Override
	public void setHazelcastInstance(HazelcastInstance hazelcastInstance) {
		this.localInstance = hazelcastInstance;

		// Get a reference on the Adapter instance.
		this.localAdapter = (BaseAdapter) this.localInstance.getUserContext().get("Adapter");
		
		// The transient logger is null after deserialization and must be restored before any
		// method logs.
		log = LoggerFactory.getLogger(ExecuteAction.class);
	}

}
