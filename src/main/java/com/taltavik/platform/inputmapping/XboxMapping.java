/*
 * Describes each stick direction and each trigger as an AxisInput that holds its axis index and
 * the sign that counts as pressed. isPressed tests a raw axis value against AXIS_THRESHOLD with
 * that sign. keyCode gives each input its own number for the image table, and getKeyCode finds
 * that number by name.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.mappings.Xbox;

/**
 * The Xbox controller's sticks and triggers as inputs that can be bound to actions like buttons.
 */
public class XboxMapping {

    /** How far an axis must be pushed, from 0 to 1, before its input counts as pressed. */
    public static final float AXIS_THRESHOLD = 0.5f;

    /**
     * One direction of one axis. The vertical stick axes grow downwards, so up is the negative
     * direction.
     */
    public enum AxisInput {
        L_STICK_LEFT(Xbox.L_STICK_HORIZONTAL_AXIS, -1),
        L_STICK_RIGHT(Xbox.L_STICK_HORIZONTAL_AXIS, 1),
        L_STICK_UP(Xbox.L_STICK_VERTICAL_AXIS, -1),
        L_STICK_DOWN(Xbox.L_STICK_VERTICAL_AXIS, 1),
        R_STICK_LEFT(Xbox.R_STICK_HORIZONTAL_AXIS, -1),
        R_STICK_RIGHT(Xbox.R_STICK_HORIZONTAL_AXIS, 1),
        R_STICK_UP(Xbox.R_STICK_VERTICAL_AXIS, -1),
        R_STICK_DOWN(Xbox.R_STICK_VERTICAL_AXIS, 1),
        L_TRIGGER(Xbox.L_TRIGGER, 1),
        R_TRIGGER(Xbox.R_TRIGGER, 1);

        /**
         * An axis index from gdx-controllers' Xbox mapping, compared in onAxisMoved with the index
         * the controller reports.
         */
        public final int axis;
        /**
         * Multiplying by it makes the wanted direction positive: L_STICK_UP at -0.8 gives 0.8,
         * which passes 0.5.
         */
        public final int direction;
        /**
         * Code of this input in InputKeyImages.controllerKeyImages: 1000 and up, apart from the
         * button codes, so buttons and axes share that table.
         */
        public final int keyCode;

        AxisInput(int axis, int direction) {
            this.axis = axis;
            this.direction = direction;
            // The ordinal follows declaration order, so L_STICK_LEFT is 1000 and R_TRIGGER is
            // 1009; reordering the constants changes the codes.
            this.keyCode = 1000 + ordinal();
        }

        public boolean isPressed(float value) {
            // The test is strictly greater, so exactly 0.5 is not pressed, and triggers (direction
            // 1) count only positive values.
            return value * direction > AXIS_THRESHOLD;
        }

        /**
         * The key code of the input with that name, or -1 for a name that is no axis input.
         */
        public static int getKeyCode(String name) {
            for (AxisInput input : values()) {
                if (input.name().equals(name)) {
                    return input.keyCode;
                }
            }
            return -1;
        }
    }
}
