/*
 * Makes sure a DynamicConfigClient is installed as the DynamicConfigManager listener and only then
 * asks the manager to handle the notification intent, so the listener already exists when handling
 * starts.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

public final class DynamicConfigInitRunnable implements Runnable
{
    @Override
    public void run() {
        if (DynamicConfigManager.listener==null)
            DynamicConfigManager.listener = new DynamicConfigClient();

        DynamicConfigManager.handleNotificationIntent();
    }
}
