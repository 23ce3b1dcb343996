/*
 * Passes GPGSV2.signedIn, which is always false, as the result. CloudSyncManager therefore leaves
 * cloudData unchanged and notifies its listener of the failure.
 */
package com.taltavik.riextensions.cloudstore;

/**
 * Cloud save through Google Play games. The player is never signed in here, so the first sync
 * reports failure and brings no data.
 */
public class GoogleGameSyncV2 {
    public static void init() {
        CloudSyncManager.onSyncComplete(GPGSV2.signedIn, null);
    }
}
