/*
 * The three entry points fan out to empty callbacks. Overriding an entry point itself replaces its
 * whole fan-out. If an implementer overrides several forms of one kind, each runs once per report,
 * in the order the entry point calls them.
 */
package com.taltavik.platform;

/**
 * Told by a SpineSkeleton about its animation: animationEvent for each Spine event the skeleton
 * does not handle itself, animationComplete when an animation ends, animationStateChanged when it
 * switches animation. Implementers name these callbacks in several ways; each form is declared
 * here with an empty default, and the skeleton's three calls pass on to every form of their kind,
 * so an implementer overrides only the forms it uses.
 */
public interface AnimationEventListener {

    //region Events
    default void animationEvent(int id, float time, String name) {
        // All four event forms receive the same id, time and name.
        onAnimationEvent(id, time, name);
        onAnimationEventData(id, time, name);
        onEventText(id, time, name);
        onEventData(id, time, name);
    }

    default void onAnimationEvent(int id, float time, String name) {
    }

    default void onAnimationEventData(int id, float time, String name) {
    }

    default void onEventText(int id, float time, String name) {
    }

    default void onEventData(int id, float time, String name) {
    }
    //endregion

    //region Completion
    default void animationComplete(int id) {
        // Completion reaches five forms; animationStateComplete passes the id on to
        // onAnimationStateComplete, so overriding it without calling that form stops that form
        // from being called.
        animationStateComplete(id);
        onAnimationComplete(id);
        onAnimationEnd(id);
        onAnimationEnded(id);
        // This calls the one-argument onAnimationEvent, not the event form that takes a time and a
        // name.
        onAnimationEvent(id);
    }

    default void animationStateComplete(int id) {
        onAnimationStateComplete(id);
    }

    default void onAnimationStateComplete(int id) {
    }

    default void onAnimationComplete(int id) {
    }

    default void onAnimationEnd(int id) {
    }

    default void onAnimationEnded(int id) {
    }

    default void onAnimationEvent(int id) {
    }

    default void onAnimationStateChanged(int id) {
    }
    //endregion

    //region State changes
    default void animationStateChanged(int oldId, int newId) {
        // All three forms receive both ids, and onAnimationInterrupt is called on every switch.
        onAnimationStateChanged(oldId, newId);
        onAnimationStateChange(oldId, newId);
        onAnimationInterrupt(oldId, newId);
    }

    default void onAnimationStateChanged(int oldId, int newId) {
    }

    default void onAnimationStateChange(int oldId, int newId) {
    }

    default void onAnimationInterrupt(int oldId, int newId) {
    }
    //endregion

    //region Forms the skeleton does not report (loops, starts, signals, frames)
    default void onAnimationStart(int trackIndex, int animationId) {
    }

    default void onAnimationLoop(int id, int loopCount) {
    }

    default void onAnimationLoopComplete(int id, int loopCount) {
    }

    default void onAnimationComplete(int id, int loopCount) {
    }

    default void onAnimationSignal(int id, int value) {
    }

    default void onAnimationStateEvent(int trackIndex, int animationId) {
    }

    default void onAnimationEventPair(int id, int value) {
    }

    default void onEventValue(int id, int value) {
    }

    default void onEventInt(int id, int value) {
    }

    default void animationFrameChanged(int id, int frame) {
    }
    //endregion
}
