/*
 * A timed on-screen text message: the constructor fixes its position from screen and text size,
 * and render draws it fading out, returning true once its duration has passed so the caller can
 * drop it.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ToastMessage {
    public String text;
    public int duration;
    public long startTime;
    public int x, y;
    public int alpha;

    public ToastMessage(String text, int duration) {
        this.text = text;
        this.duration = duration;
        startTime = PlatformService.currentTimeMillis();
        // Centers using screenWidth for x and screenHeight for y, with text scaled to 0.7.
        this.x = (int) (GameManager.screenWidth / 2 - (Bitmap.getTextWidth(text) / 2) * 0.7f);
        this.y = (int) (GameManager.screenHeight - 2 * Bitmap.getFontSize() * 0.7f);
        alpha = 255;
    }

    public boolean render(PolygonSpriteBatch g, int index) {
        long nTime = PlatformService.currentTimeMillis() - startTime;
        if (nTime > duration)
            return true;

        Bitmap.drawTextAtFull(g, text, x, y - Bitmap.getFontSize() * index * 0.7f, 0, 255, 0, alpha, 0.7f, 0, 0, 0);
        // Alpha falls linearly and is set after drawing, so each draw uses the previous value: at
        // 500 of 2000 elapsed it becomes 191.
        alpha = (int) ((1f - nTime / (float) duration) * 255f);

        return false;
    }
}
