/*
 * Writes server-message diagnostics to the debug log with a fixed prefix for filtering.
 */
package com.taltavik.riextensions.notification;

import com.taltavik.debug.Debug;

/**
 * Messages sent by the game's server; here only its log.
 */
public class ServerMessageManager {
    public static void log(String message) {
        Debug.log("ServerMessageManager>>> " + message);
    }
}
