/*
 * Defines the callbacks an entity implements to follow a Cinematic. Three of them must be written;
 * two are alternative forms of the action callback with empty defaults, so an implementer
 * overrides only the form it uses. The cinematic is passed to each call so that a listener driven
 * by several cinematics can tell them apart.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;

/**
 * What a Cinematic tells the entities it drives: it is attached (onCinematicAttach), an action
 * key frame is reached (handleCinematicAction, then the forms onCinematicEvent and onCinematic,
 * which default to nothing), an event key frame of a timeline is reached (onTimeLineEvent), and
 * it ended (notifyCinematicEnded).
 */
public interface CinematicEventListener {

    void onCinematicAttach(Cinematic cinematic);

    void handleCinematicAction(String action, String[] params, Cinematic cinematic);

    default void onCinematicEvent(String action, String[] params, Cinematic cinematic) {
    }

    default void onCinematic(String action, String[] params, Cinematic cinematic) {
    }

    void onTimeLineEvent(CinematicTimeLine timeLine, float eventInitiationTime, Cinematic cinematic);

    void notifyCinematicEnded(Cinematic cinematic);
}
