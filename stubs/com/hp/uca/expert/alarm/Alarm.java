/*
 * Stand-in for the UCA library (com.hp.uca), which no package registry serves: only the members
 * that this project calls, written from those callers.
 */
package com.hp.uca.expert.alarm;

import com.hp.uca.expert.event.BasicEvent;
import com.hp.uca.expert.x733alarm.AlarmType;
import com.hp.uca.expert.x733alarm.NetworkState;
import com.hp.uca.expert.x733alarm.OperatorState;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.expert.x733alarm.ProblemState;

import java.util.HashMap;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * An X.733 alarm event.
 */
public class Alarm extends BasicEvent {
    private static final long serialVersionUID = 1L;

    private String identifier;
    private String sourceIdentifier;
    private String targetValuePack;
    private OperatorState operatorState;
    private ProblemState problemState;
    private NetworkState networkState;
    private String originatingManagedEntity;
    private AlarmType alarmType;
    private XMLGregorianCalendar alarmRaisedTime;
    private String probableCause;
    private PerceivedSeverity perceivedSeverity;
    private String additionalText;
    private Map<String, String> customFields = new HashMap<String, String>();

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setSourceIdentifier(String sourceIdentifier) {
        this.sourceIdentifier = sourceIdentifier;
    }

    @Override
    public void setTargetValuePack(String targetValuePack) {
        this.targetValuePack = targetValuePack;
    }

    public OperatorState getOperatorState() {
        return operatorState;
    }

    public void setOperatorState(OperatorState operatorState) {
        this.operatorState = operatorState;
    }

    public ProblemState getProblemState() {
        return problemState;
    }

    public void setProblemState(ProblemState problemState) {
        this.problemState = problemState;
    }

    public NetworkState getNetworkState() {
        return networkState;
    }

    public void setNetworkState(NetworkState networkState) {
        this.networkState = networkState;
    }

    public void setOriginatingManagedEntity(String originatingManagedEntity) {
        this.originatingManagedEntity = originatingManagedEntity;
    }

    public AlarmType getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(AlarmType alarmType) {
        this.alarmType = alarmType;
    }

    public void setAlarmRaisedTime(XMLGregorianCalendar alarmRaisedTime) {
        this.alarmRaisedTime = alarmRaisedTime;
    }

    public void setProbableCause(String probableCause) {
        this.probableCause = probableCause;
    }

    public PerceivedSeverity getPerceivedSeverity() {
        return perceivedSeverity;
    }

    public void setPerceivedSeverity(PerceivedSeverity perceivedSeverity) {
        this.perceivedSeverity = perceivedSeverity;
    }

    public void setAdditionalText(String additionalText) {
        this.additionalText = additionalText;
    }

    public String getCustomFieldValue(String name) {
        return customFields.get(name);
    }

    public void setCustomFieldValue(String name, String value) {
        customFields.put(name, value);
    }
}
