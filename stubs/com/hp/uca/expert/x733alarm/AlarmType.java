/*
 * Stand-in for the UCA library (com.hp.uca), which no package registry serves: only the members
 * that this project calls, written from those callers.
 */
package com.hp.uca.expert.x733alarm;

public enum AlarmType {
    COMMUNICATIONS_ALARM, ENVIRONMENTAL_ALARM, EQUIPMENT_ALARM, INTEGRITY_VIOLATION, OPERATIONAL_VIOLATION, PHYSICAL_VIOLATION, PROCESSING_ERROR_ALARM, QUALITY_OF_SERVICE_ALARM, SECURITY_VIOLATION, TIME_DOMAIN_VIOLATION, UNKNOWN_ALARM_TYPE
}
