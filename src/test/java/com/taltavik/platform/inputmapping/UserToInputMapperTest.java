/*
 * Tests UserToInputMapper, which turns raw keyboard, controller button, stick and POV events into
 * onKeyPressed and onKeyReleased calls on the GameManager. RecordingGameManager logs each call as
 * "down" or "up", then the key's name and the data value. Keys pass through unchanged, while a
 * controller button is sent as the keyboard key of its action. Stick and POV moves are only
 * stored, and they become press and release events when update() runs, one per change of state.
 */
package com.taltavik.platform.inputmapping;

import static org.junit.Assert.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.controllers.mappings.Xbox;

import com.taltavik.gamemanager.GameManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class UserToInputMapperTest {

    /** Records the key events the mapper hands to the game. */
    static class RecordingGameManager extends GameManager {
        List<String> events = new ArrayList<>();

        @Override
        public void onKeyPressed(int ev, int data) {
            // Input.Keys.toString gives the readable key name, such as "Space", which keeps the
            // expected strings legible.
            events.add("down " + Input.Keys.toString(ev) + " " + data);
        }

        @Override
        public void onKeyReleased(int ev, int data) {
            events.add("up " + Input.Keys.toString(ev) + " " + data);
        }
    }

    RecordingGameManager game;
    UserToInputMapper mapper;

    @Before
    public void setUp() {
        game = new RecordingGameManager();
        mapper = new UserToInputMapper(game);
        InputToGameMapper.setActive(false);
        InputToGameMapper.setBlocked(false);
    }

    @After
    public void tearDown() {
        InputToGameMapper.setEnabled(true);
    }

    @Test
    public void aKeyReachesTheGameAsItIsAndStandsForItsAction() {
        mapper.onKeyDown(Input.Keys.SPACE);
        mapper.onKeyUp(Input.Keys.SPACE);
        // A keyboard key reaches the game as the same key code with data 0.
        assertEquals("[down Space 0, up Space 0]", game.events.toString());
        assertEquals(AG2Action.JUMP, InputToGameMapper.getAction(Input.Keys.SPACE));
    }

    @Test
    public void aControllerButtonReachesTheGameAsTheKeyOfItsAction() {
        // The controller argument may be null here; X arrives as key A, the key bound to SHOOT,
        // and Y produces no event at all.
        mapper.onButtonDown(null, Xbox.X);
        mapper.onButtonUp(null, Xbox.X);
        mapper.onButtonDown(null, Xbox.Y);          // bound to nothing
        assertEquals("[down A 0, up A 0]", game.events.toString());
        assertEquals(AG2Action.SHOOT, InputToGameMapper.getAction(Input.Keys.A));
    }

    @Test
    public void sticksAndTheDpadPressAndReleaseOncePerChangeOnUpdate() {
        // Both -0.6 and -0.9 are past the threshold, yet two moves and two updates produce a
        // single "down Left", because only a change of state is reported.
        mapper.onAxisMoved(null, Xbox.L_STICK_HORIZONTAL_AXIS, -0.6f);
        mapper.onAxisMoved(null, Xbox.L_STICK_HORIZONTAL_AXIS, -0.9f);
        mapper.update();
        mapper.update();
        // 0.1 is under the threshold, so the next update releases Left.
        mapper.onAxisMoved(null, Xbox.L_STICK_HORIZONTAL_AXIS, 0.1f);
        mapper.update();
        // northEast presses Right and Up on the next update, and center then releases both, in
        // that order.
        mapper.onPovMoved(null, 0, PovDirection.northEast);
        mapper.update();
        mapper.onPovMoved(null, 0, PovDirection.center);
        mapper.update();
        assertEquals("[down Left 0, up Left 0, down Right 0, down Up 0, up Right 0, up Up 0]", game.events.toString());
    }

    @Test
    public void keyNamesAreTheNamesTutorialsAndLabelsShow() {
        assertEquals("Space", mapper.getKeyName(AG2Action.JUMP));
        // An action with no second key gives an empty string.
        assertEquals("", mapper.getAltKeyName(AG2Action.JUMP));
        assertEquals("A", mapper.getKeyboardKeyName(AG2Action.SHOOT));
        // The keyboard name converts back to the same key code through Input.Keys.valueOf.
        assertEquals(Input.Keys.A, Input.Keys.valueOf(mapper.getKeyboardKeyName(AG2Action.SHOOT)));
        // Every controller binding of SHOOT is listed, joined by a comma: button X, then axis
        // R_TRIGGER.
        assertEquals("X,R_TRIGGER", mapper.getControllerKeyName(AG2Action.SHOOT));
    }
}
