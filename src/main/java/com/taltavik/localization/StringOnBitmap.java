/*
 * Holds one text placed over an image, with its position, scale and font path. The font is fetched
 * from a cache shared by all images, and the text is drawn scaled along with the image.
 */
package com.taltavik.localization;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

/**
 * One localized text drawn over an image, at a place and scale relative to the image's top-left
 * corner and scale.
 */
public class StringOnBitmap {

    public String text;
    public String fontPath;
    public float x, y;
    public float scale = 1;
    /** While true, Bitmap.drawBitmap draws neither the image nor its texts. */
    public boolean hidesBitmap = false;
    public GameFont font;

    /**
     * Takes the font from StringsOnBitmapManager.fonts, loading it there on first use.
     */
    public void loadFont() {
        // Fonts are shared through the manager's table, so each path is loaded once.
        font = StringsOnBitmapManager.fonts.get(fontPath);
        if (font == null) {
            try {
                font = new GameFont(fontPath);
                StringsOnBitmapManager.fonts.put(fontPath, font);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the text (the font localizes it) over the image drawn at x, y with that scale.
     */
    public void draw(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float scaleX, float scaleY) {
        if (font == null) {
            return;
        }
        // Offsets and text scale are multiplied by the image's scale. An image at x 100 with scale
        // 2 and an offset of 10 puts the text at 120. The colour is always opaque white.
        font.drawTextScaledXY(text, g, x + this.x * scaleX, y + this.y * scaleY, 255, 255, 255, 255, scale * scaleX, scale * scaleY);
    }
}
