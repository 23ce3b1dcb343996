package com.taltavik.riextensions.cloudstore;

import java.util.Map;

/**
 * Holds the data of the last cloud sync and the one listener told about syncs. No cloud save is
 * reachable here, so there is never cloud data.
 */
public class CloudSyncManager {
    public static CloudSyncListener listener;
    public static Map<String, String> cloudData;

    public static void setListener(CloudSyncListener syncListener) {
        listener = syncListener;
    }

    public static Map<String, String> getCloudData() {
        return cloudData;
    }

    public static void onSyncComplete(boolean success, Map<String, String> data) {
        if (success) {
            cloudData = data;
        }
        if (listener != null) {
            listener.onCloudSyncComplete(success);
        }
    }
}
