package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

/**
 * Sleeps delayMillis on the thread running it and only then hands callback to postRunnable, so
 * callback runs no earlier than the delay.
 */
public final class PlatformService$6 implements Runnable {
    public int delayMillis;
    public Runnable callback;

    @Override
    public void run() {
        PlatformService.sleepThread(delayMillis);
        Gdx.app.postRunnable(callback);
    }
}
