/*
 * A plain glyph holder. TAB is one shared instance with a null bitmap and zero advance and offset,
 * so a glyph can be told apart from it by reference.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One glyph of a GameFont: its bitmap, how far the pen advances after it and its offset from the
 * line top. TAB is the marker GameFont puts for a tab character.
 */
public class FontSprite {
    public static final FontSprite TAB = new FontSprite();

    public Bitmap bitmap;
    public float xAdvance;
    public float yOffset;
}
