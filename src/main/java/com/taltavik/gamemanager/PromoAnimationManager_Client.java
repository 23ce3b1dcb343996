/*
 * Keeps one promo client in a static instance that init makes on its first call. Because paint and
 * pointerPressed have empty bodies, the instance never draws and never takes a tap.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * The game's side of promo animations (cross-promotion overlays sent by the promo server): it
 * paints the current promo over the GUI and takes taps on it. With no promo server reachable there
 * is no promo, so it paints nothing and takes no tap.
 */
public class PromoAnimationManager_Client {
    public static PromoAnimationManager_Client instance;

    /**
     * Repeated calls keep the first instance, and instance stays null until init runs.
     */
    public static void init() {
        if (instance == null) {
            instance = new PromoAnimationManager_Client();
        }
    }

    public void paint(PolygonSpriteBatch g) {
    }

    /** True when the tap hit the promo and is used up. */
    public boolean pointerPressed(int x, int y) {
        return false;
    }
}
