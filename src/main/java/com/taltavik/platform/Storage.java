/*
 * Keeps game settings in two libGDX Preferences stores behind static string get and put calls.
 * Keys listed in localKeys go to the local store and are flushed at once. All other keys go to the
 * primary store, which is flushed on each write unless the game is in free mode; there, writes are
 * collected in pendingWrites until flushPending. initialize must run first, since it creates both
 * stores and the key set.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;

import java.util.HashMap;
import java.util.Map;

public class Storage {
    public static HashMap<String, String> pendingWrites = new HashMap<String, String>();
    public static Preferences primaryStore;
    public static Preferences localStore;
    public static java.util.HashSet<String> localKeys;
    public static boolean pendingSave;

    /**
     * A pending value takes precedence, so reads in free mode see writes that have not been
     * flushed yet.
     */
    public static String getString(String key, String defaultValue) {
        try {
            if (pendingWrites.containsKey(key)) {
                return pendingWrites.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return primaryStore.getString(key, defaultValue);
    }


    public static void putString(String key, String value) {

        if (PlatformService.isEnabled()) {
            boolean noInternetWarning = Game.isNoInternetWarning;
        }
        //saves data to secondary store
        if (localKeys.contains(key)) {
            localStore.putString(key, value);
            localStore.flush();
            return;
        }

        // frameIndex counts primary-store writes since the last flush; flushPending resets it.
        GameManager.frameIndex++;
        primaryStore.putString(key, value);
        if (!Game.isFreeMode) {
            flushPending();
        } else {
            pendingSave = true;
            pendingWrites.put(key, value);
        }
    }

    /**
     * Both stores are named from one fixed game name with spaces turned into underscores, the
     * local one with a _local suffix; the primary store is also handed to CloudSyncManager.
     */
    public static void initialize() {
        localKeys = new java.util.HashSet<String>();

        String name = "Sky_Force_2".replace(" ", "_");
        primaryStore = Gdx.app.getPreferences("com.taltavik." + name);
        localStore = Gdx.app.getPreferences("com.taltavik." + name + "_local");
        CloudSyncManager.setListener(primaryStore);
    }

    public static void flushPending() {
        try {
            System.out.println("TEST " + pendingWrites.size());

            pendingSave = false;
            GameManager.frameIndex = 0;

            primaryStore.flush();
            pendingWrites.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removal is flushed at once in either store and also drops any pending value, even in free
     * mode.
     */
    public static void remove(String key) {
        PlatformService.isEnabled();
        if (localKeys.contains(key)) {
            localStore.remove(key);
            localStore.flush();
        } else {
            primaryStore.remove(key);
            pendingWrites.remove(key);
            primaryStore.flush();
        }
    }

    /**
     * Returns null if reading the store throws.
     */
    public static Map<String, String> getAll() {
        Map<String, ?> get = null;
        try {
            get = primaryStore.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (Map<String, String>) get;
    }

    // Other names callers use for getString and putString.
    public static String get(String key, String defaultValue) { return getString(key, defaultValue); }

    public static String getValue(String key, String defaultValue) { return getString(key, defaultValue); }

    public static void save(String key, String value) { putString(key, value); }

}
