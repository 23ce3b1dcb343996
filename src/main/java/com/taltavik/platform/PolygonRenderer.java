/*
 * Transforms the caller's vertices into a reusable buffer and submits that buffer with the
 * triangle indices to a PolygonSpriteBatch in one draw call. Each vertex is processed in this
 * order: scale about the origin, rotate about the same origin, translate, multiply its color by
 * the tint, and remap u and v. The buffer only ever grows, so one renderer can serve meshes of any
 * size.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;

import com.taltavik.gamemanager.Utility;

/**
 * Draws a textured triangle mesh (Bitmap.drawTexturedPolygon). The vertices come five floats
 * apart, as PolygonSpriteBatch takes them: x, y relative to (x, y), packed color, u, v with 0..1
 * spanning the bitmap. Each vertex is scaled and turned (game angle, as Utility.rotatedX) about the
 * origin (rx, ry), moved by (x, y), its color tinted by red/green/blue/alpha (0..255) and its u, v
 * mapped into the bitmap's region of its texture.
 */
public class PolygonRenderer {
    /**
     * Reused between calls to avoid allocating on each draw; it can be longer than the current
     * mesh, so only vertices.length floats go to the batch.
     */
    public float[] buffer = new float[0];
    public Color tint = new Color();
    public Color vertexColor = new Color();

    public void draw(PolygonSpriteBatch g, float[] vertices, float x, float y, float rx, float ry, float ra, float rs, short[] triangles, Bitmap bitmap, int red, int green, int blue, int alpha) {
        draw(g, vertices, x, y, rx, ry, ra, rs, triangles, bitmap, red, green, blue, alpha, 1f, 1f);
    }

    /**
     * sx and sy scale x and y on top of the uniform scale rs.
     */
    public void draw(PolygonSpriteBatch g, float[] vertices, float x, float y, float rx, float ry, float ra, float rs, short[] triangles, Bitmap bitmap, int red, int green, int blue, int alpha, float sx, float sy) {
        if (buffer.length < vertices.length) {
            buffer = new float[vertices.length];
        }
        // Example: red 255 and alpha 128 become 1.0 and about 0.5.
        tint.set(red / 255f, green / 255f, blue / 255f, alpha / 255f);
        Sprite region = bitmap.sprite;
        // du and dv are the region's extent in texture coordinates; with u from 0.25 to 0.5, a
        // vertex u of 0.5 maps to 0.375.
        float u = region.getU(), du = region.getU2() - u;
        float v = region.getV(), dv = region.getV2() - v;
        // The i + 4 bound skips a trailing partial vertex rather than reading past the array.
        for (int i = 0; i + 4 < vertices.length; i += 5) {
            // Scaling is about (rx, ry), so the rotation then turns the scaled point about that
            // same origin.
            float px = rx + (vertices[i] - rx) * rs * sx;
            float py = ry + (vertices[i + 1] - ry) * rs * sy;
            buffer[i] = x + Utility.rotatedX(rx, ry, px, py, ra);
            buffer[i + 1] = y + Utility.rotatedY(rx, ry, px, py, ra);
            Color.abgr8888ToColor(vertexColor, vertices[i + 2]);
            // mul changes vertexColor in place; it is reloaded from the vertex on each pass, so no
            // tint carries over.
            buffer[i + 2] = vertexColor.mul(tint).toFloatBits();
            buffer[i + 3] = u + vertices[i + 3] * du;
            buffer[i + 4] = v + vertices[i + 4] * dv;
        }
        g.draw(bitmap.texture, buffer, 0, vertices.length, triangles, 0, triangles.length);
    }
}
