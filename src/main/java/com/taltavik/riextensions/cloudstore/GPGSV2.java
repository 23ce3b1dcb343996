/*
 * Holds the shared signedIn flag, which every method sets to false. GoogleGameSyncV2 reads the
 * flag as its sync result, and connect reports failure through GPGS.notifyConnectionFailed.
 */
package com.taltavik.riextensions.cloudstore;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.gpgs.GPGS;

/**
 * Google Play games sign-in. There are no Google Play services here: the player is never signed
 * in, and every connection attempt fails.
 */
public class GPGSV2 {
    public static boolean signedIn;

    public static void init() {
        signedIn = false;
        Debug.log("GPGSV2 init: Google Play games not available");
    }

    public static void connect() {
        signedIn = false;
        GPGS.notifyConnectionFailed();
    }

    public static void disconnect() {
        signedIn = false;
    }
}
