/*
 * The press and release callbacks return a boolean to the caller; the two animation hooks have
 * defaults, so implementers need only the first two.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;

/**
 * Told when a GUI object is pressed or released. An animated object reports its release when its
 * click animation has finished.
 */
public interface GUIObjectEventListener {

    boolean onGUIObjectPressed(GUIObject obj);

    boolean onGUIObjectReleased(GUIObject obj);

    default void onClickAnimationComplete(GUIObjectAnimated obj) {
        // Overriding this without calling onGUIObjectReleased means animated objects no longer
        // report their release; the boolean result is dropped here.
        onGUIObjectReleased(obj);
    }

    default void onLastAnimationComplete(GUIObjectAnimated obj) {
    }
}
