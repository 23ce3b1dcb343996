/*
 * Waits for the splash view to end, then waits a further delay, then shows a titled message dialog
 * with an OK button. The sleeps run on whatever thread executes run(). The dialog itself is posted
 * to the libGDX application thread.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.Utility;

public final class DelayedMessageRunnable implements Runnable
{
    public final int delayMs;
    public final String message;
    public final String title;

    public DelayedMessageRunnable(
            int delayMs,
            String title,
            String message)
    {
        this.delayMs = delayMs;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        // Polls once per second while the current view is SplashView, at most 3000 times. A null
        // current view also ends the wait.
        int max = 3000;
        while (GameManager.currentView != null) {
            if (GameManager.currentView.viewName.equalsIgnoreCase("SplashView")  && max>0) {
                max -= 1;
                Utility.sleep(1000);
            }
            else
                break;
        }

        // If the splash view outlasted every poll, nothing is shown.
        if (max<=0)
            return;

        Utility.sleep(delayMs);
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                PlatformService.showDialog(
                        10022,
                        title,
                        message,
                        new String[]{"OK"}
                );
            }
        };

        // The dialog is posted to run on the application's render thread.
        Gdx.app.postRunnable(runner);
    }
}
