/*
 * Drives GameVibrationQueue directly through enqueue and updateEvents and reads the state of
 * entries in its events array. Slots fill in the order of enqueue, so events[0] is the first
 * vibration and events[1] the second. At 60 updates a second, one update is about 16.7 ms.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Controller vibrations (PlatformService.vibrateGamePadOn enqueues, GameGDX updates the queue once
 * a frame): a new vibration puts the running one to sleep, the sleeper wakes when the new one
 * ends, and each ends after its own time at 60 updates a second.
 */
public class GameVibrationQueueTest {

    /**
     * These must equal the state values the queue stores in each event, since the assertions
     * compare them directly.
     */
    static final int DEAD = 1, ALIVE = 2, SLEEP = 3;

    @Test
    public void aNewVibrationPausesTheRunningOneWhichResumesWhenItEnds() {
        GameVibrationQueue queue = new GameVibrationQueue();
        queue.enqueue(0.5f, 0.5f, 1000, true);
        for (int i = 0; i < 10; i++) queue.updateEvents();

        queue.enqueue(1f, 1f, 200, true);
        assertEquals(SLEEP, queue.events[0].state);
        assertEquals(ALIVE, queue.events[1].state);
        assertEquals(1f, queue.events[1].leftMotor, 0f);

        for (int i = 0; i < 13; i++) queue.updateEvents(); // 200 ms = 12 updates
        assertEquals(DEAD, queue.events[1].state);
        assertEquals(ALIVE, queue.events[0].state);

        for (int i = 0; i < 36; i++) queue.updateEvents(); // its time ran on while asleep
        // The first vibration has now had 10 + 13 + 36 = 59 updates, one short of the 60 that make
        // 1000 ms.
        assertEquals(ALIVE, queue.events[0].state);
        queue.updateEvents(); // 1000 ms from its start, in all
        assertEquals(DEAD, queue.events[0].state);
    }

    @Test
    public void aVibrationThatDoesNotQueueStopsAllOthers() {
        GameVibrationQueue queue = new GameVibrationQueue();
        queue.enqueue(0.5f, 0.5f, 1000, true);
        queue.enqueue(1f, 1f, 1000, true);
        // With the last argument false, every slot reads DEAD right after enqueue, the new
        // vibration included, before any update runs.
        queue.enqueue(1f, 1f, 1000, false);
        for (int i = 0; i < queue.events.length; i++) assertEquals(DEAD, queue.events[i].state);
    }
}
