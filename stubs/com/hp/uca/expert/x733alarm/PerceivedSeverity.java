/*
 * Stand-in for the UCA library (com.hp.uca), which no package registry serves: only the members
 * that this project calls, written from those callers.
 */
package com.hp.uca.expert.x733alarm;

public enum PerceivedSeverity {
    CRITICAL, MAJOR, MINOR, WARNING, CLEAR, INDETERMINATE
}
