/*
 * Counts down a hold for one action and sends its release once the count runs out. Another class
 * sets framesLeft, and update must be called once per frame.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Turns a tap of one action (shooting) into holding it: while framesLeft counts down the action
 * stays held, and when it reaches 0 the controller's listener gets the release. reset ends the
 * hold at once.
 */
public class TapToHoldConverter {
    public Controller controller;
    public AG2Action action;
    public int framesLeft;

    public TapToHoldConverter(Controller controller, AG2Action action) {
        this.controller = controller;
        this.action = action;
    }

    public void update() {
        // The release is sent only on the update that takes framesLeft from 1 to 0. With
        // framesLeft 3, it comes on the third update. At 0 or below, nothing happens.
        if (framesLeft > 0 && --framesLeft == 0 && controller.listener != null) {
            controller.listener.onRelease(action);
        }
    }

    public void reset() {
        // No release is sent here.
        framesLeft = 0;
    }
}
