package com.hp.umb.adapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * ActionReply contains a status and a return code for the query result.<br>
 * <br>
 * The main returned information is this object's output parameters.
 */
public class ActionReply extends ActionCommon implements Serializable 
{
	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = 2783217157741147967L;

	// --- Attributes

	/**
	 * Status result from the query execution
	 */
	private ActionStatus status;

	/**
	 * Explanation for the value of the {@link #status} attribute
	 */
	private String statusExplanation;

	/**
	 * Return data String
	 */
	private String returnData;

	/**
	 * Return code for the query execution
	 */
	private int returnCode;
	
	/**
	 * Output parameters
	 */
	private ArrayList<Parameter> outputParameters;

	/**
	 * Internal flag to hold whether there are more responses waiting to be processed
	 */
	private boolean hasMoreResponses = false;

	// --- Methods

	/**
	 * Default constructor
	 */
	public ActionReply() 
	{
	}

	/**
	 * Constructor
	 * @param actionQuery
	 * @param status
	 * @param statusExplanation
	 */
	public ActionReply(ActionQuery actionQuery, ActionStatus status, String statusExplanation)
	{
		// Fill in information from the action, if any
		if (actionQuery != null)
		{
			this.actionId = actionQuery.getActionId();
			this.actionName = actionQuery.getActionName();
			continuation = actionQuery.getContinuation();
		}

		// status must be non-null here, because it is compared with equals just below. Only this
		// constructor adds the cancelledByRequest output parameter, true exactly when status is
		// CANCELLED.
		this.status = status;
		this.statusExplanation = statusExplanation;
		
		// Mark in the output parameters whether this reply represents a cancellation
		this.getOutputParameters().add(new Parameter("cancelledByRequest", Boolean.toString(status.equals(ActionStatus.CANCELLED))));
	}

	/**
	 * Constructor
	 * @param status
	 * @param statusExplanation
	 */
	public ActionReply(ActionStatus status, String statusExplanation)
	{
		// Unlike the three-argument constructor, this copies nothing from a query and adds no
		// cancelledByRequest parameter.
		this.status = status;
		this.statusExplanation = statusExplanation;
	}

	/**
	 * Constructor
	 * @param actionQuery {@link ActionQuery} object that originated this reply
	 */
	public ActionReply(ActionQuery actionQuery)
	{
		// Copies the same query fields as the three-argument constructor, but status stays null
		// and no output parameter is added.
		if (actionQuery != null)
		{
			this.actionId = actionQuery.getActionId();
			this.actionName = actionQuery.getActionName();
			continuation = actionQuery.getContinuation();
		}
	}

	/**
	 * Constructor
	 * @param status
	 */
	public ActionReply(ActionStatus status)
	{
		this.status = status;
	}

	/**
	 * Returns the {@link #status} attribute
	 * @return the {@link #status} attribute
	 */
	public ActionStatus getStatus()
	{
		return status;
	}

	/**
	 * Sets the {@link #status} attribute
	 * @param status the {@link #status} attribute
	 */
	public void setStatus(ActionStatus status)
	{
		this.status = status;
	}

	/**
	 * Returns the {@link #statusExplanation} attribute
	 * @return the {@link #statusExplanation} attribute
	 */
	public String getStatusExplanation()
	{
		return statusExplanation;
	}

	/**
	 * Sets the {@link #statusExplanation} attribute
	 * @param statusExplanation the {@link #statusExplanation} attribute
	 */
	public void setStatusExplanation(String statusExplanation)
	{
		this.statusExplanation = statusExplanation;
	}

	/**
	 * Sets a new value for the {@link #status} and {@link #statusExplanation} attributes at the same time
	 * @param status the {@link #status} attribute
	 * @param statusExplanation the {@link #statusExplanation} attribute
	 */
	public void setStatusAndExplanation(ActionStatus status, String statusExplanation)
	{
		this.status = status;
		this.statusExplanation = statusExplanation;
	}

	/**
	 * Returns the {@link #returnData} attribute
	 * @return the {@link #returnData} attribute
	 */
	public String getReturnData()
	{
		return returnData;
	}

	/**
	 * Sets the {@link #returnData} attribute
	 * @param returnData the {@link #returnData} attribute
	 */
	public void setReturnData(String returnData)
	{
		this.returnData = returnData;
	}

	/**
	 * Returns the {@link #returnCode} attribute
	 * @return the {@link #returnCode} attribute
	 */
	public int getReturnCode()
	{
		return returnCode;
	}

	/**
	 * Sets the {@link #returnCode} attribute
	 * @param returnCode the {@link #returnCode} attribute
	 */
	public void setReturnCode(int returnCode)
	{
		this.returnCode = returnCode;
	}

	/**
	 * Return all the output parameters from the action execution
	 * @return the list of output {@link Parameter} objects
	 */
	public List<Parameter> getOutputParameters()
	{
		// Initialize the list if necessary
		if (outputParameters == null)
		{
			// Null after the default, two-argument and status-only constructors until first use.
			outputParameters = new ArrayList<Parameter>();
		}
		return outputParameters;
	}

	/**
	 * Sets new values for the output parameters
	 * @param parameters the new output {@link Parameter} objects
	 */
	public void setOutputParameters(List<Parameter> parameters)
	{
		// Copies the list itself but not the Parameter objects in it. Replacing the list also
		// drops any cancelledByRequest entry the constructor added.
		if (parameters != null)
		{
			outputParameters = new ArrayList<Parameter>(parameters);
		}
		else
		{
			outputParameters = new ArrayList<Parameter>();
		}
	}

	/**
	 * Returns the {@link #hasMoreResponses} attribute
	 * @return the {@link #hasMoreResponses} attribute
	 */
	public boolean hasMoreResponses()
	{
		return hasMoreResponses;
	}

	/**
	 * Sets the {@link #hasMoreResponses} attribute
	 * @param hasMoreResponses the {@link #hasMoreResponses} attribute
	 */
	public void setHasMoreResponses(boolean hasMoreResponses)
	{
		this.hasMoreResponses = hasMoreResponses;
	}

	@Override
	public String toString()
	{
		return String.format("Id: %s Status: %s StatusExplanation: %s", actionId, status, statusExplanation);
	}

	/**
	 * Returns a formatted string (with new line characters) containing all the parameters of the {@link ActionReply}
	 * object.
	 * @return a formatted string (with new line characters) containing all the parameters of the {@link ActionReply} object
	 */
	public String toFormattedString()
	{
		// Create a StringBuilder to hold all the data
		StringBuilder actionReplyDetails = new StringBuilder();
		
		// Add details related to the action reply itself and the base class attributes
		actionReplyDetails.append(String.format("Action id = %s%n", getActionId()));
		actionReplyDetails.append(String.format("Action name = %s%n", getActionName()));
		actionReplyDetails.append(String.format("Action status = %s%n", getStatus()));
		actionReplyDetails.append(String.format("Action status explanation = %s%n", getStatusExplanation()));
		// returnCode defaults to 0 when never set.
		actionReplyDetails.append(String.format("Return code = %s%n", getReturnCode()));
		actionReplyDetails.append(String.format("Return data = %s%n", getReturnData()));
		actionReplyDetails.append(String.format("Continuation text = %s%n", getContinuation()));
		actionReplyDetails.append(String.format("Has more responses = %s%n", hasMoreResponses));
		actionReplyDetails.append(String.format("Iterator = %s%n", getIterator()));
		
		// Add all the output parameters resulting from the action
		for (Parameter parameter : getOutputParameters())
		{
			actionReplyDetails.append(String.format("Output parameter %s = %s%n", parameter.getKey(),
					parameter.getValue()));
		}
		
		// Add raw data in a convenient format
		String rawDataAsString = "null";
		if (rawData != null)
		{
			// A Throwable is written as its full stack trace through commons-lang ExceptionUtils,
			// and anything else through toString().
			if (rawData instanceof Throwable)
			{
				// If the data is an exception, use the entire stack trace
				rawDataAsString = ExceptionUtils.getStackTrace((Throwable) rawData);
			}
			else
			{
				// Use the string form by default
				rawDataAsString = rawData.toString();
			}
		}
		actionReplyDetails.append(String.format("Raw data = %s%n", rawDataAsString));
		
		return actionReplyDetails.toString();
	}
}
