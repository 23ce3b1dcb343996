/*
 * A diagnostic screen: start initialises ControllerManager and update keeps its controllers
 * polled. Every key code arriving through keyPressed, onKeyPressed or onCommandValue is kept in
 * lastKey. Nothing is drawn until show has been called; after that, render draws the controllers
 * and the last key code.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Game;

/**
 * Controller check screen: shows the connected controllers and the last key code received, so a
 * controller's keys can be read off while configuring it.
 */
public class ScreenControllerConfig extends Screen {

    /**
     * -1 until a key arrives; start and reset return it to -1.
     */
    public int lastKey = -1;
    public boolean shown;

    public ScreenControllerConfig(int screenId, GameView gameView) {
        super(screenId, gameView);
    }

    @Override
    public void start() {
        lastKey = -1;
        // ControllerManager is initialised again each time this screen starts.
        ControllerManager.init(false);
    }

    public void show() {
        // Nothing in this class sets shown back to false, so once shown the screen keeps drawing.
        shown = true;
    }

    @Override
    public void reset() {
        lastKey = -1;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void renderBackground(PolygonSpriteBatch g) {
    }

    @Override
    public void update() {
        ControllerManager.updateControllers();
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
    }

    @Override
    public void handleCommand(int commandId, int value, String[] parameters) {
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
    }

    @Override
    public void handleStringCommand(String commandName) {
    }

    @Override
    public void onCommandValue(int keyCode) {
        lastKey = keyCode;
    }

    @Override
    public void keyPressed(int keyCode) {
        lastKey = keyCode;
    }

    public void onKeyPressed(int keyCode) {
        keyPressed(keyCode);
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        if (!shown) {
            return;
        }
        ControllerManager.drawControllers(g);
        // The label is skipped while Game.primaryFont is null; the controllers are still drawn.
        if (Game.primaryFont != null) {
            Game.primaryFont.drawStringScaled(g, "Last key: " + lastKey, GameManager.screenHeight * 0.1f, GameManager.screenWidth * 0.1f, 0.5f);
        }
    }

    public void renderAlpha(PolygonSpriteBatch g) {
        // Draws exactly what render draws; no extra transparency is applied.
        render(g);
    }

    @Override
    public void deallocate() {
    }
}
