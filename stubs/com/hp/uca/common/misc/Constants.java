/*
 * Stand-in for the UCA library (com.hp.uca), which no package registry serves: only the members
 * that this project calls, written from those callers.
 */
package com.hp.uca.common.misc;

public enum Constants {
    GROUP_NAME_PREPEND("----- UMB Adapter Configuration -----");

    private final String value;

    Constants(String value) {
        this.value = value;
    }

    public String val() {
        return value;
    }
}
