/*
 * Receives a controller's action presses, releases and resets, and reports whether input is
 * blocked.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.platform.inputmapping.AG2Action;

public interface ControllerListener {

    void onPress(AG2Action action);
    void onRelease(AG2Action action);
    boolean isBlocked();
    void onReset();

}
