/*
 * Tests the last step of input handling, from a key code handed to ControllerManager to an
 * AG2Action at the player's listener. setUp initialises ControllerManager and attaches a listener
 * that records each press and release as text under the keyboard id. It also puts
 * InputToGameMapper in gameplay mode, not active and not blocked. tearDown deallocates the manager
 * and calls setEnabled(true), so the shared static state of both classes does not carry over into
 * other tests.
 */
package com.taltavik.platform.inputmapping;

import static org.junit.Assert.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.mappings.Xbox;

import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.controller.ControllerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The gameplay end of the path: a key code (a key, or the key a controller button stands for)
 * handed to ControllerManager reaches the player's listener as a game action.
 */
public class ActionsReachTheListenerTest {

    /** The id UserToInputMapper hands key events with: ControllerManager's keyboard controller. */
    static final int KEYBOARD = 1;

    /**
     * Holds events in arrival order, so toString gives a list such as "[press JUMP, release
     * JUMP]".
     */
    List<String> received = new ArrayList<>();

    ControllerListener player = new ControllerListener() {
        public void onPress(AG2Action action) {
            received.add("press " + action);
        }

        public void onRelease(AG2Action action) {
            received.add("release " + action);
        }

        // Returning false lets the manager deliver every action to this listener.
        public boolean isBlocked() {
            return false;
        }

        public void onReset() {
        }
    };

    @Before
    public void setUp() {
        ControllerManager.init(false);
        ControllerManager.setListener(player, KEYBOARD);
        InputToGameMapper.setActive(false);
        InputToGameMapper.setBlocked(false);
    }

    @After
    public void tearDown() {
        // Clears ControllerManager's static state, which the next test's init starts again.
        ControllerManager.deallocate();
        InputToGameMapper.setEnabled(true);
    }

    @Test
    public void aKeyReachesThePlayerAsItsAction() {
        ControllerManager.pressButton(Input.Keys.SPACE, KEYBOARD);
        ControllerManager.releaseButton(Input.Keys.SPACE, KEYBOARD);
        assertEquals("[press JUMP, release JUMP]", received.toString());
    }

    @Test
    public void aControllerButtonReachesThePlayerAsItsAction() {
        AG2Action action = InputToGameMapper.getControllerAction(Xbox.X);
        // keys, indexed by action ordinal, holds the key code each action is bound to, so the
        // button's action is turned back into a key before it enters the manager.
        int key = InputToGameMapper.keys[action.ordinal()];    // what UserToInputMapper hands the game
        ControllerManager.pressButton(key, KEYBOARD);
        assertEquals("[press SHOOT]", received.toString());
    }

    @Test
    public void noActionReachesThePlayerWhileMenusTakeInput() {
        // In GUI mode no key maps to an action, so the manager passes nothing to the listener.
        InputToGameMapper.setGUIMode(true);
        ControllerManager.pressButton(Input.Keys.SPACE, KEYBOARD);
        assertEquals("[]", received.toString());
    }
}
