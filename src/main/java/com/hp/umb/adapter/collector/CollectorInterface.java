package com.hp.umb.adapter.collector;

import com.hp.uca.expert.event.Event;
import com.hp.umb.adapter.ActionReply;
import com.hp.umb.adapter.Parameter;
import com.hp.umb.adapter.exceptions.CollectorException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Operations a collector implements for one flow. BaseCollector supplies the flow accessors,
 * status checks and a default flowAction.
 */
public interface CollectorInterface {
    /**
     * Called when the collector is initialized.
     * Custom reusable init can happen here.
     */
    public abstract void onInitialization() throws CollectorException;

    /**
     * Initialize a collection from a remote system.
     */
    public abstract ActionReply startCollection();

    /**
     * Trigger a retrieval of the events gathered so far.
     */
    public abstract Collection<Event> pull() throws InterruptedException;

    /**
     * Called when a resynchronization is requested.
     */ 
    public abstract ActionReply resynchCollection();

    /**
     * Stop remote collection
     */
    public abstract ActionReply stopCollection();
    
    /**
     * Execute adapter defined action 
     * @param actionName name of the action
     * @param parameters parameters for the action
     * @return ActionReply
     */
    public abstract ActionReply flowAction(String actionName, List<Parameter> parameters);
    
    /**
     * Returns the values of the collection audit trail.
     */
    public abstract Map<String, String> getCollectionAudit();
 
    /**
     * Called on shutdown after a collection 
     */
    public abstract void onDestruction() throws CollectorException;
}
