/*
 * Ends a level with a delayed fade to black. start arms a two-second timer, and update waits for
 * it to fire. It then raises the alpha of a full-screen black rectangle, which render draws while
 * fading. Once the rectangle is fully opaque, the current level is marked finished, the next one
 * is unlocked, progress is saved and the game switches to view 506. start must run before update,
 * because updateFade reads fadeTimer.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenFadeOut extends Screen {

    public ViewGameplay gameplayView;
    public Timer fadeTimer;

    public boolean isFading;
    public int alpha;

    protected ScreenFadeOut() {
        super(0, null);
    }


    @Override
    public void onPointerPressed(int x, int y, int type) {

    }

    @Override
    public void onPointerDragged(int x, int y, int type) {

    }

    @Override
    public void onPointerReleased(int x, int y, int type) {

    }


    @Override
    public void handleEvent(int event) {

    }


    @Override
    public void onKeyPressed(int key) {

    }

    @Override
    public void onKeyReleased(int key) {

    }


    @Override
    public void release() {
        // The isDisposing flag stops a re-entrant call from releasing twice; it is cleared at the
        // end so the screen can be released again later.
        if (isDisposing) {
            return;
        }
        isDisposing = true;
        if(gameplayView != null){
            gameplayView.updateSubViews();
        }
        gameplayView =null;
        if(fadeTimer != null){
            fadeTimer.pulse();
        }
        fadeTimer = null;
        super.release();


        isDisposing = false;
    }

    public boolean isDisposing = false;

    @Override
    public void drawMap(PolygonSpriteBatch g) {
        PolygonMap.getInstance().drawAll(g);
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // The overlay is drawn only after the timer has fired; before that nothing is drawn over
        // the map.
        if (isFading) {
            Bitmap.drawRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, alpha);
        }
    }

    @Override
    public void deallocate() {
        Deallocator.deallocateFields(this, null, false);
    }

    @Override
    public void start() {
        fadeTimer = null;
        isFading = false;
        fadeTimer = new Timer(2.0F);
        fadeTimer.start();
    }

    @Override
    public void reset() {

    }

    @Override
    public void update() {
        updateFade();
    }

    // Waits for the timer, then fades to black and moves on to the next view
    public final void updateFade() {
        // The tick that fires stops the timer and starts the fade from fully transparent.
        if (fadeTimer.tickFrame()) {
            fadeTimer.stop();
            isFading = true;

            alpha = 0;

        } else {
            // Alpha climbs by 2 per update (0, 2, … 254), then 256 is clamped to 255, so the fade
            // lasts about 128 updates and the next update performs the level completion.
            if (isFading) {
                if (alpha == 255) {
                    // Completion runs only once alpha is already 255, then returns so alpha is not
                    // changed again.
                    LevelInfo.getCurrentLevel().setFinished(true);
                    LevelInfo.unlockNextLevel();
                    LevelInfo.save();
                    Game.transitionToView(506);
                    return;
                }
                alpha += 2;
                if (alpha > 255) {
                    alpha = 255;
                }
            }
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int value1, int value2, String extras[]) {

    }

}
