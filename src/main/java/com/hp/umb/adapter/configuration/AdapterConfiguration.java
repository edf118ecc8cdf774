/*
 * Holds an adapter's identity (name, group names, version) plus its flow and action definitions
 * and its auto-consumer list. The two map setters replace the contents of the existing maps rather
 * than the maps themselves. The getters hand out the live collections, not copies. toString writes
 * a text dump in a fixed order: group prefix, header, then flows, then actions.
 */
package com.hp.umb.adapter.configuration;

import com.hp.uca.common.misc.Constants;
import com.hp.uca.common.trace.LogHelper;
import com.hp.umb.config.Action;
import com.hp.umb.config.Parameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AdapterConfiguration implements Serializable {
    private static final long serialVersionUID = 7902185297609564120L;
    private String name;
    private String actionGroupName;
    private String consumerGroupName;
    private String producerGroupName;
    private String version;
    /**
     * Created once and never reassigned; setFlowDefMap clears and refills this same instance.
     */
    private HashMap<String, ExtendedFlow> flowDefMap = new HashMap<String, ExtendedFlow>();
    private HashMap<String, Action> actionDefMap = new HashMap<String, Action>();
    private ArrayList<Serializable> autoConsumers = new ArrayList<Serializable>();

    private static final Logger LOG = LoggerFactory.getLogger(AdapterConfiguration.class);

    public String getName() {
	return this.name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getActionGroupName() {
	return this.actionGroupName;
    }

    public void setActionGroupName(String groupName) {
	this.actionGroupName = groupName;
    }

    /**
     * Falls back to the adapter name when no consumer group is set. For example, with
     * consumerGroupName "" and name "A", the result is "A".
     */
    public String getConsumerGroupName() {
	if (this.consumerGroupName == null || this.consumerGroupName.isEmpty()) {
	    return this.name;
	}
	return this.consumerGroupName;
    }

    public void setConsumerGroupName(String groupName) {
	this.consumerGroupName = groupName;
    }

    public String getProducerGroupName() {
	return this.producerGroupName;
    }

    public void setProducerGroupName(String groupName) {
	this.producerGroupName = groupName;
    }

    public String getVersion() {
	return this.version;
    }

    public void setVersion(String version) {
	this.version = version;
    }

    /**
     * Returns the internal map itself, so changes a caller makes through it alter this
     * configuration.
     */
    public Map<String, ExtendedFlow> getFlowDefMap() {
	return this.flowDefMap;
    }

    /**
     * The map is cleared before putAll. A null argument therefore leaves the map empty and then
     * throws NullPointerException. Earlier references from getFlowDefMap see the new entries.
     */
    public void setFlowDefMap(Map<String, ExtendedFlow> flowDefMap) {
	this.flowDefMap.clear();
	this.flowDefMap.putAll(flowDefMap);
    }

    public Map<String, Action> getActionDefMap() {
	return this.actionDefMap;
    }

    /**
     * Same clear-then-copy behaviour as setFlowDefMap, applied to the action map.
     */
    public void setActionDefMap(Map<String, Action> actionDefMap) {
	this.actionDefMap.clear();
	this.actionDefMap.putAll(actionDefMap);
    }

    /**
     * There is no setter; callers add or remove consumers through this live list.
     */
    public List<Serializable> getAutoConsumers() {
	return this.autoConsumers;
    }

    /**
     * A null flow yields an empty string, so a null map value adds nothing to the dump.
     */
    private static String toStringFlowDef(ExtendedFlow flow) {
	if (flow == null) {
	    return "";
	}

	StringBuilder buf = new StringBuilder();
	buf.append(String.format("    flow: %s type=%s LastEventReceivedFirstDuringResynchronization=%s%n", flow.getName(),
		flow.getType(), flow.isLastEventReceivedFirstDuringResynchronization()));
	if (flow.getParameters() != null) {
	    buf.append("        parameters: \n");
	    for (Parameter parameter : flow.getParameters().getParameter()) {
		buf.append("            key=" + parameter.getKey());
		if (parameter.getDefaultValue() != null) {
		    buf.append(" value=" + parameter.getDefaultValue());
		}
		if (parameter.isMandatory()) {
		    buf.append(" mandatory=true");
		}
		buf.append(" occurs=" + parameter.getOccurs());
	    }
	}
	return buf.toString();
    }

    private String toStringFlowDefMap() {
	StringBuilder buf = new StringBuilder();
	if (this.flowDefMap != null) {
	    // HashMap iteration order is unspecified, so the order of the flows in the output can
	    // vary.
	    for (Map.Entry<String, ExtendedFlow> entry : this.flowDefMap.entrySet()) {
		ExtendedFlow flow = entry.getValue();
		buf.append(toStringFlowDef(flow));
	    }
	}
	return buf.toString();
    }

    private String toStringActionDefMap() {
	StringBuilder buf = new StringBuilder();
	for (Map.Entry<String, Action> entry : this.actionDefMap.entrySet()) {
	    Action action = entry.getValue();
	    buf.append(String.format("    action: %s%n", action.getName()));
	    // Actions without a parameter block produce only their name line.
	    if (action.getParameters() == null) {
		continue;
	    }
	    for (Parameter parameter : action.getParameters().getParameter()) {
		buf.append("            key=" + parameter.getKey());
		if (parameter.getDefaultValue() != null) {
		    buf.append(" value=" + parameter.getDefaultValue());
		}
		if (parameter.isMandatory()) {
		    buf.append(" mandatory=true");
		}
		buf.append(" occurs=" + parameter.getOccurs());
	    }
	}
	return buf.toString();
    }

    @Override
    public String toString() {
        if (LOG.isTraceEnabled()) {
            LogHelper.method(LOG, "toString()"); 
        }
	// The output starts with the group-name prefix constant, each part on its own line.
	StringBuilder buf = new StringBuilder(String.format("%s%n", Constants.GROUP_NAME_PREPEND.val()));
	buf.append(String.format("%s%n", toStringHeader()));
	if (this.flowDefMap != null) {
	    buf.append(toStringFlowDefMap());
	}
	if (this.actionDefMap != null) {
	    buf.append(toStringActionDefMap());
	}
	return buf.toString();
    }

    /**
     * The group fields appear only when non-empty, while Version is always appended. For example,
     * name "A" with nothing else set gives "Name:A ConsumerGroup=A Version=null", because the
     * consumer group falls back to the name.
     */
    public String toStringHeader() {
	StringBuilder buf = new StringBuilder("Name:");
	buf.append(getName());
	if (getActionGroupName() != null && !getActionGroupName().isEmpty()) {
	    buf.append(" ActionGroup=");
	    buf.append(getActionGroupName());
	}
	if (getProducerGroupName() != null && !getProducerGroupName().isEmpty()) {
	    buf.append(" ProducerGroup=");
	    buf.append(getProducerGroupName());
	}
	if (getConsumerGroupName() != null && !getConsumerGroupName().isEmpty()) {
	    buf.append(" ConsumerGroup=");
	    buf.append(getConsumerGroupName());
	}
	buf.append(" Version=");
	buf.append(getVersion());
	return buf.toString();
    }
}
