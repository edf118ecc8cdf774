package com.hp.umb.adapter;

import com.hp.umb.adapter.exceptions.ActionExecutionException;
import com.hp.umb.adapter.exceptions.ActionInitializationException;

/**
 * Interface for actions
 */
public interface ActionInterface 
{
    /**
     * Initializes the action
     * @throws ActionInitializationException thrown if the action was not initialized properly
     */
    void onInitialization() throws ActionInitializationException;

    /**
     * Executes the action
     * @return {@link ActionReply} object containing the resulting data and status
     */
    ActionReply execute() throws ActionExecutionException, InterruptedException;
}
