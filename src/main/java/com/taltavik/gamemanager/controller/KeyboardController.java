/*
 * Connects keyboard and gamepad key codes to the controller listener. Each press or release is
 * mapped to an action, and only mapped keys are forwarded. reset clears the tap-to-hold state
 * before telling the listener. deallocate drops the listener, after which every event is silently
 * ignored.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputToGameMapper;

/**
 * The keyboard (and gamepad keys) as a controller: a pressed or released key code is turned into
 * its action by InputToGameMapper and passed to the listener; keys bound to no action are
 * ignored. It draws nothing.
 */
public class KeyboardController extends Controller {

    public KeyboardController() {
        // The keyboard controller is enabled as soon as it is built.
        id = CONTROLLER_KEYBOARD;
        isEnabled = true;
    }

    @Override
    public void draw(PolygonSpriteBatch g) {
    }

    @Override
    public void onPress(int button) {
        // A null action means the key has no binding. It is dropped, as is any event that arrives
        // while no listener is set.
        AG2Action action = InputToGameMapper.getAction(button);
        if (action != null && listener != null) {
            listener.onPress(action);
        }
    }

    @Override
    public void onRelease(int button) {
        AG2Action action = InputToGameMapper.getAction(button);
        if (action != null && listener != null) {
            listener.onRelease(action);
        }
    }

    @Override
    public void reset() {
        // The hold is cleared without sending its release, so the listener's onReset has to cover
        // the held action.
        tapToHoldConverter.reset();
        if (listener != null) {
            listener.onReset();
        }
    }

    @Override
    public void deallocate() {
        // Only the listener is released; the controller can still receive key events and ignores
        // them.
        listener = null;
    }

    @Override
    public void onUpdate() {
    }
}
