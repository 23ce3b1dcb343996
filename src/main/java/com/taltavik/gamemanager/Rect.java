/*
 * Keeps a base rectangle and a per-axis display scale, and caches the scaled edges that every
 * getter, contains and the debug drawing read. Each mutator writes the base fields and then calls
 * update, which recomputes the four edges about the base centre. beginUpdate suppresses this so
 * several setters can run, and endUpdate recomputes once. Writing the public fields directly
 * leaves the edges stale until update is called.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * Axis-aligned rectangle with y growing downward (top is less than bottom). It keeps a base
 * rectangle (x, y, width, height) and a display scale per axis, applied about the base centre:
 * left, top, right and bottom are the scaled edges, refreshed by update() and by every setter.
 * Between beginUpdate() and endUpdate() the edges are refreshed only once, at the end.
 */
public class Rect {
    public float left;
    public float top;
    public float right;
    public float bottom;
    /** Type id given by setType; 0 unless set. */
    public int id;

    public float x;
    public float y;
    public float width;
    public float height;
    public float scaleX = 1;
    public float scaleY = 1;
    /**
     * While this is true, update returns at once and the edges keep their old values; endUpdate
     * clears it and recomputes.
     */
    public boolean updating;

    public Rect() {
    }

    public Rect(float x, float y, float width, float height) {
        set(x, y, width, height);
    }

    public void set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        update();
    }

    /**
     * Copies the base rectangle, the scale and the edges of other. The id is kept.
     */
    public void set(Rect other) {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        // The edges are copied rather than recomputed, so the copy matches other even when other
        // is in the middle of an update.
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    public void copyFrom(Rect other) {
        set(other);
    }

    /**
     * A full copy, id included.
     */
    @Override
    public Rect clone() {
        Rect copy = new Rect();
        copy.set(this);
        copy.id = id;
        return copy;
    }

    /**
     * Recomputes the edges from the base rectangle and the scale, unless an update is open.
     */
    public void update() {
        if (updating) {
            return;
        }
        // For example, x=10, width=20, scaleX=0.5 gives a centre of 20 and a half width of 5, so
        // left=15 and right=25. With scale 1, left=x and right=x+width.
        float halfWidth = width * scaleX / 2f;
        float halfHeight = height * scaleY / 2f;
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;
        left = centerX - halfWidth;
        right = centerX + halfWidth;
        top = centerY - halfHeight;
        bottom = centerY + halfHeight;
    }

    public void beginUpdate() {
        updating = true;
    }

    public void endUpdate() {
        updating = false;
        update();
    }

    public void setType(int type) {
        id = type;
    }

    // Base rectangle setters. setX/setY move it; setLeft/setRight/setTop/setBottom move one edge
    // and keep the opposite one.

    public void setX(float value) {
        x = value;
        update();
    }

    public void setY(float value) {
        y = value;
        update();
    }

    public void setWidth(float value) {
        width = value;
        update();
    }

    public void setHeight(float value) {
        height = value;
        update();
    }

    public void setLeft(float value) {
        // Keeps the right edge x+width fixed: with x=10 and width=20 (right 30), setLeft(5) gives
        // x 5 and width 25. A value past the right edge makes width negative.
        width = x + width - value;
        x = value;
        update();
    }

    public void setRight(float value) {
        // Measured from the unchanged x, so a value left of x gives a negative width.
        width = value - x;
        update();
    }

    public void setTop(float value) {
        // Keeps the bottom edge y+height fixed; y=0, height=10, setTop(4) gives y 4 and height 6.
        height = y + height - value;
        y = value;
        update();
    }

    public void setBottom(float value) {
        height = value - y;
        update();
    }

    /**
     * Moves the base rectangle so its top-left corner is at (px, py); the size is kept.
     */
    public void moveTo(float px, float py) {
        x = px;
        y = py;
        update();
    }

    /**
     * Resizes the base rectangle about its centre by the factor, e.g. 0.5 halves width and height.
     * The display scale is not changed.
     */
    public void scale(float factor) {
        scale(factor, factor);
    }

    public void scale(float factorX, float factorY) {
        // Keeps the centre: x=0, width=10 scaled by 0.5 keeps centre 5, giving width 5 and x 2.5.
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;
        width *= factorX;
        height *= factorY;
        x = centerX - width / 2f;
        y = centerY - height / 2f;
        update();
    }

    // Display scale: replaces the previous factors (it does not multiply them).

    public void setScale(float sx, float sy) {
        // update applies the scale about the base centre, so x=0, width=10 at scale 2 spans -5 to
        // 15.
        scaleX = sx;
        scaleY = sy;
        update();
    }

    public void setScale(float s) {
        setScale(s, s);
    }

    public void setUniformScale(float s) {
        setScale(s, s);
    }

    public void setScaleX(float sx) {
        setScale(sx, scaleY);
    }

    public void setScaleY(float sy) {
        setScale(scaleX, sy);
    }

    public void scaleHeight(float sy) {
        setScaleY(sy);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    // Edge and size getters all read the scaled edges.

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    public float left() {
        return left;
    }

    public float right() {
        return right;
    }

    public float top() {
        return top;
    }

    public float bottom() {
        return bottom;
    }

    public float getX() {
        // Returns the scaled left edge, not the base x field, so it differs from x whenever scaleX
        // is not 1.
        return left;
    }

    public float getY() {
        return top;
    }

    public float getWidth() {
        // Equals width*scaleX as of the last update; with a negative scale the result is negative.
        return right - left;
    }

    public float getHeight() {
        return bottom - top;
    }

    public float getCenterX() {
        return (left + right) / 2f;
    }

    public float getCenterY() {
        return (top + bottom) / 2f;
    }

    public float centerX() {
        return getCenterX();
    }

    public float centerY() {
        return getCenterY();
    }

    /**
     * True when p lies inside or on the edges.
     */
    public boolean contains(Point p) {
        // Inclusive on all four edges, so a point on a shared edge lies in both rectangles. With a
        // negative scale, left exceeds right and no point is inside.
        return p.x >= left && p.x <= right && p.y >= top && p.y <= bottom;
    }

    /**
     * Draws the outline shifted by camera, with the label at the top-left corner when given.
     */
    public void paintDebug(PolygonSpriteBatch g, String label, Point camera, int red, int green, int blue, int alpha, float lineWidth) {
        // The edges are shifted by the camera into screen space, and the line width is cut to an
        // int, so 1.9 draws as 1.
        Bitmap.drawRectOutline(g, left - camera.x, top - camera.y, getWidth(), getHeight(), red, green, blue, alpha, (int) lineWidth);
        if (label != null) {
            Bitmap.drawText(g, label, left - camera.x, top - camera.y, red, green, blue, alpha);
        }
    }

    public void drawDebug(PolygonSpriteBatch g, String label, Point camera, int red, int green, int blue, int alpha, float lineWidth) {
        paintDebug(g, label, camera, red, green, blue, alpha, lineWidth);
    }

    /**
     * Draws the outline in screen coordinates, in white.
     */
    public void paint(PolygonSpriteBatch g) {
        // Point.ZERO as the camera leaves the edges unshifted.
        paintDebug(g, null, Point.ZERO, 255, 255, 255, 255, 1);
    }

    public void draw(PolygonSpriteBatch g) {
        paint(g);
    }

    /**
     * A rectangle holds no resources, so there is nothing to free.
     */
    public void dispose() {
    }

    public void deallocate() {
        dispose();
    }

    public void release() {
        dispose();
    }
}
