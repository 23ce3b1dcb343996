/*
 * Runs the HUD after the base screen in both update and render, so the HUD is drawn on top of the
 * map.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The screen of the gun trial (view 524): the map, the HUD over it, and the pause button that
 * opens the trial's pause dialog.
 */
public class GunTryScreen extends GuiScreens {

    public GunTryScreen(int screenId, DictionaryKeyValue<String, String> settings, GUIGameView gameView) {
        super(screenId, settings, gameView);
    }

    @Override
    public void update() {
        super.update();
        HUDManager.update();
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        super.render(g);
        HUDManager.renderHud(g);
    }

    @Override
    public boolean pointerReleased(int pointerId, int x, int y) {
        // The pause button is tested before the base screen sees the release, so a release on it
        // never reaches the screen's own buttons; the cast requires that this screen belongs to a
        // ViewGunTry.
        if (ViewGunTry.pauseButton != null && ViewGunTry.pauseButton.isHit(x, y)) {
            ((ViewGunTry) gameView).showPauseMenu();
            return true;
        }
        return super.pointerReleased(pointerId, x, y);
    }
}
