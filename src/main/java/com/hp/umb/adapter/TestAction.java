/*
 * Test action that pauses for a requested time and then always reports success with return code 0
 * and data "Success"; initialization does nothing.
 */
package com.hp.umb.adapter;

import com.hp.umb.adapter.exceptions.ActionExecutionException;
import com.hp.umb.adapter.exceptions.ActionInitializationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestAction extends BaseAction {

	private static final long serialVersionUID = 4644786827880136284L;
	private static final Logger log = LoggerFactory.getLogger(TestAction.class);
	
	
	
	@Override
	public void onInitialization() throws ActionInitializationException {
		// No code required			
	}
	

	@Override
	public ActionReply execute() throws ActionExecutionException, InterruptedException {
		ActionReply actionReply = null;

		// The guard skips building the debug string when debug logging is off.
		if (log.isDebugEnabled()) {
			log.debug("Received request to execute action (id = " + 
					this.getActionQuery().getActionId() + "): " + getActionName() + "  parameters: " + getParameters().toString());
		}

		String sleepDuration = getFirstParameterFromKeyAsString("sleepDuration");
		// The sleepDuration parameter is read as milliseconds, e.g. "1500" pauses 1.5 seconds; a
		// null lookup means no pause, and a non-numeric string makes Long.parseLong throw
		// NumberFormatException.
		long millis = (sleepDuration==null)?0:Long.parseLong(sleepDuration);
		
		// Sleep for specified number of milliseconds
		Thread.sleep(millis);
		
		actionReply = new ActionReply(
				getActionQuery(), ActionStatus.SUCCESS,
				"Action completed successfully");
		actionReply.setReturnCode(0);
		actionReply.setReturnData("Success");
	
		return actionReply;

	}

}
