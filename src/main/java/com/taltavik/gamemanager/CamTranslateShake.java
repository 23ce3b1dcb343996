/*
 * Shakes the camera up and down with a shrinking step and moves it back by the total offset when
 * the time runs out. update moves the camera only on frames where timer.tickFrame is true, and
 * updateIfActive runs it only while active is set.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;

import com.taltavik.platform.PlatformService;

public class CamTranslateShake {
    public float amplitude;
    public long startTime;
    public int direction = -1;
    public int durationMs;
    public Timer timer;
    public boolean active;
    public float offset = 0;
    public static boolean shaking = false;
    public final void update(OrthographicCamera cam) {

        if (timer.tickFrame()) {
            int currentTime = (int) (PlatformService.currentTimeMillis() - startTime);
            if (currentTime < durationMs) {
                // The sign flips on each tick and the size is a lerp from amplitude to 0 over
                // durationMs; with amplitude 10 at half time the step is plus or minus 5, rounded
                // to two decimals.
                direction *= -1;
                float nextPosition = Utility.lerp(amplitude, 0, currentTime / (float) durationMs);
                float diffY = (float) Math.round(direction * nextPosition * 100) / 100.0f;
                // offset sums every applied step so that the else branch can translate back by
                // -offset.
                offset += diffY;
                applyOffset(0, diffY, cam);
            } else {
                applyAndStop(0, -offset, cam);
                timer.stop();
                active = false;
                shaking = false;
            }
        }
        
    }
    public void applyOffset(float diffX, float diffY, OrthographicCamera cam){
        cam.translate(diffX,diffY);
    }

    public void updateIfActive(OrthographicCamera cam) {
        if (active)
            update(cam);
    }

    public void applyAndStop(float x, float y, OrthographicCamera cam) {
        cam.translate(x, y);
        cam.update(false);
    }
}
