package com.hp.umb.adapter;

import java.io.Serializable;

/**
 * Base class for {@link ActionQuery} and {@link ActionReply}
 */
public class ActionCommon implements Serializable 
{
	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = 5997990312799905569L;

	/**
	 * Default value for the action ID
	 */
	private static final String DEFAULT_ACTIONID = "?";

	// --- Attributes

	/**
	 * Action ID
	 */
	protected String actionId = DEFAULT_ACTIONID;

	/**
	 * Action name
	 */
	protected String actionName;

	/**
	 * Action data unrelated to input parameters or output parameters
	 */
	protected Serializable rawData;

	/**
	 * Continuation text for use when the {@link ActionQuery} query has more responses
	 */
	protected Serializable continuation;

	/**
	 * Iterator object for use in list mode queries
	 */
	protected Serializable iterator;

	// --- Methods

	public String getActionId()
	{
		return actionId;
	}

	/**
	 * No null check. The default "?" stays until this is called, and it is also the placeholder in
	 * error messages.
	 */
	public void setActionId(String actionId)
	{
		this.actionId = actionId;
	}

	public String getActionName()
	{
		return actionName;
	}

	public void setActionName(String actionName)
	{
		this.actionName = actionName;
	}

	public Serializable getRawData()
	{
		return rawData;
	}

	public void setRawData(Serializable rawData)
	{
		this.rawData = rawData;
	}

	public Serializable getContinuation()
	{
		return continuation;
	}

	/**
	 * Both ActionReply constructors that take an ActionQuery copy this value, so a reply carries
	 * the continuation of the query that produced it.
	 */
	public void setContinuation(Serializable continuation)
	{
		this.continuation = continuation;
	}
	
	public Serializable getIterator() 
	{
		return iterator;
	}

	/**
	 * ActionQuery.reset() sets this to null. The continuation is kept, so a reset query still
	 * carries it into the next run.
	 */
	public void setIterator(Serializable iterator) 
	{
		this.iterator = iterator;
	}

}
