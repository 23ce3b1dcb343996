/*
 * Gates Google Play Games calls on ExtensionManager.isGPGSEnabled(): connect, disconnect and init
 * forward to GPGSV2 (and GoogleGameSyncV2 for init) only when it is enabled. Connection results
 * come back through notifyConnected and notifyConnectionFailed, which pass them on to the static
 * connectionListener. The lifecycle callbacks do nothing.
 */
package com.taltavik.riextensions.gpgs;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.GPGSConnectionListener;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.cloudstore.GPGSV2;
import com.taltavik.riextensions.cloudstore.GoogleGameSyncV2;
import com.taltavik.debug.Debug;

public class GPGS implements LifeCycleEventListener {

    /**
     * Shared by all callers; while it is null, notifyConnected and notifyConnectionFailed drop the
     * event.
     */
    public static GPGSConnectionListener connectionListener;

    /**
     * Returns 2 whether or not GPGS is enabled, so the value says nothing about whether connect
     * was forwarded.
     */
    public static int connect() {
        if (ExtensionManager.isGPGSEnabled()) {
            GPGSV2.connect();
        }
        return 2;
    }

    /**
     * Always false, whatever GPGSV2's connection state is.
     */
    public static boolean isSignedIn() {
        return false;
    }

    public static void signOut() {

    }

    public static void disconnect() {
        Debug.log("GPGS disconnect");
        if (ExtensionManager.isGPGSEnabled()) {
            GPGSV2.disconnect();
        }
    }

    public static void notifyConnected() {
        if (connectionListener != null) {
            connectionListener.onConnected();
        }
    }

    public static void notifyConnectionFailed() {
        if (connectionListener != null) {
            connectionListener.onConnectionFailed();
        }
    }

    /**
     * GPGSV2 is set up before GoogleGameSyncV2; the log line is written even when GPGS is
     * disabled.
     */
    public static void init() {
        if (ExtensionManager.isGPGSEnabled()) {
            GPGSV2.init();
            GoogleGameSyncV2.init();
        }
        Debug.log("GPGS init");
    }

    public static void sync() {
        if (!ExtensionManager.isGPGSEnabled()) {
        }
    }

    public static void submitScore(String name, long score) {
        if (!ExtensionManager.isGPGSEnabled()) {
        }
    }

    public static void unlockAchievement(String name) {
        if (!ExtensionManager.isGPGSEnabled()) {
        }
    }

    public static void incrementAchievement(String name, int step) {

    }

    @Override
    public void onResume(Object message) {
    }

    @Override
    public void onPause(Object message) {
    }

    @Override
    public void onNewIntent(Object message) {
    }

    @Override
    public void onDestroy(Object message) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }
}
