/*
 * Holds the loaded map's cinematics in one static instance and drives them through static calls.
 * The calls must come in order: reset before loading, register from each Cinematic constructor,
 * linkNodes once all entities exist, then update once per frame. skip and the paint methods read
 * the same list.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * The cinematics of the loaded map. reset empties it before a map loads, every Cinematic built
 * registers itself, linkNodes attaches them to their entities once all exist, and update advances
 * the running ones a frame.
 */
public class CinematicManager {
    /**
     * reset replaces this instance rather than clearing it, so a holder of the old list keeps the
     * old cinematics.
     */
    public static CinematicManager instance = new CinematicManager();

    public ArrayList<Cinematic> cinematics = new ArrayList<>();

    public static void reset() {
        instance = new CinematicManager();
        // Together with the new instance, the id counter restarts so ids begin at 1 for the new
        // map.
        Cinematic.idCounter = 0;
    }

    public static void register(Cinematic cinematic) {
        instance.cinematics.add(cinematic);
    }

    public static void linkNodes() {
        for (int i = 0; i < instance.cinematics.size(); i++) {
            // linkEntities can start auto-start cinematics, so these begin playing during linking,
            // before the first update.
            instance.cinematics.get(i).linkEntities();
        }
    }

    public static void update() {
        for (int i = 0; i < instance.cinematics.size(); i++) {
            // Every cinematic is visited each frame; advance itself returns early for inactive or
            // paused ones.
            instance.cinematics.get(i).advance();
        }
    }

    public Object[] getAll() {
        // Returns a snapshot of the current list as a plain array.
        Object[] all = new Object[cinematics.size()];
        for (int i = 0; i < all.length; i++) {
            all[i] = cinematics.get(i);
        }
        return all;
    }

    /**
     * A key or a touch ends every running skippable cinematic.
     */
    public static void onKeyPressed(int keyCode) {
        // The key code is ignored: any key skips.
        skip();
    }

    public static void onTouch(int id, int x, int y) {
        // The touch id and coordinates are ignored: any touch skips.
        skip();
    }

    public static void skip() {
        for (int i = 0; i < instance.cinematics.size(); i++) {
            Cinematic c = instance.cinematics.get(i);
            // Inactive or non-skippable cinematics are left alone; finish sends the end notice to
            // each entity.
            if (c.active && c.skippable) {
                c.finish();
            }
        }
    }

    /**
     * Debug: the running cinematics with their frames.
     */
    public static void paint(PolygonSpriteBatch g, Point origin) {
        if (!Debug.debugMode) {
            return;
        }
        // Lines start at y 520 and step 22 pixels for each running cinematic.
        int y = 520;
        for (int i = 0; i < instance.cinematics.size(); i++) {
            Cinematic c = instance.cinematics.get(i);
            if (c.active) {
                Bitmap.drawTextInt(g, c.name + ": " + (int) c.currentFrame + "/" + c.length, 0, y, 255, 255, 0, 255);
                y += 22;
            }
        }
    }

    /**
     * Debug: a mark at each cinematic node of the map.
     */
    public static void paintNodes(PolygonSpriteBatch g, Point origin) {
        if (!Debug.debugMode) {
            return;
        }
        for (int i = 0; i < instance.cinematics.size(); i++) {
            Cinematic c = instance.cinematics.get(i);
            // A 10-by-10 square centred on the node, placed on screen by subtracting origin.
            Bitmap.drawRect(g, (int) (c.position.x - origin.x) - 5, (int) (c.position.y - origin.y) - 5, 10, 10, 255, 0, 255, 200);
        }
    }
}
