/*
 * Loading screen that runs a supplied task on the update thread between
 * PlatformService.startLoading and stopLoading, then clears the tabbed view's active screen. The
 * started flag is set after the first update and loaded after the task completes. While it shows,
 * render centres a background image and a wait message on the screen.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class ScreenTabViewLoading extends Screen {
    public Runnable loadTask;
    public boolean started;
    public boolean loaded;
    public Bitmap background;


    public ScreenTabViewLoading(Runnable loadTask, GameView gameView) {
        super(435, gameView);
        this.loadTask = loadTask;

    }

    @Override
    public void start() {

    }

    @Override
    public void update() {
        try {
            // first frame starts the loading state, the next one runs the task
            if (!this.started) {
                Debug.log("loading screen startLoadingThread");
                PlatformService.startLoading();
                this.started = true;
                return;
            }

            // The task runs synchronously inside update; if it throws, loaded stays false, so the
            // next update runs it again from the start.
            if (!this.loaded) {
                this.loadTask.run();
                this.loaded = true;
                PlatformService.stopLoading();
            }
        } catch (Exception e) {
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            e.printStackTrace();
            // On failure, loading is stopped when there is no loadingThread or when this update
            // runs on it; otherwise it is left running.
            if (GameGDX.instance.loadingThread != null) {
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.stopLoading();
                }
            } else {
                PlatformService.stopLoading();
            }
            return;
        }
        // Reached only on frames that did not throw, and on every later frame too, so any active
        // screen set after loading is cleared again.
        if (this.loaded && TabbedViewBase.activeScreen != null) TabbedViewBase.setActiveScreen(null);
    }

    @Override
    public void pointerPressed(int orientation, int pointer, int value) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void handleCommand(int requestCode, int resultCode, String[] data) {

    }

    @Override
    public void handleStringCommand(String key) {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch g) {

    }


    @Override
    public void resume() {

    }

    @Override
    public void pause() {
        // The background is created only here, so render expects pause to have run before it
        // draws.
        background = new Bitmap("Images/GUI/TabbedView/bg1");
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        // The position is the screen centre minus half the image size, with the origin at the
        // image centre; for example, a 400-wide image on an 800-wide screen starts at x 200.
        Bitmap.drawBitmapTransform(g, background, (GameManager.screenWidth / 2.0F) - (background.getWidth() / 2.0F), (GameManager.screenHeight / 2.0F) - (background.getHeight() / 2.0F), background.getWidth() / 2.0F, background.getHeight() / 2.0F, 0, 1, 1);
        Game.yellowFont.drawString(g, "Please Wait....", GameManager.screenWidth / 2.0F, GameManager.screenHeight / 2.0F, 1.5f);
    }

    @Override
    public void reset() {
        // Disposes the image made in pause; the field keeps its reference afterwards.
        if (background != null) background.dispose();

    }

    @Override
    public void keyPressed(int key) {

    }

    @Override
    public void onCommandValue(int key) {

    }

    @Override
    public void deallocate() {

    }
}
