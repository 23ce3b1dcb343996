/*
 * Describes a rectangular screen widget whose bounds are built from a centre point, width, height
 * and scale factors. The type field picks the behaviour: 0 is bounds only and inactive, 1 draws
 * one bitmap, 2 cycles through a bitmap array, and 3 draws a text label whose frameIndex toggles
 * between 0 and 1. The factories chain together: createWithBitmaps builds on createWithBitmap,
 * which builds on createAt, and each later step overwrites type, active and bitmaps. Thin wrappers
 * such as contains, checkRelease, paint, select and toggleState forward to isHit, render and
 * advanceFrame.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;

public class GUIObject implements SelectableButton{

    /**
     * Edges in screen coordinates; top holds the smaller y value, because isHit requires y > top
     * and y < bottom.
     */
    public float left, top, right, bottom;
    public int objectId;
    public float centerX, centerY;
    public Bitmap[] bitmaps;
    public int frameIndex;
    public String name;
    public float drawScale = 1.0f;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    /**
     * Behaviour code set by the factories: 0 createAt, 1 createWithBitmap, 2 createWithBitmaps, 3
     * createScaled.
     */
    public short type;

    public int height;
    public int width;
    /**
     * When false, isHit always misses and draw and drawScaled draw nothing.
     */
    public boolean active;
    public GUIObjectEventListener listener;

    public GUIObject(int id) {
        objectId = id;
        listener = null;
    }

    public static GUIObject create(int id, String label, int x, int y, int width, int height) {
        return createScaled(id, label, x, y, width, height, 1);
    }

    public static GUIObject createWithBitmap(int id, float x, float y, Bitmap bitmap,float width, float height) {
        // createAt leaves type 0 and inactive; the lines after it switch the object to a visible
        // single-bitmap object.
        GUIObject result = createAt(id, x, y, width, height);
        result.bitmaps = new Bitmap[1];
        result.bitmaps[0] = bitmap;
        result.frameIndex = 0;
        result.type = 1;
        result.active = true;
        return result;
    }

    public static GUIObject createFromBitmap(int id, float x, float y, Bitmap bitmap) {
        return createWithBitmap(id, x, y, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    public static GUIObject createWithBitmaps(int id, int x, int y, Bitmap[] bitmaps, float w, float h) {
        // A null bitmap is passed only to reuse the setup, and the array then replaces the
        // one-slot array.
        GUIObject result = createWithBitmap(id, x, y, null, w, h);
        result.bitmaps = bitmaps;
        result.frameIndex = 0;
        result.type = 2;
        return result;
    }

    public static GUIObject createFromBitmaps(int id, int x, int y, Bitmap[] bitmaps) {
        // The size comes from the first bitmap, so the array must hold at least one element.
        GUIObject result = createWithBitmaps(id, x, y, bitmaps, bitmaps[0].getWidth(), bitmaps[0].getHeight());
        result.scaleX = 1.0f;
        return result;
    }

    public static GUIObject createLabeledBitmaps(int id, String label, int x, int y, Bitmap[] bitmaps, float scaleX, float scaleY) {
        GUIObject result = createWithBitmaps(id, x, y, bitmaps, bitmaps[0].getWidth(), bitmaps[0].getHeight());
        result.scaleX = scaleX;
        result.name = label;
        result.scaleY = scaleY;
        // recompute the bounds with the new scale
        result.setPosition(result.getPosX(), result.getPosY());
        return result;
    }

    public static GUIObject createScaledBitmaps(int id, int x, int y, Bitmap[] bitmaps, float scale) {
        GUIObject result = createWithBitmaps(id, x, y, bitmaps, bitmaps[0].getWidth(), bitmaps[0].getHeight());
        result.scaleX = scale;
        // Only scaleX changes, and setPosition then recomputes the bounds around the same centre
        // with that scale.
        result.setPosition(result.getPosX(), result.getPosY());
        return result;
    }

    public static GUIObject createAt(int id, float x, float y, float width, float height) {
        GUIObject result = new GUIObject(id);
        result.width = (int) width;
        result.height = (int) height;
        result.setPosition(x, y);
        result.type = 0;
        result.active = false;
        return result;
    }

    public static GUIObject createScaled(int id, String label, int x, int y, int width, int height, float scale) {
        GUIObject result = new GUIObject(id);
        result.scaleX = scale;
        // Width and height are pre-scaled here, and scaleX is also set, so setPosition applies the
        // scale again: width 100 at scale 2 stores 200, and the half-extent becomes 200 × 2 × 1 /
        // 2 = 200.
        result.width = (int) (width * scale);
        result.height = (int) (height * scale);
        result.setPosition(x, y);
        result.type = 3;
        result.active = true;
        result.name = label;
        return result;
    }

    public static GUIObject createButton(int id, float x, float y, Bitmap bitmap, float width, float height) { return createWithBitmap(id, x, y, bitmap, width, height); }

    public static GUIObject createTextButton(int id, String label, int x, int y, int width, int height) { return create(id, label, x, y, width, height); }

    public static GUIObject createNamed(int id, String label, int x, int y, Bitmap[] bitmaps, float scaleX, float scaleY) { return createLabeledBitmaps(id, label, x, y, bitmaps, scaleX, scaleY); }

    public boolean contains(int x, int y) { return isHit(x, y); }

    /** A release over the object; for GUIObjectAnimated the hit also plays the click animation. */
    public boolean checkRelease(int x, int y) { return isHit(x, y); }

    public void paint(PolygonSpriteBatch g) { render(g); }

    /** Press and release both call select (and toggleState), so a two-frame button shows frame 1 while held. */
    public void select() { advanceFrame(); }

    public void toggleState() { advanceFrame(); }

    public float getCenterY() { return centerY; }

    public void dispose() { disposeFields(); }

    public void release() { deallocate(); }

    public boolean disposing = false;
    /**
     * The guard flag stops a nested call during bitmap disposal from running the cleanup twice.
     */
    public void disposeFields() {
        if (disposing)
            return;
        disposing = true;
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                // Every entry must be non-null; unlike deallocate, an exception here propagates to
                // the caller.
                bitmaps[i].dispose();
            }
        }
        bitmaps = null;
        listener = null;
        disposing = false;
    }

    public void drawDebug(PolygonSpriteBatch g) {
        if (Debug.debugMode) {
            Bitmap.drawRectangleScaled(g, left, top, Math.abs(left - right), Math.abs(top - bottom), 255, 0, 0, 255, 1);
        }
    }

    public int getId() {
        return objectId;
    }

    public void deallocate() {
        // Exceptions thrown while disposing bitmaps are swallowed, and bitmaps is cleared either
        // way; the listener is kept, unlike in disposeFields.
        try {
            if (bitmaps != null) {
                for (int i = 0; i < bitmaps.length; i++) {
                    bitmaps[i].dispose();
                }
            }
        } catch (Exception e) {

        }
        bitmaps = null;
    }

    @Override
    public float getX() {
        return getBottom() - getTop();
    }

    @Override
    public float getY() {
        return getRight() - getLeft();
    }

    @Override
    public float getWidth() {
        return 0;
    }

    public float getBottom() {
        return bottom;
    }

    @Override
    public void onFocus() {

    }

    @Override
    public void onClick() {

    }

    @Override
    public float getCenterX() {
        return centerX;
    }

    @Override
    public boolean isHidden() {
        return !active;
    }

    @Override
    public void setSelected(boolean input) {
        // The argument is ignored: selecting or deselecting resets the scale set through
        // setButtonScale back to 1.
        drawScale = 1;

    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getPosX() {
        return centerX;
    }

    public float getPosY() {
        return centerY;
    }

    public void advanceFrame() {
        // Type 3 flips frameIndex between 0 and 1. Type 2 cycles through the bitmaps, so with 3 of
        // them the index runs 0, 1, 2, 0. Other types are left unchanged.
        if (type == 3) {
            frameIndex++;
            if (frameIndex > 1)
                frameIndex = 0;
        }
        if (type != 2)
            return;
        frameIndex++;
        if (frameIndex >= bitmaps.length)
            frameIndex = 0;
    }

    @Override
    public String toString() {
        return super.toString() + " ID : " + objectId;
    }

    public void render(PolygonSpriteBatch g) {
        draw(g, 255);
        drawDebug(g);
    }

    public boolean isHit(int x, int y) {
        // The comparisons are strict, so a point lying exactly on an edge counts as a miss.
        return active && x > left && x < right && y > top && y < bottom;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void draw(PolygonSpriteBatch g, float alpha) {
        // Type 0 objects are bounds only and never drawn, whatever their active state.
        if (type == 0 || !active)
            return;
        if (type == 3) {
            drawLabel(g);
            return;
        }
        // The bitmap is centred on centerX/centerY and scaled about its middle; both scale axes
        // use scaleX times drawScale.
        Bitmap.drawBitmapWithAlpha(g, bitmaps[frameIndex], (int) centerX - bitmaps[frameIndex].getWidth() / 2, (int) centerY - bitmaps[frameIndex].getHeight() / 2, bitmaps[frameIndex].getWidth() / 2, bitmaps[frameIndex].getHeight() / 2, 0, scaleX * this.drawScale, scaleX * this.drawScale, alpha);
        drawDebug(g);
    }

    public void drawScaled(PolygonSpriteBatch g, float scale, float alpha) {
        if (type == 0 || !active)
            return;
        if (type == 3) {
            drawLabel(g);
            return;
        }
        // Same placement as draw, with the extra scale factor multiplied into both axes.
        Bitmap.drawBitmapWithAlpha(g, bitmaps[frameIndex], (int) centerX - bitmaps[frameIndex].getWidth() / 2, (int) centerY - bitmaps[frameIndex].getHeight() / 2, bitmaps[frameIndex].getWidth() / 2, bitmaps[frameIndex].getHeight() / 2, 0, scaleX * scale * this.drawScale, scaleX * scale * this.drawScale, 255);
        drawDebug(g);
    }

    public final void drawLabel(PolygonSpriteBatch g) {

        // A label whose frameIndex was toggled to 1 gets its bounds region drawn in green behind
        // the text.
        if (frameIndex > 0) {
            Bitmap.drawRegion(g, left, top, right - left, bottom - top, 0, 255, 0, 255);
        }

        float textWidth = Bitmap.font.measureWidth(name);

        // The text is scaled by scaleX squared and centred on the centre point: at scaleX 2 it is
        // drawn at 4 times size.
        Bitmap.drawTextSized(g, name, centerX - (textWidth * scaleX * scaleX) / 2, centerY - (Bitmap.font.getLineHeight() * scaleX * scaleX) / 2, scaleX * scaleX);

        // The four lines outline the bounds in red.
        Bitmap.drawLine(g, left, top, right, top, 1, 255, 0, 0, 255);
        Bitmap.drawLine(g, right, top, right, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(g, left, top, left, bottom, 1, 255, 0, 0, 255);
        Bitmap.drawLine(g, left, bottom, right, bottom, 1, 255, 0, 0, 255);
    }

    public void setPosition(float x, float y) {

        centerX = x;
        centerY = y;
        // Both half-extents use scaleX × scaleY: width 100, scaleX 2, scaleY 1 and centerX 50 give
        // left -50 and right 150.
        left = centerX - width * scaleX * scaleY / 2;
        right = centerX + width * scaleX * scaleY / 2;
        top = centerY - height * scaleX * scaleY / 2;
        bottom = centerY + height * scaleY * scaleX / 2;
    }

    @Override
    public void setButtonScale(float input) {
        drawScale = input;
    }
}
