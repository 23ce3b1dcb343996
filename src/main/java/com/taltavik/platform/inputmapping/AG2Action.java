/*
 * Lists the six actions. Their ordinals index InputToGameMapper's binding arrays and
 * UserToInputMapper's held flags, so adding or reordering constants shifts those indexes. fromName
 * turns text into a constant.
 */
package com.taltavik.platform.inputmapping;

/**
 * The game's actions. Keys and controller inputs are bound to them in InputToGameMapper; the
 * player and the on-screen controllers receive them through gamemanager.controller.ControllerListener.
 */
public enum AG2Action {
    LEFT,
    RIGHT,
    UP,
    DOWN,
    JUMP,
    SHOOT;

    /**
     * The action with that name, ignoring case and surrounding spaces (map attributes write
     * "jump" or "SHOOT"); null for a name that is no action.
     */
    public static AG2Action fromName(String name) {
        // A null name throws NullPointerException here.
        String trimmed = name.trim();
        for (AG2Action action : values()) {
            if (action.name().equalsIgnoreCase(trimmed)) {
                return action;
            }
        }
        return null;
    }

    public static AG2Action fromString(String name) {
        return fromName(name);
    }
}
