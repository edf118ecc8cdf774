/*
 * Stand-in for the UCA library (com.hp.uca), which no package registry serves: only the members
 * that this project calls, written from those callers.
 */
package com.hp.uca.expert.event;

import java.io.Serializable;

public interface Event extends Serializable {
    String getIdentifier();
}
