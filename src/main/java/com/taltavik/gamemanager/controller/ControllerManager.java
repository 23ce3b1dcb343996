/*
 * Keeps every controller in one static map keyed by id and routes button presses, releases,
 * resets, updates and drawing to them. init tears down any earlier map, creates a keyboard
 * controller under id 1 and rebuilds the map, then unblocks input. A single inputBlocked flag
 * gates all controllers at once: while it is set, presses, releases, per-controller resets,
 * updates and drawing are skipped. The platform lifecycle and touch hooks have empty bodies.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class ControllerManager {

    public static boolean inputBlocked;
    /**
     * Null before init and after deallocate; the routing methods that check for null do nothing
     * then.
     */
    public static DictionaryKeyValue<Integer, Controller> controllers;
    public boolean isEnabled = false;

    public static void onStart() {

    }

    public static void init(boolean loadGameData) {
        // Running deallocate first frees controllers from any earlier init and detaches their
        // listeners.
        deallocate();

        ControllerManager.controllers = new DictionaryKeyValue<>();
        controllers.put(1, new KeyboardController());

        // rebuildControllers then resets, deallocates and replaces each entry, including the one
        // just added, with a fresh KeyboardController that keeps the old listener.
        rebuildControllers();

        unblockInput();
    }

    public static void onDrag(int x, int y, int pointerID) {

    }

    public static void onTouchUp(int x, int y, int pointerID) {

    }

    public static void onTouchDown(int x, int y, int pointerID) {

    }

    public static void onPause() {

    }

    public static void onResume() {

    }

    public static void onStop() {

    }

    public static void onDestroy() {

    }

    public static void onSurfaceChanged() {

    }

    public static void onKeyDown() {

    }

    public static void onKeyUp() {

    }

    public static void onLowMemory() {

    }

    public static void onBackPressed() {

    }

    public static void onFocusLost() {

    }

    public static void onFocusGained() {

    }

    public static void releaseButton(int buttonId, int controllerId) {
        // Expects init to have created the map; an unknown id or blocked input drops the release.
        Controller controller = controllers.get(controllerId);
        if(controller != null && !inputBlocked) {
            controller.onRelease(buttonId);
        }
    }

    public static void pressButton(int buttonId, int controllerId) {
        Controller controller = controllers.get(controllerId);
        if(controller != null && !inputBlocked) {
            controller.onPress(buttonId);
        }
    }

    /**
     * Not gated by inputBlocked, unlike resetController.
     */
    public static void resetAllControllers() {
        Iterator<Integer> keys = controllers.keys();
        while(keys.hasNext()) {
            Integer key = keys.next();
            Controller controller = controllers.get(key);
            if(controller != null) {
                controller.reset();
            }
        }
    }

    public static void rebuildControllers() {
        Iterator<Integer> keys = controllers.keys();
        while(keys.hasNext()) {
            Integer key = keys.next();
            Controller controller = controllers.get(key);

            ControllerListener listener;

            if(controller != null) {
                // reset runs while the controller is still whole. The listener is read after
                // deallocate, so a deallocate implementation must leave it in place for it to
                // carry over to the replacement.
                controller.reset();
                controller.deallocate();
            }

            listener = (controller == null) ? null : controller.listener;

            Controller newController = new KeyboardController();
            newController.setListener(listener);

            keys.remove();
            controllers.put(key, newController);
        }
    }

    public static void setKeyboardState() {
        Controller.setState(Controller.CONTROLLER_KEYBOARD);
    }

    public static void deallocate() {
        if(controllers != null) {
            Iterator<Integer> keys = controllers.keys();

            while(keys.hasNext()) {
                Integer key = keys.next();

                Controller controller = controllers.get(key);
                if(controller != null) {
                    controller.deallocate();
                    controller.listener = null;
                }
            }
            controllers = null;
        }
    }

    public static void updateControllers() {
        if(controllers != null && !inputBlocked) {
            Iterator<Integer> keys = controllers.keys();
            while(keys.hasNext()) {
                Integer key = keys.next();
                controllers.get(key).update();
            }
        }
    }

    public static void resetController(int controllerId) {
        Controller controller = controllers.get(controllerId);
        if(controller != null && !inputBlocked) {
            controller.reset();
        }
    }

    public static void drawControllers(PolygonSpriteBatch g) {
        if(controllers != null && !inputBlocked) {
            Iterator<Integer> keys = controllers.keys();
            while(keys.hasNext()) {
                Integer key = keys.next();
                controllers.get(key).draw(g);
            }
        }
    }

    public static void unblockInput() {
        inputBlocked = false;
    }

    /** Blocking is shared by all controllers, so the id does not narrow it. */
    public static void unblockInput(int controllerId) {
        unblockInput();
    }

    // The rides' exit hint (down held without fire) under the names PlayerSubmarine calls.
    public static void showExitHint() {
        onLowMemory();
    }

    public static void hideExitHint() {
        onSurfaceChanged();
    }

    public static void setListener(ControllerListener listener, int controllerId) {
        // An unknown id gets a new KeyboardController that carries the listener, so setting a
        // listener also registers that id.
        Controller controller = controllers.get(controllerId);
        if(controller == null) {
            Controller newController = new KeyboardController();
            newController.setListener(listener);
            controllers.put(controllerId, newController);
            return;
        }
        controller.setListener(listener);
    }

    public static void blockInput(int controllerId) {
        Controller controller = controllers.get(controllerId);
        // Only the first block resets the controller; calling again while blocked just keeps the
        // flag set. For example, calling blockInput(1) twice resets controller 1 once.
        if(controller != null && !inputBlocked) {
            controller.reset();
        }
        inputBlocked = true;
    }
}
