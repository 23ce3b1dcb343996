/*
 * Sends every touch straight to ControllerManager and draws its controllers on top of the normal
 * screen, while the static active flag tells other code that the screen is up.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

/**
 * Lets the player try and place the on-screen controls from the menu: touches go to the
 * controllers and the controllers are drawn over the screen. active is true while it is shown.
 */
public class ScreenAdjustControll extends GuiScreens {

    public static boolean active;

    public ScreenAdjustControll(int screenType, GUIGameView gameView) {
        super(screenType, (String[]) null, gameView);
    }

    @Override
    public void show() {
        super.show();
        active = true;
    }

    @Override
    public void hide() {
        super.hide();
        active = false;
    }

    public void activate() {
        // Unlike show, this also unblocks ControllerManager input.
        active = true;
        ControllerManager.unblockInput();
    }

    @Override
    public boolean pointerPressed(int pointerId, int x, int y) {
        ControllerManager.onTouchDown(x, y, pointerId);
        // Returns true for every touch after passing it on, so the touch is reported as handled
        // whatever the controllers did with it.
        return true;
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        ControllerManager.onDrag(x, y, pointerId);
    }

    @Override
    public boolean pointerReleased(int pointerId, int x, int y) {
        ControllerManager.onTouchUp(x, y, pointerId);
        return true;
    }

    @Override
    public void update() {
        super.update();
        ControllerManager.updateControllers();
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        super.render(g);
        ControllerManager.drawControllers(g);
    }

    @Override
    public void dispose() {
        // Clears the flag before the base teardown, so it is false even if dispose runs without
        // hide.
        active = false;
        super.dispose();
    }
}
