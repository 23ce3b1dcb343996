/*
 * Placeholder view that draws only the text "TEST" and leaves for the home view when the pointer
 * is pressed near one edge. Every other callback is empty, and deallocate frees nothing.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.platform.Bitmap;

public class ViewBlank extends GameView {
    @Override
    public void onRender3D(ModelBatch shapes) {
    }

    @Override
    public void onRender(PolygonSpriteBatch graphics) {
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch graphics, float f) {
        // Passes half the screen height and then half the screen width as the two position
        // arguments.
        Bitmap.drawText(graphics, "TEST", GameManager.screenHeight / 2, GameManager.screenWidth / 2);
    }

    @Override
    public void onKeyPressed(int i, int i2) {
    }

    @Override
    public void onPointerPressed(int i, int i2, int i3) {
        // Only presses whose second argument is below 100 trigger the move to HOME_VIEW; any other
        // press is ignored.
        if (i2 < 100) {
            Game.transitionToView(StackOfViewsEntered.HOME_VIEW);
        }
    }

    @Override
    public void onCommand(int i, int i2, String[] strArr) {
    }

    @Override
    public void onTextMessage(int i, String str) {
    }

    @Override
    public void onKeyUp(int i, int i2) {
    }

    @Override
    public void onTouchMoved(int i, int i2) {
    }

    @Override
    public void onPointerDragged(int i, int i2, int i3) {
    }

    @Override
    public void onPointerReleased(int i, int i2, int i3) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onDestroy() {
    }
}
