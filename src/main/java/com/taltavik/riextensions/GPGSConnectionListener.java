/*
 * Callback pair through which a sign-in attempt reports its outcome.
 */
package com.taltavik.riextensions;

/**
 * Told by GPGS whether the Google Play games sign-in succeeded.
 */
public interface GPGSConnectionListener {
    void onConnected();

    void onConnectionFailed();
}
