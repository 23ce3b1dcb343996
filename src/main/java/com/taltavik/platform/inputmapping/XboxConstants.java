/*
 * Maps button names, as written in InputToGameMapper.controllerKeys, to the codes that
 * gdx-controllers' Xbox mapping defines for the running platform, and gives -1 for anything else.
 * Axis names such as "R_TRIGGER" fall to the default and give -1, which InputToGameMapper relies
 * on to skip them as buttons.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.mappings.Xbox;

/**
 * Xbox controller button names and their gdx-controllers button codes, which depend on the
 * platform the game runs on (com.badlogic.gdx.controllers.mappings.Xbox).
 */
public class XboxConstants {

    /**
     * The button code of a button name ("A", "START" ...), or -1 for a name that is no button or
     * for a button that has no code on this platform (the d-pad arrives as a POV, not as buttons).
     */
    public static int getKeyCode(String name) {
        // A switch on a String is case-sensitive, and a null name throws NullPointerException.
        switch (name) {
            case "A":
                return Xbox.A;
            case "B":
                return Xbox.B;
            case "X":
                return Xbox.X;
            case "Y":
                return Xbox.Y;
            case "L_BUMPER":
                return Xbox.L_BUMPER;
            case "R_BUMPER":
                return Xbox.R_BUMPER;
            case "BACK":
                return Xbox.BACK;
            case "START":
                return Xbox.START;
            case "GUIDE":
                return Xbox.GUIDE;
            case "L_STICK":
                return Xbox.L_STICK;
            case "R_STICK":
                return Xbox.R_STICK;
            default:
                return -1;
        }
    }
}
