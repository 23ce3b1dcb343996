/*
 * PlayerStoppingDetector shows a direction pointer when the camera's centre x stays within 1000 of
 * a recorded value long enough for a 10.0 timer to finish. update does nothing while the camera is
 * tracking or its view is invalid; otherwise it first handles camera mode changes and then checks
 * for the stall. Each time the pointer is shown, or the camera moves 1000 or more, the recorded x
 * is taken again.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;

// Manages when player has stopped for an extended period on the screen
public class PlayerStoppingDetector {
    public Timer stopTimer = new Timer(10.0F);
    public float lastCameraX;
    public boolean wasStopped = false;

    public DirectionPointer pointer;

    // Camera mode 1 halts the timer and hides the pointer; leaving it restarts the timer
    public final void updateState() {
        boolean isStopped = (CameraController.getCurrentNode().mode.id == 1);
        if(wasStopped && !isStopped)
            beginStop();
        else if (!wasStopped && isStopped)
            hidePointer();

        wasStopped = isStopped;
    }

    public final void checkStopped() {
        // For example, with a recorded x of 500, a centre of 1300 (gap 800) advances the timer. A
        // centre of 1600 (gap 1100) only re-records x and does not advance the timer on that
        // update.
        if(Math.abs(CameraController.getCenterX() - lastCameraX) < 1000)
        {
            if(stopTimer.advance(ViewGameplay.getTimeScale()))
            {
                showPointer();
                recordCameraX();
            }
        }
        else
            recordCameraX();
    }

    public final void hidePointer() {
        stopTimer.stop();
        if (pointer != null)
            pointer.deactivate();
    }

    public final void beginStop() {
        recordCameraX();
        stopTimer.start();
    }

    public final void recordCameraX() {
        lastCameraX = CameraController.getCenterX();
    }

    public final void showPointer() {
        // The pointer is made on first need at the camera centre, sorted with the player target,
        // and added to the map; later calls reuse it.
        if (this.pointer == null) {
            pointer = new DirectionPointer(CameraController.getCenterX(), CameraController.getCenterY(), ViewGameplay.playerQuery.getTarget().sortKey);
            PolygonMap.getInstance().addEntity(pointer);
        }

        else if (!((GameObject) pointer).isVisibleIn(PolygonMap.paintRect)) {
            // A pointer that has drifted out of the paint rect is moved back to the camera centre.
            pointer.position.set(CameraController.getCenterX(), CameraController.getCenterY());
        }

        if (!pointer.isActivated())
            pointer.activate();
    }


    public void update() {
        if(CameraController.isTracking() || !CameraController.isViewValid())
            return;

        updateState();
        checkStopped();
    }
}
