/*
 * Holds a key with a Serializable value and offers static helpers that convert between a flat list
 * of such pairs and a map from each key to its list of values. buildParameterMap and
 * buildParameterList are inverses up to key order, so repeated keys survive a round trip.
 * validateParameters checks a key-to-values map against a map of config definitions. It also
 * writes default values into that same map, so callers see the defaults afterwards.
 */
package com.hp.umb.adapter;

import com.hp.umb.adapter.exceptions.ActionParameterException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class defining a parameter that consists of a key/value pair.
 * 
 */
public class Parameter implements Serializable {

	private static final long serialVersionUID = -1317904463332595306L;

	private String key;
	private Serializable value;
	
	public Parameter(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	public Parameter(String key, Serializable value) {
		this.key = key;
		this.value = value;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * Returns null for a null value, a String unchanged, and any other value through its toString,
	 * e.g. an Integer 5 becomes "5".
	 */
	public String getValueAsString() {
		if (value != null) {
			if (value instanceof String) {
				return (String)value;
			} else {
				return value.toString();
			}
		} else {
			return null;
		}
	}
		
	public Serializable getValue() {
		return value;
	}
	
	public void setValue(Serializable value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "key='" + key + "' value='" + value + "'";
	}
	
	
	/***
	 * Utility methods
	 ***/
	
	public static Map<String,List<Serializable>> buildParameterMap(List<Parameter> parameterList) {
		// Groups values by key in list order: [(a,1),(b,2),(a,3)] gives {a=[1,3], b=[2]}. A null
		// list yields an empty map.
		Map<String,List<Serializable>> parameterMap = new HashMap<String,List<Serializable>>(); 
		List<Serializable> valueList;
    	if (parameterList != null) {
			for (Parameter param:parameterList) {
				if (parameterMap.get(param.getKey()) == null) {
					valueList = new ArrayList<Serializable>();
					parameterMap.put(param.getKey(), valueList);
				} else {
					valueList = parameterMap.get(param.getKey());
				}
				valueList.add(param.getValue());				
			}
		}
		return parameterMap;
	}
	
	public static Map<String,List<String>> buildParameterMapAsString(List<Parameter> parameterList) {
		Map<String,List<String>> parameterMap = new HashMap<String,List<String>>(); 
		List<String> valueList;
    	if (parameterList != null) {
			for (Parameter param:parameterList) {
				if (parameterMap.get(param.getKey()) == null) {
					valueList = new ArrayList<String>();
					parameterMap.put(param.getKey(), valueList);
				} else {
					valueList = parameterMap.get(param.getKey());
				}
				// Same grouping as buildParameterMap, but each value is stored via
				// getValueAsString, so null values stay null.
				valueList.add(param.getValueAsString());				
			}
		}
		return parameterMap;
	}

	public static List<Parameter> buildParameterList(Map<String,List<Serializable>> parameterMap) {
		List<Parameter> parameterList = new ArrayList<Parameter>(); 
    	// The map must not be null. Pairs come out key by key in the map's iteration order, and a
    	// key whose list is null contributes nothing.
    	for (Map.Entry<String, List<Serializable>> entry:parameterMap.entrySet()) {
    		List<Serializable> valueList = entry.getValue();
    		if (valueList != null) {
    			for (Serializable value:valueList) {
    				parameterList.add(new Parameter(entry.getKey(), value));
    			}
    		}
    	}
		return parameterList;
	}
	
	
	
	/**
	 * Keys absent from paramDefMap are never checked. When several rules fail, the exception
	 * reports whichever definition the iteration reaches first.
	 */
	public static void validateParameters(Map<String,List<Serializable>> parameters, Map<String,com.hp.umb.config.Parameter> paramDefMap) throws ActionParameterException {

		List<Serializable> params;
		
		// check mandatory parameters and default values
		for (Map.Entry<String, com.hp.umb.config.Parameter> entry : paramDefMap.entrySet()) {
			
			com.hp.umb.config.Parameter paramDef = entry.getValue();
			
			// A non-overridable parameter must not be supplied
			if (paramDef.isOverridable()==false && parameters.containsKey(entry.getKey())) {
				throw new ActionParameterException("parameter: '" + entry.getKey() + "' cannot be overridden");
			}
			
			// Apply the default value when the parameter is not supplied
			if (paramDef.getDefaultValue()!=null && !parameters.containsKey(entry.getKey())) {
				List<Serializable> valueList = new ArrayList<Serializable>();
				valueList.add(paramDef.getDefaultValue());
				// Inserting here means the mandatory check below passes for any definition that
				// has a default.
				parameters.put(entry.getKey(),valueList);
			}

			// Check occurences
			if ("once".equals(paramDef.getOccurs()) && parameters.get(entry.getKey())!=null && parameters.get(entry.getKey()).size()>1) {
				throw new ActionParameterException("parameter: '" + entry.getKey() + "' only one occurrence is allowed");				
			}

			// Check mandatory parameters
			if (paramDef.isMandatory() && !parameters.containsKey(entry.getKey())) {
				throw new ActionParameterException("Mandatory parameter: '" + entry.getKey() + "' is missing");
			}
						
			// If authorized values are provided, check authorization for the parameter value
			if (paramDef.getListValues()!=null && !paramDef.getListValues().isEmpty()) { 
				// Splits on commas with optional surrounding whitespace, so "red, green ,blue"
				// yields [red, green, blue]; each value is compared through its toString.
				List<String> authorized = Arrays.asList(paramDef.getListValues().split("\\s*,\\s*"));
				params = parameters.get(entry.getKey());
				if (params != null) {
					for (Serializable a : params) {
						if (authorized.contains(a.toString())==false) {
							throw new ActionParameterException("Parameter:'" + entry.getKey() + "' Value '" + a.toString() + "' is not authorized");
						}
					}
				}
			}	
		}
	}
}
