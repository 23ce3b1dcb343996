/*
 * setPosition places the title line, then each entry, passing each entry's bottom on as the next
 * entry's top, so nested categories lay out recursively. The font settings are static and shared
 * by every category; lineHeight stays 0 until setFont runs, so setFont must come before layout.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;

/**
 * A titled group of credits: the title line in the category font, then its entries below it in
 * the order added. An empty title takes no room unless the category is empty, so empty categories
 * serve as blank rows.
 */
public class CreditCategory extends CreditComponent {

    public static GameFont font;
    public static float scale = 1;
    public static float lineHeight;

    public String title;
    public ArrayList<CreditComponent> entries = new ArrayList<CreditComponent>();

    public CreditCategory(String title) {
        this.title = title;
    }

    /** The font and the height in pixels of one title line. */
    public static void setFont(GameFont gameFont, int size) {
        font = gameFont;
        lineHeight = size;
        // Scales the font's own line height to size, e.g. size 32 on a 64-pixel font gives 0.5.
        scale = (float) size / gameFont.getLineHeight();
    }

    public void add(CreditComponent entry) {
        entries.add(entry);
    }

    @Override
    public void setPosition(float y) {
        top = y;
        // E.g. with lineHeight 40, laying out at y 0 with a title and two 30-pixel entries places
        // them at 40 and 70, and bottom becomes 100.
        if (title.length() > 0 || entries.size() == 0) {
            y += lineHeight;
        }
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).setPosition(y);
            y = entries.get(i).bottom;
        }
        bottom = y;
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        if (font != null && title.length() > 0) {
            // The width is scaled before halving, so the title centres correctly at any scale.
            font.drawStringScaled(g, title, GameManager.screenWidth / 2 - font.measureWidth(title) * scale / 2, top, scale);
        }
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).render(g);
        }
    }

    @Override
    public void deallocate() {
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).deallocate();
        }
        // The entries are released first and then dropped, so a deallocated category lays out like
        // an empty one.
        entries.clear();
    }
}
