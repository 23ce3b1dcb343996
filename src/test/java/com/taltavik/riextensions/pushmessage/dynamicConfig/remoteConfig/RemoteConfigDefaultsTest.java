/*
 * Checks that calling FirebaseRemoteConfigImpl.init and then handing a listener to
 * RemoteConfig.setListener has already delivered one onRemoteConfigFetched by the time setListener
 * returns. Every key read after that comes back as an empty string, so numbers the listener parses
 * keep their field defaults. The test also checks that the AppInitializeConfig singleton holds an
 * empty config and a 5000 attribution timeout.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With no remote config service the fetch ends at once and brings no values, so a value the game
 * parses (as Game.onRemoteConfigFetched does) keeps its default.
 */
public class RemoteConfigDefaultsTest {

    /**
     * Counts fetch callbacks and parses two keys into ints, in the same way a game would read
     * them.
     */
    static class GameConfig implements RemoteConfig.RemoteConfigListener {
        int fetched;
        int interstitialLevelCap = 99;
        int rateMeLevel = 8;

        public void onRemoteConfigFetched() {
            fetched++;
            try {
                // Integer.parseInt throws NumberFormatException on an empty string, so the catch
                // leaves 99 in place.
                interstitialLevelCap = Integer.parseInt(FirebaseRemoteConfigImpl.getString("interstitalLevelCap"));
            } catch (NumberFormatException e) {
                // keeps the default
            }
            try {
                rateMeLevel = Integer.parseInt(FirebaseRemoteConfigImpl.getString("rateMeLevel"));
            } catch (NumberFormatException e) {
                // keeps the default
            }
        }

        public void onRemoteConfigLoaded() {
        }
    }

    @Test
    public void fetchEndsWithNoValuesAndDefaultsStay() {
        // init runs before the listener is set, so the assertion on fetched right after
        // setListener needs no frames or waiting.
        FirebaseRemoteConfigImpl.init();
        GameConfig game = new GameConfig();
        RemoteConfig.setListener(game);

        assertEquals(1, game.fetched);
        assertEquals("", FirebaseRemoteConfigImpl.getString("interstitalLevelCap"));
        assertEquals(99, game.interstitialLevelCap);
        assertEquals(8, game.rateMeLevel);
        assertTrue(AppInitializeConfig.getInstance().getConfig().length() == 0);
        assertEquals(5000, AppInitializeConfig.getInstance().getAttributionTimeout());
    }
}
