/*
 * Serializable admin message published over the Administrator topic, carrying a Type, optional
 * sender, target, node address and option value, and for Report commands the CommandReport
 * payload.
 */
package com.hp.umb.adapter.admin;

import java.io.Serializable;

public class Command implements Serializable {

	private static final long serialVersionUID = 9067080590126359174L;

	
	public enum Type {
		Stop, Status, Report, StartFlow, ResyncFlow
	};

	Type type;
	CommandReport report;
	String fromName;
	String nodeAddress;
	String targetName;
	String optionValue;
	
	
	public Command(Type type) {
		this.type = type;
		report = null;
	}

	/**
	 * Always makes a Report command; the other constructor leaves the report null, so only this
	 * one can supply a payload.
	 */
	public Command(CommandReport cmdReport) {
		type = Type.Report;
		report = cmdReport;
	}

	public Type getType() {
		return type;
	}
	
	public void setNodeAddress (String address) {
		this.nodeAddress = address;
	}
	
	public String getNodeAddress () {
		return nodeAddress;
	}

	public CommandReport getAdapterReport () {
		return report;
	}
	
	public String getTargetName() {
		return targetName;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}

	/**
	 * A command counts as local exactly when a node address was set.
	 */
	public boolean isLocal() {
		return nodeAddress!=null;
	}

	@Override
	public String toString() {
		return "Command Type:"+type+" from:"+fromName+" nodeAddress:"+nodeAddress+" target:"+targetName;
	}
}
