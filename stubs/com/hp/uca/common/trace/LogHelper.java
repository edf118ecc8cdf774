/*
 * Stand-in for the UCA library (com.hp.uca), which no package registry serves: only the members
 * that this project calls, written from those callers.
 */
package com.hp.uca.common.trace;

import org.slf4j.Logger;

public final class LogHelper {
    private LogHelper() {
    }

    public static void enter(Logger log, String method) {
        log.trace("Entering " + method);
    }

    public static void exit(Logger log, String method) {
        log.trace("Exiting " + method);
    }

    public static void method(Logger log, String method) {
        log.trace("In " + method);
    }
}
