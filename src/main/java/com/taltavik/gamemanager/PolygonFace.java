/*
 * Builds a textured polygon once from points, triangle indices and 0..1 UVs, then on every draw
 * offsets and scales a scratch copy and hands it to PolygonSpriteBatch. The constructor bakes the
 * tint and the bitmap's region into vertices, which stays the unscaled source, while drawVertices
 * is overwritten on each draw. After dispose, draw returns at once because bitmap is null.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.taltavik.platform.Bitmap;

/**
 * One textured polygon of a polygon decoration. The vertices are kept in the layout
 * PolygonSpriteBatch draws: five floats per vertex (x, y, packed colour, u, v), x and y relative to
 * the owner's position.
 */
public class PolygonFace {
    public Bitmap bitmap;
    public float[] vertices;
    public short[] triangles;
    /** The vertex positions as read, used to rebuild vertices when the owner moves. */
    public float[][] localPoints;
    public float[] drawVertices;

    /**
     * points are relative to the owner, uvs run 0..1 over the bitmap, triangles index points.
     */
    public PolygonFace(Bitmap bitmap, float[][] points, int[] triangles, float[][] uvs, Color tint) {
        this.bitmap = bitmap;
        this.localPoints = points;
        // Indices are narrowed to short, the type the batch takes, so they must stay within
        // 0..32767.
        this.triangles = new short[triangles.length];
        for (int i = 0; i < triangles.length; i++) {
            this.triangles[i] = (short) triangles[i];
        }
        // Packs the tint into one float that the batch reads as the vertex colour; a null tint
        // means white.
        float color = (tint != null ? tint : Color.WHITE).toFloatBits();
        TextureRegion region = bitmap != null ? bitmap.sprite : null;
        // With no region the UV range is the whole texture, 0..1; with a region it is the region's
        // u..u2 and v..v2 within its page.
        float u = region != null ? region.getU() : 0, v = region != null ? region.getV() : 0;
        float u2 = region != null ? region.getU2() : 1, v2 = region != null ? region.getV2() : 1;
        vertices = new float[points.length * 5];
        for (int i = 0; i < points.length; i++) {
            vertices[i * 5] = points[i][0];
            vertices[i * 5 + 1] = points[i][1];
            vertices[i * 5 + 2] = color;
            // Maps a 0..1 UV into the region: u=0.25, u2=0.75 and uvs[i][0]=0.5 give
            // 0.25+0.5*0.5=0.5. A point without a UV entry gets the region's u and v corner.
            vertices[i * 5 + 3] = uvs != null && i < uvs.length ? u + uvs[i][0] * (u2 - u) : u;
            vertices[i * 5 + 4] = uvs != null && i < uvs.length ? v + uvs[i][1] * (v2 - v) : v;
        }
        // Allocated once and reused by draw, so no array is created per frame.
        drawVertices = new float[vertices.length];
    }

    /**
     * Draws the face with its vertices offset by (x, y) and scaled about the owner.
     */
    public void draw(PolygonSpriteBatch g, float x, float y, float scaleX, float scaleY) {
        if (bitmap == null || triangles.length == 0) {
            return;
        }
        // Prefers the bitmap's own texture, else the region's page texture; with neither there is
        // nothing to bind.
        Texture texture = bitmap.texture != null ? bitmap.texture : (bitmap.sprite != null ? bitmap.sprite.getTexture() : null);
        if (texture == null) {
            return;
        }
        // The copy carries colour and UV over, and the loop then rewrites only x and y. For
        // example, vertex (10, -4) with owner (100, 50) and scale 2 becomes (120, 42).
        System.arraycopy(vertices, 0, drawVertices, 0, vertices.length);
        for (int i = 0; i < drawVertices.length; i += 5) {
            drawVertices[i] = x + vertices[i] * scaleX;
            drawVertices[i + 1] = y + vertices[i + 1] * scaleY;
        }
        g.draw(texture, drawVertices, 0, drawVertices.length, triangles, 0, triangles.length);
    }

    public void dispose() {
        bitmap = null;
        vertices = null;
        drawVertices = null;
        triangles = null;
        localPoints = null;
    }
}
