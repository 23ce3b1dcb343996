/*
 * Static state shared by the sync code and the game. onSyncComplete records the result and
 * notifies the current listener, while setListener replays the last result to a newly set
 * listener.
 */
package com.taltavik.riextensions.cloudstore;

import java.util.Map;

/**
 * Holds the data of the last cloud sync and the one listener told about syncs. No cloud save is
 * reachable here, so there is never cloud data. A listener set after a sync is told its result at once.
 */
public class CloudSyncManager {
    public static CloudSyncListener listener;
    public static Map<String, String> cloudData;
    public static Boolean lastSyncSuccess;

    public static void setListener(CloudSyncListener syncListener) {
        // The replay happens only after a sync has run and only to a different, non-null listener,
        // so setting the same listener twice does not repeat the call.
        boolean late = lastSyncSuccess != null && syncListener != null && syncListener != listener;
        listener = syncListener;
        if (late) {
            syncListener.onCloudSyncComplete(lastSyncSuccess);
        }
    }

    public static Map<String, String> getCloudData() {
        return cloudData;
    }

    public static void onSyncComplete(boolean success, Map<String, String> data) {
        lastSyncSuccess = success;
        if (success) {
            // A failed sync keeps the previous data.
            cloudData = data;
        }
        if (listener != null) {
            listener.onCloudSyncComplete(success);
        }
    }
}
