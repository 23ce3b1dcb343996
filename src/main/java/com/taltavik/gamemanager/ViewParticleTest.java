/*
 * Shows one particle effect for interactive testing. The constructor loads an effect from a fixed
 * folder, starts it and starts a one-second loop timer. onShow ticks the timer and updates both
 * this effect and all managed effects. onRenderAlpha draws a dark full-screen backdrop and renders
 * the managed effects with no camera offset. A pointer press moves and restarts the effect, a drag
 * moves it, and key code 168 stops emission.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.Bitmap;

/**
 * Test view that shows a particle effect, moves it on drag and emits on press.
 */
public class ViewParticleTest extends GameView implements ParticleEffectEventListener {
    public ParticleEffect particleEffect;
    public float rotation;
    /**
     * Timer(1.0f) sets a 60-frame duration.
     */
    public Timer loopTimer = new Timer(1.0f);

    public ViewParticleTest() {

        String[] args = new String[1];
        args[0] = "Images/GameObjects/particleEffects/trail/";
        particleEffect = new ParticleEffect(args[0], 5000);
        particleEffect.startQueued();
        Debug.print("load complete");
        loopTimer.start();
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onShow() {
        // tickFrame adds one frame and returns true when elapsed exceeds 60, on the 61st tick,
        // then resets to zero.
        if(loopTimer.tickFrame()) {
            rotation = 180;
        }
        particleEffect.update();
        ParticleEffectManager.updateAll();
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {
        // 255 * 0.25 truncates to 63, giving an opaque dark grey backdrop.
        Bitmap.drawRect(g,0,0,GameManager.screenWidth,GameManager.screenHeight,(int)(255*0.25f),(int)(255*0.25f),(int)(255*0.25f),255);
        rotation += 0.1f;
        ParticleEffectManager.renderAll(g,Point.ZERO);
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    @Override
    public void onTextMessage(int i, String s) {

    }

    @Override
    public void onPointerDragged(int i, int i1, int i2) {
        particleEffect.setPosition(i1, i2);
    }

    @Override
    public void onPointerPressed(int i, int i1, int i2) {
        particleEffect.setPosition(i1, i2);
        // Restarting after the move makes new emission begin at the pressed point.
        particleEffect.restart();

    }

    @Override
    public void onTouchMoved(int i, int i1) {

    }

    @Override
    public void onKeyPressed(int keyCode, int i1) {

        if (keyCode == 168)
        {
            particleEffect.stopEmission();
        }
    }

    @Override
    public void onPointerReleased(int i, int i1, int i2) {

    }

    @Override
    public void onKeyUp(int i, int i1) {

    }

    @Override
    public void onRender3D(ModelBatch event) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void deallocate() {

    }
}
