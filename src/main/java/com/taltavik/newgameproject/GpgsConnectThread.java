/*
 * A background thread connects to GPGS when the stored "shouldConnectGPGS" flag allows it, turns
 * off further attempts on result 3, then clears Game.isGpgsConnecting.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.gpgs.GPGS;

public final class GpgsConnectThread extends Thread {
    @Override
    public void run() {
        // The flag defaults to true; even after it is false, a connection is still tried while
        // ExtensionManager.launchCount is below 4.
        if (Boolean.parseBoolean(Storage.getString("shouldConnectGPGS", "true")) || ExtensionManager.launchCount < 4) {
            System.out.print("connecting. gpgs...................");
            int result = GPGS.connect();
            System.out.print("status code is...................." + result);

            // this status stops further connection attempts
            if (result == 3)
            {
                Storage.putString("shouldConnectGPGS", "false");
            }
        }
        Game.isGpgsConnecting = false;
    }

}
