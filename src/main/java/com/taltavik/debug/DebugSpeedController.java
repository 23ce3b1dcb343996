/*
 * Debug toggles for frame pacing: onKeyPressed flips two flags, onShow acts on them each time it
 * is called, and onStop clears both. The controller is one lazily created shared instance, and its
 * other view callbacks are empty.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

/**
 * Debug view that slows frames or repeats the current view's onShow when toggled through
 * onKeyPressed; onStop clears both modes.
 */
public class DebugSpeedController extends DebugView {

    public static DebugSpeedController instance;

    /**
     * Creates the controller on the first call and returns that same object afterwards; because
     * instance is public, assigning it directly changes what later calls return.
     */
    public static DebugSpeedController getInstance() {
        if (instance == null) {
            instance = new DebugSpeedController();
        }

        return instance;
    }

    public boolean updatingSubViews = false;

    public boolean multiUpdate;
    public boolean slowMotion;

    public int maxSpeed = 400;
    public int speedStep = 80;

    @Override
    public void onRender3D(ModelBatch event) {
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onShow() {
        // The sleep comes before the repeated calls, so with both modes on, each onShow first
        // waits 450 through PlatformService.sleep and then runs the eight repeats.
        if (slowMotion) {
            PlatformService.sleep(450);
        }

        // run the current view's update eight extra times per frame
        if (multiUpdate) {
            // The eight calls are written out one per line, so changing the count means adding or
            // removing lines.
            GameGDX.instance.gameManager.currentView.onShow();
            GameGDX.instance.gameManager.currentView.onShow();
            GameGDX.instance.gameManager.currentView.onShow();
            GameGDX.instance.gameManager.currentView.onShow();
            GameGDX.instance.gameManager.currentView.onShow();
            GameGDX.instance.gameManager.currentView.onShow();
            GameGDX.instance.gameManager.currentView.onShow();
            GameGDX.instance.gameManager.currentView.onShow();
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onTouchMoved(int x, int y) {

    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
    }

    @Override
    public void onKeyUp(int keycode, int nModifiers) {
    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) {
        // Key 110 toggles the sleep, 111 toggles the repeats.
        if (keyCode == 110) {
            // Each press inverts its flag, so a second press of the same key restores the prior
            // mode; the two keys act independently.
            slowMotion = !slowMotion;
        } else if (keyCode == 111) {
            multiUpdate = !multiUpdate;
        }
    }

    @Override
    public void onCommand(int type, int tag, String[] arguments) {

    }

    @Override
    public void onTextMessage(int type, String message) {

    }

    @Override
    public void onStart(String reason) {
    }

    @Override
    public void onStop(String reason) {
        slowMotion = false;
        multiUpdate = false;
    }

    @Override
    public void updateSubViews() {
        if (updatingSubViews) {
            return;
        }
        // The flag is set before super.updateSubViews, so a nested call to this method returns at
        // once; if the super call throws, the flag stays true and every later call is skipped.
        updatingSubViews = true;
        super.updateSubViews();
        updatingSubViews = false;

    }
}
