/*
 * Lets objects that follow the camera react to a reset through default methods alone. An
 * implementer overrides just the follow method it uses, and onCameraReset calls all three in a
 * fixed order.
 */
package com.taltavik.gamemanager.camera;

/**
 * Told by CameraController when the camera is reset (notifyListeners), so objects that follow the
 * camera can place themselves again. Implementers name the follow step in several ways; each form
 * has an empty default and onCameraReset passes on to all of them.
 */
public interface CameraEventListerner {

    default void onCameraReset() {
        onCameraUpdate();
        onCameraUpdated();
        updateFollowCamera();
    }

    default void onCameraUpdate() {
    }

    default void onCameraUpdated() {
    }

    default void updateFollowCamera() {
    }
}
