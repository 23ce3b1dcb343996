/*
 * Runs ScreenLoading's update until loadProgress reaches 110. It then fades out a black overlay,
 * and returns to ScreenLoading's update once the overlay is clear.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.Bitmap;

/**
 * Starts a level without the loading screen: the level loads as ScreenLoading loads it, behind
 * black, and the loaded level then fades in before play starts.
 */
public class ScreenFadeIn extends ScreenLoading {

    public int alpha = 255;

    public ScreenFadeIn(int screenId, GameView gameView) {
        super(screenId, gameView);
    }

    @Override
    public void update() {
        // From 255 in steps of 8, the overlay reaches 0 after 32 frames; from then on super.update
        // runs again.
        if (loadProgress < 110 || alpha <= 0) {
            super.update();
            return;
        }
        // Eight per frame, so the fade takes about half a second.
        alpha = Math.max(0, alpha - 8);
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // Before loading finishes only the overlay is drawn, at its starting 255, so the screen
        // stays black.
        if (loadProgress >= 110) {
            PolygonMap.getInstance().drawAll(g);
        }
        Bitmap.drawRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, alpha);
    }
}
