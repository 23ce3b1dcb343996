/*
 * Screen that wraps a ScreenAdjustControll and hands it show, activation, pointer, key-code and
 * animation events, updates and drawing, with the inner screen drawn after the base screen.
 * Construction loads the shared transparent-screen bitmap into BitmapCacher and calls
 * ControllerManager.init(false).
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.platform.Bitmap;

public class GuiScreenControllerSelect extends GuiScreens {

    public ScreenAdjustControll adjustControlScreen;
    public boolean disposed = false;

    public GuiScreenControllerSelect(int screenType, String[] params, GUIGameView gameView) {
        super(screenType, params, gameView);
        BitmapCacher.transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        adjustControlScreen = new ScreenAdjustControll(screenType, gameView);
        ControllerManager.init(false);
    }

    /**
     * The disposed flag blocks re-entry during disposal and is cleared afterwards so a later
     * dispose runs again.
     */
    @Override
    public void dispose() {
        if (disposed)
            return;
        disposed = true;
        if (adjustControlScreen != null) {
            adjustControlScreen.dispose();
        }
        adjustControlScreen = null;
        super.dispose();
        disposed = false;

    }

    @Override
    public void onShow() {
        super.onShow();
        // The static active flag is set before the inner screen's show runs.
        ScreenAdjustControll.active = true;
        adjustControlScreen.show();
    }

    @Override
    public void pointerDragged(int pointerIndex, int x, int y) {
        adjustControlScreen.pointerDragged(pointerIndex, x, y);
    }

    /**
     * Both pointer handlers return false whatever the inner screen does with the event.
     */
    @Override
    public boolean pointerPressed(int pointerIndex, int x, int y) {
        adjustControlScreen.pointerPressed(pointerIndex, x, y);
        return false;
    }

    @Override
    public boolean pointerReleased(int pointerIndex, int x, int y) {
        adjustControlScreen.pointerReleased(pointerIndex, x, y);
        return false;
    }

    @Override
    public void handleIntEvent(int keyCode) {
        adjustControlScreen.handleIntEvent(keyCode);

    }

    @Override
    public void handleAnimationEventData(int animIndex, float percentDone, String eventName) {
        adjustControlScreen.handleAnimationEventData(animIndex, percentDone, eventName);
    }

    /**
     * Base screen updates first, then the inner screen.
     */
    @Override
    public void update() {
        super.update();
        adjustControlScreen.update();
    }

    /**
     * Only the inner screen is activated; the base onActivate is not called.
     */
    @Override
    public void onActivate() {
        adjustControlScreen.activate();
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        super.render(g);
        adjustControlScreen.render(g);
    }
}
