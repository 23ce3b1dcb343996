/*
 * Wraps a libGDX ParticleEffect with camera-relative drawing, a pass counter for looping,
 * incremental X scaling and return to an object pool. advance steps the effect by the frame delta
 * and, when a pass completes, onPassFinished either restarts it or marks the wrapper complete.
 */
package com.taltavik.newgameproject.sf2.particleSystem;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;

public class GdxParticleEffect {
    public ParticleEffect effect;
    public float previousScale;
    /**
     * Passes left: -1 loops forever, a positive value counts down once per finished pass, and 0
     * makes the next finished pass complete.
     */
    public int loopCount = 1;
    public float scale;
    public boolean complete = false;
    public ObjectPool pool;
    public Point position = new Point();

    public void draw(PolygonSpriteBatch g, Point cam) {
        effect.setPosition(position.x - cam.x, position.y - cam.y);
        effect.draw(g);
    }

    public boolean isComplete() {
        return complete;
    }

    public final void onPassFinished() {
        // Starting at 3 gives three passes; the default 1 reaches 0 after the first pass, so the
        // effect completes.
        if (loopCount > 0)
            loopCount--;

        if (loopCount > 0) {
            effect.reset(false);
        }
        else if (loopCount == -1){
            //infinite loop;
            effect.reset(false);
        }
        else{
            complete = true;
            stop();
        }
    }

    public void reset() {
        complete = false;
        effect.start();
    }

    public void dispose() {
        if (effect != null) {
            effect.dispose();
        }
    }

    public void stop() {
        loopCount = 0;
        effect.allowCompletion();
    }

    public void advance() {
        effect.update(Gdx.graphics.getDeltaTime());
        if (effect.isComplete()) {
            onPassFinished();
        }


    }

    public void start(boolean loop, float scale_) {
        effect.reset();
        effect.flipY();
        effect.setFlip(loop, false);
        effect.scaleEffect(scale_);
    }

    public void setPosition(float x, float y) {
        position.x=x;
        position.y=y;
    }


    public void free() {
        if(pool != null) {
            // A second flipY undoes the flip applied in start, so a reused effect begins
            // unflipped.
            effect.flipY();
            effect.setPosition(-9999, -9999);
            pool.returnObject(this);
        }
    }

    public void setScale(float s) {
        scale = s;

        // Shifts every emitter's X scale range by the change since the last call, e.g. from 1 to
        // 1.5 delta is -0.5 and each bound rises by 0.5; previousScale starts at 0, so the first
        // call adds the full value.
        float delta = previousScale - s;

        Array dsd = effect.getEmitters();
        for (int i = 0; i < dsd.size; i++) {
            ParticleEmitter em = (ParticleEmitter) dsd.get(i);
            ParticleEmitter.ScaledNumericValue minImageHeight = em.getXScale();
            minImageHeight.setHigh(minImageHeight.getHighMin() - delta, minImageHeight.getHighMax() - delta);
            minImageHeight.setLow(minImageHeight.getLowMin() - delta, minImageHeight.getLowMax() - delta);
        }

        previousScale = s;
    }

    public void setLoopCount(int loop) {
        loopCount = loop;
    }
}
