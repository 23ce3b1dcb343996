/*
 * Tests the static lookups in InputToGameMapper from keyboard keys, controller buttons and stick
 * axes to AG2Action. It also covers how GUI mode and blocking suppress those lookups, and the name
 * lookups in XboxConstants, XboxMapping.AxisInput and AG2Action. The mapper's state is static and
 * shared, so gameplay() puts it into gameplay mode before every test and menus() puts it back
 * afterwards.
 */
package com.taltavik.platform.inputmapping;

import static org.junit.Assert.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.mappings.Xbox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InputToGameMapperTest {

    @Before
    public void gameplay() {
        InputToGameMapper.setActive(false);     // a level is loaded
        InputToGameMapper.setBlocked(false);
    }

    @After
    public void menus() {
        // setEnabled(true) returns the mapper to menu input, and setBlocked(false) clears any
        // block a test left behind.
        InputToGameMapper.setEnabled(true);
        InputToGameMapper.setBlocked(false);
    }

    @Test
    public void aKeyStandsForItsAction() {
        assertEquals(AG2Action.JUMP, InputToGameMapper.getAction(Input.Keys.SPACE));
        assertEquals(AG2Action.SHOOT, InputToGameMapper.getAction(Input.Keys.A));
        assertEquals(AG2Action.LEFT, InputToGameMapper.getAction(Input.Keys.LEFT));
        assertEquals(AG2Action.RIGHT, InputToGameMapper.getAction(Input.Keys.RIGHT));
        assertEquals(AG2Action.UP, InputToGameMapper.getAction(Input.Keys.UP));
        assertEquals(AG2Action.DOWN, InputToGameMapper.getAction(Input.Keys.DOWN));
        // Q has no binding, so the lookup gives null.
        assertNull(InputToGameMapper.getAction(Input.Keys.Q));
    }

    @Test
    public void keysStandForNoActionWhileMenusTakeInputOrActionsAreBlocked() {
        // getAction returns null while GUI mode is on; setActive(false) then leaves GUI mode
        // again.
        InputToGameMapper.setGUIMode(true);
        assertNull(InputToGameMapper.getAction(Input.Keys.SPACE));
        InputToGameMapper.setActive(false);
        InputToGameMapper.setBlocked(true);
        // Blocking suppresses actions even outside GUI mode, and clearing the block brings JUMP
        // back.
        assertNull(InputToGameMapper.getAction(Input.Keys.SPACE));
        InputToGameMapper.setBlocked(false);
        assertEquals(AG2Action.JUMP, InputToGameMapper.getAction(Input.Keys.SPACE));
    }

    @Test
    public void aControllerButtonStandsForItsAction() {
        assertEquals(Xbox.A, XboxConstants.getKeyCode("A"));
        assertEquals(AG2Action.JUMP, InputToGameMapper.getControllerAction(Xbox.A));
        assertEquals(AG2Action.SHOOT, InputToGameMapper.getControllerAction(Xbox.X));
        // Y is bound to no action, and a name that is not a button gives -1 rather than throwing.
        assertNull(InputToGameMapper.getControllerAction(Xbox.Y));
        assertEquals(-1, XboxConstants.getKeyCode("NOT_A_BUTTON"));
    }

    @Test
    public void aStickPushedPastTheThresholdHoldsItsAction() {
        XboxMapping.AxisInput left = XboxMapping.AxisInput.L_STICK_LEFT;
        assertEquals(AG2Action.LEFT, InputToGameMapper.getAxisAction(left));
        assertEquals(AG2Action.SHOOT, InputToGameMapper.getAxisAction(XboxMapping.AxisInput.R_TRIGGER));
        // A stick pushed left counts as pressed at -0.9 but not at -0.3, which is under the
        // threshold, nor at 0.9, which is the wrong direction, so the threshold magnitude lies
        // between 0.3 and 0.9.
        assertTrue(left.isPressed(-0.9f));
        assertFalse(left.isPressed(-0.3f));
        assertFalse(left.isPressed(0.9f));
        // axis and button image codes do not meet
        assertEquals(left.keyCode, XboxMapping.AxisInput.getKeyCode("L_STICK_LEFT"));
        assertTrue(left.keyCode >= 1000);
        // AxisInput.getKeyCode knows only axis names, so a button name such as "A" gives -1.
        assertEquals(-1, XboxMapping.AxisInput.getKeyCode("A"));
    }

    @Test
    public void actionsAreFoundByName() {
        assertEquals(AG2Action.SHOOT, AG2Action.fromName("shoot"));
        // fromName matches regardless of case and fromString trims spaces; an unknown name gives
        // null.
        assertEquals(AG2Action.JUMP, AG2Action.fromString(" JUMP "));
        assertNull(AG2Action.fromName("fly"));
    }
}
