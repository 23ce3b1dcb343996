/*
 * Keeps the one listener and a fetched flag, so the fetched callback fires whichever of
 * setListener and onFetchComplete runs first.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

/**
 * Tells the game when remote config is fetched. A listener set after the fetch is told at once.
 */
public class RemoteConfig {
    public interface RemoteConfigListener {
        /** The fetch is over; read the values now (a missing key reads as ""). */
        void onRemoteConfigFetched();

        void onRemoteConfigLoaded();
    }

    public static RemoteConfigListener listener;
    public static boolean fetched;

    public static void setListener(RemoteConfigListener configListener) {
        // Replaces any earlier listener; passing null clears it.
        listener = configListener;
        if (fetched && configListener != null) {
            configListener.onRemoteConfigFetched();
        }
    }

    public static void onFetchComplete() {
        // The flag is set before the listener is called, so a listener registered later still gets
        // its callback through setListener.
        fetched = true;
        if (listener != null) {
            listener.onRemoteConfigFetched();
        }
    }
}
