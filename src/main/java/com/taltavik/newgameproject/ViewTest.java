/*
 * Draws the word TEST at (100, 100) during the alpha render pass and leaves for the gameplay view
 * on a press near the top edge. Every other callback is empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;

/**
 * A test view that draws "TEST" and leaves on a pointer press.
 */
public class ViewTest extends GameView {

    public ViewTest() {}

    @Override
    public void onReset() {}

    @Override
    public void onShow() {

    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void onCommand(int command, int param, String[] args) { }

    @Override
    public void onTextMessage(int id, String message) { }

    /**
     * Empty, so all drawing happens in onRenderAlpha.
     */
    @Override
    public void onRender(PolygonSpriteBatch g) {

    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {
        // The text sits at a fixed position and does not depend on the screen size.
        Bitmap.drawText(g,"TEST",100,100);
    }

    @Override
    public void onRender3D(ModelBatch event) { }

    @Override
    public void onTouchMoved(int x, int y) {

    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        // Only presses with y below 100 trigger the transition to view 500.
        if(y < 100)
            Game.transitionToView(Constants.GAMEPLAY_VIEW);
    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) { }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) { }

    @Override
    public void onKeyUp(int keyCode, int extendedKeyCode) { }

    @Override
    public void deallocate() { }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onDestroy() { }
}
