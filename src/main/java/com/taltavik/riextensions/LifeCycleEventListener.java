/*
 * Optional callbacks for activity life-cycle stages, activity results and game-loop messages such
 * as create, update and release. Payloads are typed as Object, so an implementer casts them to
 * whatever the dispatching code sends. Because every method has an empty default, adding an event
 * here leaves existing implementers compiling.
 */
package com.taltavik.riextensions;

/**
 * Receives the activity's life-cycle events that ExtensionManager passes on. Every method has an
 * empty default, so a service overrides only the events it needs.
 */
public interface LifeCycleEventListener {
    default void onStart() {
    }

    default void onStop() {
    }

    default void onResume(Object message) {
    }

    default void onPause(Object message) {
    }

    default void onNewIntent(Object message) {
    }

    default void onDestroy(Object message) {
    }

    default void onBackPressed(Object message) {
    }

    default void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    default void onCreate(Object data) {
    }

    default void onReset(Object data) {
    }

    default void onRelease(Object data) {
    }

    default void onUpdate(Object data) {
    }

    default void onMessage(int messageType, int priority, Object data) {
    }
}
