/*
 * Test view that vibrates the device when a key is released. Key 109 gives a weak, long vibration
 * and key 108 a strong, short one. Every other callback is empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.PlatformService;

public class ViewVibrateTest extends GameView {
    public ViewVibrateTest() {
    }

    @Override
    public void onReset() { }

    @Override
    public void onShow() {
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) { }

    @Override
    public void onCommand(int command, int param, String[] args) { }

    @Override
    public void onTextMessage(int id, String message) { }

    @Override
    public void onRender(PolygonSpriteBatch g) {
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) { }

    @Override
    public void onRender3D(ModelBatch event) { }

    @Override
    public void onUpdate() { }

    @Override
    public void onDestroy() { }

    @Override
    public void onTouchMoved(int x, int y) { }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) { }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) { }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) { }

    @Override
    public void onKeyUp(int keyCode, int extendedKeyCode) {
        // Responds to key release and not key press. Key codes other than these two are ignored.
        if( keyCode == 109 ) {
            // Two intensity values of 0.2 with a duration of 5000. The other key uses 0.9 and 200.
            PlatformService.vibrate(0.2f, 0.2f, 5000 );
        } else if( keyCode == 108 ) {
            PlatformService.vibrate(0.9f, 0.9f, 200 );
        }
    }

    @Override
    public void deallocate() { }

}
