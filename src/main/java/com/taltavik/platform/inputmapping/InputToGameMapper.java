/*
 * Keeps three arrays indexed by AG2Action ordinal: the main key, the second key, and the
 * controller input names, all filled once by the static block through bind. Lookups run the other
 * way: they scan every action until a binding matches, so when two actions share a key or input,
 * the first in declaration order wins. guiMode gates only the keyboard lookup; controller lookups
 * ignore it. The set... methods are aliases for setGUIMode.
 */
package com.taltavik.platform.inputmapping;

import com.taltavik.platform.Action;

/**
 * Binds the game's actions to keyboard keys and controller inputs, and decides whether input
 * drives the gameplay or the menus. Shared by everything, so all of it is static.
 */
public class InputToGameMapper {

    /**
     * True while menus take the input (from the start, on game over and level clear); false from
     * the moment a level is loaded or resumed. While true, keys stand for no game action.
     */
    public static boolean guiMode = true;

    /** By action ordinal: the key (Input.Keys code) bound to the action. */
    public static int[] keys = new int[AG2Action.values().length];
    /** By action ordinal: a second key for the action, -1 for none. */
    public static int[] altKeys = new int[AG2Action.values().length];
    /**
     * By action ordinal: the controller inputs bound to the action, by name (an XboxConstants
     * button or an XboxMapping.AxisInput), several separated by commas, the first one shown in
     * tutorials.
     */
    public static String[] controllerKeys = new String[AG2Action.values().length];

    static {
        // The keys are those of the platform Action table.
        bind(AG2Action.LEFT, Action.MOVE_BACKWARD.keyCode, "L_STICK_LEFT");
        bind(AG2Action.RIGHT, Action.MOVE_FORWARD.keyCode, "L_STICK_RIGHT");
        bind(AG2Action.UP, Action.LOOK_UPWARD.keyCode, "L_STICK_UP");
        bind(AG2Action.DOWN, Action.DUCK.keyCode, "L_STICK_DOWN");
        bind(AG2Action.JUMP, Action.JUMP.keyCode, "A");
        // SHOOT gets two controller inputs: getControllerAction matches "X" as a button, and
        // getAxisAction matches "R_TRIGGER" as an axis.
        bind(AG2Action.SHOOT, Action.FIRE.keyCode, "X,R_TRIGGER");
    }

    public static void bind(AG2Action action, int key, String controllerKey) {
        // bind always resets the second key to -1, so it clears any alt key set earlier.
        keys[action.ordinal()] = key;
        altKeys[action.ordinal()] = -1;
        controllerKeys[action.ordinal()] = controllerKey;
    }

    public static void setGUIMode(boolean on) {
        guiMode = on;
    }

    public static void setEnabled(boolean on) {
        setGUIMode(on);
    }

    public static void setActive(boolean on) {
        setGUIMode(on);
    }

    /** The save-me offer takes the input like the other menus, until it revives the player. */
    public static void setBlocked(boolean on) {
        setGUIMode(on);
    }

    /**
     * The action the key stands for now: null when no action is bound to it or while menus take
     * the input.
     */
    public static AG2Action getAction(int keyCode) {
        if (guiMode) {
            return null;
        }
        for (AG2Action action : AG2Action.values()) {
            // Example: with guiMode false, the key code bound to JUMP returns JUMP; with guiMode
            // true the method returned null above.
            if (keys[action.ordinal()] == keyCode || altKeys[action.ordinal()] == keyCode) {
                return action;
            }
        }
        return null;
    }

    /**
     * The action a controller button is bound to, or null.
     */
    public static AG2Action getControllerAction(int buttonCode) {
        for (AG2Action action : AG2Action.values()) {
            // Every entry is set in the static block, so split never sees null here.
            String[] names = controllerKeys[action.ordinal()].split(",");
            for (int i = 0; i < names.length; i++) {
                // Example: for "X,R_TRIGGER", "X" gives the X button's code and "R_TRIGGER" gives
                // -1, which the check keeps from matching.
                int code = XboxConstants.getKeyCode(names[i]);
                if (code != -1 && code == buttonCode) {
                    return action;
                }
            }
        }
        return null;
    }

    /**
     * The action a stick or trigger direction is bound to, or null.
     */
    public static AG2Action getAxisAction(XboxMapping.AxisInput input) {
        for (AG2Action action : AG2Action.values()) {
            String[] names = controllerKeys[action.ordinal()].split(",");
            for (int i = 0; i < names.length; i++) {
                // The match is exact and case-sensitive against the enum name, so "L_STICK_LEFT"
                // finds LEFT.
                if (names[i].equals(input.name())) {
                    return action;
                }
            }
        }
        return null;
    }
}
