/*
 * A text line uses its own static font, separate from the category font, and always takes exactly
 * lineHeight pixels whatever its text.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;

/**
 * One line of credits text, centred, in the content font.
 */
public class CreditContent extends CreditComponent {

    public static GameFont font;
    public static float scale = 1;
    public static float lineHeight;

    public String text;

    public CreditContent(String text) {
        this.text = text;
    }

    /** The font and the height in pixels of one line. */
    public static void setFont(GameFont gameFont, int size) {
        font = gameFont;
        lineHeight = size;
        // Fitted the same way as the category font: size 24 on a 48-pixel font gives 0.5.
        scale = (float) size / gameFont.getLineHeight();
    }

    @Override
    public void setPosition(float y) {
        top = y;
        bottom = y + lineHeight;
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // An empty line draws nothing but still takes its lineHeight in the layout.
        if (font != null && text.length() > 0) {
            font.drawStringScaled(g, text, GameManager.screenWidth / 2 - font.measureWidth(text) * scale / 2, top, scale);
        }
    }
}
