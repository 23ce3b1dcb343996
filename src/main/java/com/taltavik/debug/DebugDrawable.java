/*
 * Holds one queued sprite draw; copying the vertex array means later writes by the sprite do not
 * alter what was queued.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.Texture;

/**
 * A sprite draw that came with no batch in a debug build: its texture and a copy of its vertices
 * (the sprite reuses its own array), queued in DebugScreenDisplay.drawables.
 */
public class DebugDrawable {

    public Texture texture;
    public float[] vertices;

    public DebugDrawable(Texture texture, float[] vertices) {
        this.texture = texture;
        this.vertices = vertices.clone();
    }
}
