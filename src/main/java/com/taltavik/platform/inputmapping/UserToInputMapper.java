/*
 * Every key event becomes a GameManager.onKeyPressed or onKeyReleased call for
 * keyboardControllerId, after toGameKey rewrites the code. A controller button is looked up to its
 * action and sent at once as that action's main key. Sticks and the d-pad only set held flags.
 * update() compares each action's combined flag with what was last sent and emits one press or
 * release per change, so axis jitter never sends repeats.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.PovDirection;

import com.taltavik.gamemanager.GameManager;

/**
 * Turns what the user presses into the key events the game handles. Keys pass as they are, but
 * Android's back key is the game's back key, and while menus take the input the d-pad and confirm
 * keys are the ButtonSelector's codes; a controller button, stick or d-pad stands for the key
 * bound to its action (InputToGameMapper), so the views and the keyboard controller handle one
 * kind of input.
 */
public class UserToInputMapper {

    /** The controller id the keys go to: the main player listens under its playerIndex, 0. */
    public static final int keyboardControllerId = 0;

    /** The game's back key: GameManager.onKeyReleased runs onBackKey on it. */
    public static final int backKey = 122;

    /** Android's keys that move through menus, and the ButtonSelector codes they stand for there. */
    public static final int[] menuKeys = {Input.Keys.DPAD_UP, Input.Keys.DPAD_DOWN, Input.Keys.DPAD_LEFT,
            Input.Keys.DPAD_RIGHT, Input.Keys.DPAD_CENTER, Input.Keys.ENTER, Input.Keys.BUTTON_A};
    /**
     * Paired with menuKeys by index: DPAD_CENTER, ENTER and BUTTON_A all share the same code.
     */
    public static final int[] menuCodes = {114, 115, 116, 117, 118, 118, 118};

    public GameManager gameManager;

    /** By action ordinal: held by a stick or trigger, held by the d-pad, and sent to the game as held. */
    public boolean[] heldByAxis = new boolean[AG2Action.values().length];
    public boolean[] heldByPov = new boolean[AG2Action.values().length];
    /**
     * Changed only in update(), where it is compared with the other two.
     */
    public boolean[] heldSent = new boolean[AG2Action.values().length];

    public UserToInputMapper(GameManager gameManager) {
        this.gameManager = gameManager;
    }

    /**
     * Sends the presses and releases of sticks and d-pad since the last frame, one per change, as
     * axes report many small moves.
     */
    public void update() {
        AG2Action[] actions = AG2Action.values();
        for (int i = 0; i < actions.length; i++) {
            // An action held by both stick and d-pad stays held until both let go.
            boolean held = heldByAxis[i] || heldByPov[i];
            if (held != heldSent[i]) {
                heldSent[i] = held;
                if (held) {
                    // Sent as the action's main key, which onKeyDown then passes through toGameKey
                    // like a real key.
                    onKeyDown(InputToGameMapper.keys[i]);
                } else {
                    onKeyUp(InputToGameMapper.keys[i]);
                }
            }
        }
    }

    public void onKeyDown(int keycode) {
        gameManager.onKeyPressed(toGameKey(keycode), keyboardControllerId);
    }

    public void onKeyUp(int keycode) {
        gameManager.onKeyReleased(toGameKey(keycode), keyboardControllerId);
    }

    /** The code the game handles for a key. */
    public int toGameKey(int keycode) {
        // BACK is rewritten whether or not menus take the input.
        if (keycode == Input.Keys.BACK) return backKey;
        // guiMode sits in the loop condition, so outside menus no key is rewritten; in menus ENTER
        // becomes 118, the same code as DPAD_CENTER.
        for (int i = 0; InputToGameMapper.guiMode && i < menuKeys.length; i++) {
            if (menuKeys[i] == keycode) return menuCodes[i];
        }
        return keycode;
    }

    public void onButtonDown(Controller controller, int buttonCode) {
        // A button with no bound action is dropped; buttons bypass the held flags and are sent
        // immediately, not at update().
        AG2Action action = InputToGameMapper.getControllerAction(buttonCode);
        if (action != null) {
            onKeyDown(InputToGameMapper.keys[action.ordinal()]);
        }
    }

    public void onButtonUp(Controller controller, int buttonCode) {
        AG2Action action = InputToGameMapper.getControllerAction(buttonCode);
        if (action != null) {
            onKeyUp(InputToGameMapper.keys[action.ordinal()]);
        }
    }

    public void onAxisMoved(Controller controller, int axisIndex, float value) {
        XboxMapping.AxisInput[] inputs = XboxMapping.AxisInput.values();
        for (int i = 0; i < inputs.length; i++) {
            // Every AxisInput on this axis is checked, so one value sets both directions: a right
            // push marks RIGHT held and LEFT released.
            if (inputs[i].axis == axisIndex) {
                AG2Action action = InputToGameMapper.getAxisAction(inputs[i]);
                if (action != null) {
                    // Example: 0.7 on the left horizontal axis makes L_STICK_RIGHT pressed (0.7 >
                    // 0.5) and L_STICK_LEFT not pressed (-0.7).
                    heldByAxis[action.ordinal()] = inputs[i].isPressed(value);
                }
            }
        }
    }

    /**
     * The d-pad moves the four directions; a diagonal holds two of them.
     */
    public void onPovMoved(Controller controller, int povIndex, PovDirection direction) {
        // povIndex is not used, so every POV writes the same flags; centre or any unlisted
        // direction clears all four.
        heldByPov[AG2Action.UP.ordinal()] = direction == PovDirection.north || direction == PovDirection.northEast || direction == PovDirection.northWest;
        heldByPov[AG2Action.DOWN.ordinal()] = direction == PovDirection.south || direction == PovDirection.southEast || direction == PovDirection.southWest;
        heldByPov[AG2Action.LEFT.ordinal()] = direction == PovDirection.west || direction == PovDirection.northWest || direction == PovDirection.southWest;
        heldByPov[AG2Action.RIGHT.ordinal()] = direction == PovDirection.east || direction == PovDirection.northEast || direction == PovDirection.southEast;
    }

    /** The name of the action's key, as Input.Keys names it ("Space", "Left" ...). */
    public String getKeyName(AG2Action action) {
        return Input.Keys.toString(InputToGameMapper.keys[action.ordinal()]);
    }

    /** The name of the action's second key, "" when it has none. */
    public String getAltKeyName(AG2Action action) {
        int altKey = InputToGameMapper.altKeys[action.ordinal()];
        return altKey == -1 ? "" : Input.Keys.toString(altKey);
    }

    /** The names of the action's keys, separated by commas. */
    public String getKeyboardKeyName(AG2Action action) {
        String altKeyName = getAltKeyName(action);
        // Example: Space with no alt key gives "Space"; with Left as the alt key it gives
        // "Space,Left".
        return altKeyName.equals("") ? getKeyName(action) : getKeyName(action) + "," + altKeyName;
    }

    /** The names of the controller inputs bound to the action, separated by commas. */
    public String getControllerKeyName(AG2Action action) {
        // Returned as bound, for example "X,R_TRIGGER" for SHOOT.
        return InputToGameMapper.controllerKeys[action.ordinal()];
    }
}
