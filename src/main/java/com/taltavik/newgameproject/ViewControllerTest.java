/*
 * Creates a ScreenControllerConfig with argument 1 and this view, starts it once, and then hands
 * view callbacks to it. onShow drives its update, onRenderAlpha draws its background and onRender
 * its main pass. The remaining callbacks do nothing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screens.ScreenControllerConfig;

/**
 * A test view that passes key-release, show, render and key-press input on to a ScreenControllerConfig.
 */
public class ViewControllerTest extends GameView {
    /**
     * Set in the constructor and then used by the forwarding callbacks without any null check.
     */
    public Screen screenController;

    public ViewControllerTest() {
        screenController = new ScreenControllerConfig(1,this);
        // start runs before the controller can receive any forwarded callback.
        screenController.start();
    }

    @Override
    public void onKeyUp(int keyCode, int extendedKeyCode) {
        // A key release reaches the controller as a command value, while a key press goes to
        // keyPressed.
        screenController.onCommandValue( keyCode);
    }

    @Override
    public void onShow() {
        // The controller is updated from onShow, since onUpdate here is empty.
        screenController.update();
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {
        screenController.renderBackground(g);
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
        this.screenController.render(g);
    }

    @Override
    public void onReset() { }

    @Override
    public void onRender3D(ModelBatch event) { }
    @Override
    public void onUpdate() { }
    @Override
    public void onDestroy() { }
    @Override
    public void onPointerDragged(int pointerId, int x, int y) { }
    @Override
    public void onKeyPressed(int keyCode, int controllerId) {
        // The controller receives only the key code, not the controller id.
        screenController.keyPressed(keyCode);
    }
    @Override
    public void onTouchMoved(int x, int y) { }
    @Override
    public void onPointerPressed(int pointerId, int x, int y) { }
    @Override
    public void onCommand(int command, int param, String[] args) { }
    @Override
    public void onTextMessage(int id, String message) { }
    @Override
    public void onPointerReleased(int pointerId, int x, int y) { }
    @Override
    public void deallocate() { }
}
