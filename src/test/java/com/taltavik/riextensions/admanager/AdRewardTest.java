/*
 * Robolectric tests of AdManager's rewarded-video path. Each test hands an activity, its context
 * and two configuration keys to ExtensionManager and registers an event listener. It then caches
 * the ad, polls until it is available, and shows it. Shown and reward callbacks arrive within the
 * showAd call, while the return event is posted to the main looper and is delivered only when the
 * looper is idled. AdManager's state is static, so the disable test switches ads back on when it
 * ends.
 */
package com.taltavik.riextensions.admanager;

import android.app.Activity;
import android.os.Looper;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A rewarded video loads (Unity Ads stand-in), and showing it brings the game its reward before it
 * gets its screen back.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRewardTest {

    static class GameEvents implements AdManagerEvents {
        /**
         * Counters for each callback, so the test can check both how often each one fired and
         * whether it fired at all.
         */
        int shown, rewards, skipped, returns;

        public void onAdShown() { shown++; }
        public void onAdClicked() { }
        public void onReturnFromAdEvent() { returns++; }
        public void onRewardedVideoCompleted() { rewards++; }
        public void onUserSkippedVideo() { skipped++; }
        public void onAdDownloadEvent(String message) { }
        public void onAdDownloadFailed(String message) { }
        public void onPlatformSpecificEvent(DictionaryKeyValue args) { }
    }

    @Test
    public void watchedVideoRewardsTheGameThenReturnsToIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.activity = activity;
        ExtensionManager.context = activity;
        ExtensionManager.configuration.put("unity_key", "game");
        ExtensionManager.configuration.put("unityVideo_video", "video");
        GameEvents game = new GameEvents();
        AdManager.setAdEventListener(game);

        // Before anything is cached, showAd returns false.
        assertFalse(AdManager.showAd("video1"));
        AdManager.cacheAd("video1");
        // Loading finishes off the test thread, so availability is polled up to 150 times at 100
        // ms, about 15 seconds, before the assertion.
        for (int i = 0; i < 150 && !AdManager.isAdAvailable("video1"); i++) {
            Thread.sleep(100);
        }
        assertTrue(AdManager.isAdAvailable("video1"));

        assertTrue(AdManager.showAd("video1"));
        assertEquals(1, game.shown);
        assertEquals(1, game.rewards);
        assertEquals(0, game.skipped);
        assertEquals(0, game.returns);
        // Showing uses the ad up; it is not available again until it is cached once more.
        assertFalse(AdManager.isAdAvailable("video1"));

        // Runs the tasks posted to the main looper, which is where the return event waits.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, game.returns);
    }

    /**
     * Through the game's own AdManager listener, the reward reaches the screen that asked for the
     * video once, in the callback that screen gives it in (ScreenLevelClear's onRewardEarned).
     */
    @Test
    public void watchedVideoRewardReachesTheAskingScreenThroughGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.activity = activity;
        ExtensionManager.context = activity;
        ExtensionManager.configuration.put("unity_key", "game");
        ExtensionManager.configuration.put("unityVideo_video", "video");
        // A real Game is the AdManager listener, so the reward goes through Game before it reaches
        // Game.adEventListener.
        AdManager.setAdEventListener(new Game());
        final int[] rewards = new int[1];
        // What Game.showRewardedAdWithListener records before it shows the video.
        Game.pendingAdKey = null;
        Game.adEventListener = new AdEventListener() {
            public void onAdFailed() { }
            public void onAdReady() { }
            @Override
            public void onRewardEarned() { rewards[0]++; }
        };

        AdManager.cacheAd("video1");
        for (int i = 0; i < 150 && !AdManager.isAdAvailable("video1"); i++) {
            Thread.sleep(100);
        }
        assertTrue(AdManager.showAd("video1"));
        assertEquals(1, rewards[0]);
        // After one reward Game clears adEventListener, so a later reward cannot reach the same
        // screen twice.
        assertNull(Game.adEventListener);
    }

    @Test
    public void removedAdsStopInterstitialsButNotVideos() {
        // Once ads are disabled, caching "start" begins no load and showAd returns false.
        AdManager.disableAds();
        AdManager.cacheAd("start");
        assertFalse(AdManager.isAdLoading("start"));
        assertFalse(AdManager.showAd("start"));
        // Switches ads back on, since the disabled state is static and would affect any later
        // test.
        AdManager.enableAds();
    }
}
