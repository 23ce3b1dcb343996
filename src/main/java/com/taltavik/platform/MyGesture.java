/*
 * Turns per-pointer press, position and release reports into the touchDown, touchDragged and
 * touchUp calls a libGDX GestureDetector expects, and tracks each pointer's state in parallel
 * arrays. A press only marks the pointer; the detector sees the touch at the next updatePointer,
 * because that call carries the coordinates. A release reuses the last stored position. update(),
 * called once a frame, clears a long press the detector still holds once no pointer is down.
 */
package com.taltavik.platform;

import com.badlogic.gdx.input.GestureDetector;

import com.taltavik.gamemanager.GameManager;

/**
 * Gesture recognition over the raw pointers GameGDX reports: presses, moves and releases are fed
 * to a libGDX GestureDetector, and a fling reaches the game as a swipe (GameManager.onSwipe) with
 * the fling's velocity.
 */
public class MyGesture {
    public GestureDetector detector;
    public GestureDetector.GestureListener listener;
    /**
     * All four arrays are indexed by pointer id; every method ignores ids of 20 or more.
     */
    public boolean[] pressed = new boolean[20];
    public boolean[] justPressed = new boolean[20];
    public int[] lastX = new int[20];
    public int[] lastY = new int[20];

    public MyGesture() {
        listener = new GestureDetector.GestureAdapter() {
            @Override
            public boolean fling(float velocityX, float velocityY, int button) {
                if (GameManager.instance != null) {
                    GameManager.instance.onSwipe((int) velocityX, (int) velocityY);
                }
                return true;
            }
        };
        detector = new GestureDetector(listener);
    }

    public void pointerPressed(int pointer) {
        if (pointer < pressed.length) {
            pressed[pointer] = true;
            // The touchDown is deferred because its coordinates arrive only with the next
            // updatePointer.
            justPressed[pointer] = true;
        }
    }

    public void pointerReleased(int pointer) {
        // Only a pointer that is marked pressed is released, so a repeated release does nothing.
        if (pointer < pressed.length && pressed[pointer]) {
            pressed[pointer] = false;
            if (detector != null) {
                // Button 0 is passed for every touch.
                detector.touchUp(lastX[pointer], lastY[pointer], pointer, 0);
            }
        }
    }

    /**
     * The first position after a press starts a touch; later ones drag it.
     */
    public void updatePointer(int pointer, int x, int y) {
        if (pointer >= pressed.length || detector == null) {
            return;
        }
        lastX[pointer] = x;
        lastY[pointer] = y;
        if (justPressed[pointer]) {
            justPressed[pointer] = false;
            detector.touchDown(x, y, pointer, 0);
        } else if (pressed[pointer]) {
            // The position of a pointer that is not pressed is stored but not sent.
            detector.touchDragged(x, y, pointer);
        }
    }

    /**
     * Once a frame: ends a long press that the detector is still holding after every pointer was
     * released.
     */
    public void update() {
        if (detector == null) {
            return;
        }
        for (int i = 0; i < pressed.length; i++) {
            if (pressed[i]) {
                // Any held pointer leaves the detector's state alone.
                return;
            }
        }
        if (detector.isLongPressed()) {
            detector.reset();
        }
    }
}
