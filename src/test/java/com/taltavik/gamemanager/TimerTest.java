/*
 * Checks Timer's frame counting. A started, unpaused timer returns true on the frame its elapsed
 * count passes the duration and then resets to zero, while an unstarted or paused timer ignores
 * advance.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimerTest {
    @Test
    public void firesOnceElapsedPassesDurationThenRollsOver() {
        Timer timer = new Timer(1);
        timer.start();
        // Timer(1) fires on the 61st step of size 1, so the first 60 calls return false.
        for (int i = 0; i < 60; i++) assertFalse(timer.advance(1));
        assertTrue(timer.advance(1));
        assertEquals(0, timer.getElapsedFrames());
    }

    @Test
    public void pausedOrStoppedTimerDoesNotAdvance() {
        Timer timer = new Timer(1);
        assertFalse(timer.advance(100));
        timer.start();
        timer.paused = true;
        assertFalse(timer.advance(100));
        assertEquals(0, timer.getElapsedFrames());
    }
}
