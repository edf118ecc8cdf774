/*
 * Gives every action a shared setup step and shared parameter access. initInternal binds the
 * adapter and the ActionQuery, then checks the query's input parameters against the parameter
 * definitions in the adapter configuration, including definitions inherited through the action's
 * "inherits" chain. It then writes the checked list back into the query and calls the
 * onInitialization hook. The accessors read the keyed map built during that step. When the
 * configuration has no definition for this action, the map stays null and the accessors return
 * empty lists or null.
 */
package com.hp.umb.adapter;

import com.hp.umb.adapter.exceptions.ActionInitializationException;
import com.hp.umb.adapter.exceptions.ActionParameterException;
import com.hp.umb.config.Action;
import com.hp.umb.config.Parameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the ActionInterface and provides the implementation logic common to all actions.
 * An action gets its action query and the adapter parent to do its job.
 * It handles the associated parameters and logs.
 */
public abstract class BaseAction implements ActionInterface, Serializable {

	private static final String ACTION = "Action '";

	private static final long serialVersionUID = 2878793814281039977L;
	
	private static final Logger log = LoggerFactory.getLogger(BaseAction.class);
	
	@Getter
	private String actionName;
	
	@Getter
	private ActionQuery actionQuery;
	
	@Getter
	private BaseAdapter adapter;
	
	private Map<String, List<Serializable>> parameters;

	/**
	 * Order matters: the name is stored first because initParameters looks up the action
	 * definition by it. onInitialization runs last, so subclasses see the validated parameters.
	 * The adapter and query are assigned before the null checks.
	 */
	public final void initInternal(BaseAdapter adapter, String actionName, ActionQuery actionQuery) throws ActionInitializationException {
		this.adapter = adapter;
		this.actionQuery = actionQuery;
		if (actionName == null) {
			throw new ActionInitializationException("Action Initialization failure: 'actionName' should not be null");
		}
		if (actionQuery == null) {
			throw new ActionInitializationException("Action Initialization failure: 'actionQuery' should not be null");
		}

		// Also copies the name onto the ActionQuery, so the query and the action agree on the
		// name.
		this.setActionName(actionName);

		initParameters();
		
		onInitialization();
	}

	/**
	 * Runs only when the configuration has a definition for this action name. Inherited
	 * definitions go into paramDefMap first. The action's own definitions are then put over them
	 * by key, replacing them whole with no field merging.
	 */
	private void initParameters() throws ActionInitializationException {
		if ((this.adapter.getMyConfiguration().getActionDefMap() != null) && (this.adapter.getMyConfiguration().getActionDefMap().get(this.actionName) != null)) {
			Action actionDef = this.adapter.getMyConfiguration().getActionDefMap().get(this.actionName);
			parameters = Parameter.buildParameterMap(getParameters());
			Map<String, com.hp.umb.config.Parameter> paramDefMap = new HashMap<>();
			this.updateParameterDefinitions(actionDef, paramDefMap);
			Parameters actionParameters = actionDef.getParameters();
			if (actionParameters != null) {
				for (com.hp.umb.config.Parameter param : actionParameters.getParameter()) {
					paramDefMap.put(param.getKey(), param);
				}
			}
			try {
				// A validation failure is rethrown as an initialization failure, prefixed with the
				// action name.
				Parameter.validateParameters(parameters, paramDefMap);
			} catch (ActionParameterException e) {
				throw new ActionInitializationException(ACTION + this.actionName + "' " + e.getMessage(), e);
			}
			// The validated map is turned back into a list that replaces the query's input
			// parameters.
			this.setParameters(Parameter.buildParameterList(parameters));
		}
	}
	
	/**
	 * Walks the chain from the root ancestor down. For C inherits B inherits A, the call for C
	 * recurses to B, which recurses to A (A inherits nothing). B's frame then adds A's parameters,
	 * and C's frame adds B's parameters over them.
	 */
	private void updateParameterDefinitions(Action actionDef, Map<String, com.hp.umb.config.Parameter> paramDefMap) { 
		if (actionDef.getInherits() != null) {
			if (log.isDebugEnabled()) {
				log.debug("Recursive inherits of " + actionDef.getName());
			}
			Action superDef = this.adapter.getMyConfiguration().getActionDefMap().get(actionDef.getInherits());
			if (superDef != null) {
				this.updateParameterDefinitions(superDef, paramDefMap);
			}
			if ((superDef != null) && (superDef.getParameters() != null)) {
				for (com.hp.umb.config.Parameter param : superDef.getParameters().getParameter()) {
					com.hp.umb.config.Parameter previous = paramDefMap.get(param.getKey());
					paramDefMap.put(param.getKey(), param);
					if (previous != null) {
						// When a nearer ancestor's definition lacks listValues or a default value,
						// it takes the farther ancestor's value. This changes the configuration
						// object itself.
						if ((param.getListValues() == null) && (previous.getListValues() != null)) {
							param.setListValues(previous.getListValues());
							if (log.isDebugEnabled()) {
								log.debug("inherited previous listValues:" + param.getListValues());
							}
						}
						if ((param.getDefaultValue() == null) && (previous.getDefaultValue() != null)) {
							param.setDefaultValue(previous.getDefaultValue());
							if (log.isDebugEnabled()) {
								log.debug("inherited previous defaultValue:" + param.getDefaultValue());
							}
						}
					}
				}
				if (log.isDebugEnabled()) {
					log.debug("Inherits done for " + superDef.getName());
				}
			} else {
				// Reached when the inherited action name is not in the definition map, or when
				// that definition has no parameters.
				log.warn("Bad configuration: Action " + actionDef.getInherits() + " is not found for inheritance or has no parameters to inherit");
			}
		}
	}

	public List<Parameter> getParameters() {
		if (actionQuery != null) {
			return actionQuery.getInputParameters();
		} else {
			return new ArrayList<>();
		}
	}
	
	/**
	 * Converts each value with toString; a missing map or key gives an empty list.
	 */
	public List<String> getParametersFromKeyAsString(final String key) {
		List<String> returnedList = new ArrayList<>();
		if ((this.parameters == null) || (this.parameters.get(key) == null))
			return returnedList;
		for (Serializable obj : this.parameters.get(key))
			returnedList.add(obj.toString());
		return returnedList;
	}
	
	public List<Serializable> getParametersFromKey(final String key) {
		if (this.parameters == null) {
			return new ArrayList<>();
		}
		return ((this.parameters.get(key) != null) ? this.parameters.get(key) : new ArrayList<Serializable>());
	}

	/**
	 * Returns null when the key is absent or its first value is null.
	 */
	public String getFirstParameterFromKeyAsString(final String key) {
		if ((this.parameters == null) || (this.parameters.get(key) == null))
			return null;
		String returnedString = null;
		if (this.parameters.get(key).get(0) != null)
			returnedString = this.parameters.get(key).get(0).toString();
		return returnedString;
	}
	
	public Serializable getFirstParameterFromKey(final String key) {
		if ((this.parameters == null) || (this.parameters.get(key) == null))
			return null;
		return this.parameters.get(key).get(0);
	}
	
	private void setParameters(final List<Parameter> newInputParameters) {
		this.actionQuery.setInputParameters(newInputParameters);
	}

	private void setActionName(final String actionName) {
		this.actionName = actionName;
		if (this.actionQuery != null) {
			this.actionQuery.setActionName(actionName);
		}
	}

	public Logger getLog() {
		return log;
	}

}
