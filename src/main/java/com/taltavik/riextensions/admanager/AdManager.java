/*
 * Coordinates ad loading and showing across networks through two shared maps keyed by spot name. A
 * spot moves from loadingAds to cachedAds when its worker thread finishes, and showAd removes it
 * from cachedAds, so a spot must be cached again after every show. The static flags adsDisabled,
 * adShowing and currentAd are shared by all callers and by the ad implementations, which call
 * onAdStart, onAdEnd, adClosed and the video callbacks as an ad progresses. adClosed is the one
 * point that hands control back to the game's listener.
 */
package com.taltavik.riextensions.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;
import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.riextensions.admanager.implementations.UnityVideoAd;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The game's ad spots: interstitials "start", "middle" and "end" (Unity interstitial), rewarded
 * videos "video1".."video3" (Unity video) and "nativeAd1" (the server-side ad). cacheAd loads a
 * spot on a worker thread; showAd shows a loaded spot once; the events go to the listener the game
 * sets. With ads disabled (ads removed) only the video spots still load and show, since those are
 * asked for by the player for a reward.
 */
public class AdManager {
    /**
     * Null until the game sets it; every event method checks for null and drops the event when no
     * listener is set.
     */
    public static AdManagerEvents adEventListener;
    public static boolean adsDisabled;
    /**
     * Set by onAdStart; cleared by onAdEnd and adClosed.
     */
    public static boolean adShowing;
    /**
     * The ad last passed to showAd. adClosed clears it, which lets showAd's watcher thread tell
     * whether this ad was already closed.
     */
    public static Ad currentAd;

    /**
     * Concurrent because worker threads write these maps while the game thread reads them. When
     * spots are loaded only through cacheAd, a spot sits in at most one of the two maps at a time.
     */
    public static final ConcurrentHashMap<String, Ad> cachedAds = new ConcurrentHashMap<String, Ad>();
    public static final ConcurrentHashMap<String, Ad> loadingAds = new ConcurrentHashMap<String, Ad>();

    public static void setAdEventListener(AdManagerEvents listener) {
        adEventListener = listener;
    }

    public static void enableAds() {
        adsDisabled = false;
    }

    /** Drops the loaded and loading interstitials; videos stay. */
    public static void disableAds() {
        adsDisabled = true;
        // Iteration over a ConcurrentHashMap key set is weakly consistent, so removing entries
        // inside the loop does not throw.
        for (String spot : loadingAds.keySet()) {
            if (!isVideoSpot(spot)) {
                // remove returns null if the worker finished in the meantime, so cancel is called
                // only on an ad that is still loading.
                Ad ad = loadingAds.remove(spot);
                if (ad != null) {
                    ad.cancel();
                }
            }
        }
        for (String spot : cachedAds.keySet()) {
            if (!isVideoSpot(spot)) {
                cachedAds.remove(spot);
            }
        }
    }

    public static boolean isVideoSpot(String spot) {
        // Any spot whose name starts with "video" counts, e.g. "video2". The match is
        // case-sensitive, so "Video1" is treated as an interstitial.
        return spot.startsWith("video");
    }

    public static Ad createAd(String spot) {
        // The video prefix is checked first, then "nativeAd". Every other name, including an
        // unknown one such as "foo", becomes a Unity interstitial.
        if (isVideoSpot(spot)) {
            return new UnityVideoAd();
        }
        if (spot.startsWith("nativeAd")) {
            return new ServersideAd();
        }
        return new UnityAd();
    }

    /**
     * Starts loading the spot unless it is loaded, loading, or an interstitial while ads are
     * disabled. The network's id for the spot is the spot's name.
     */
    public static void cacheAd(final String spot) {
        // Example: with ads disabled, cacheAd("start") returns at once, while cacheAd("video1")
        // still loads.
        if ((adsDisabled && !isVideoSpot(spot)) || cachedAds.containsKey(spot) || loadingAds.containsKey(spot)) {
            return;
        }
        final Ad ad = createAd(spot);
        // Registered before the thread starts, so a second cacheAd call for the same spot is
        // refused while this load runs, and disableAds can find and cancel it.
        loadingAds.put(spot, ad);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean loaded = false;
                try {
                    // Any exception counts as a failed load and leaves loaded false.
                    loaded = ad.cacheAd(spot, spot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A cancelled load is no longer in loadingAds and is dropped.
                if (loadingAds.remove(spot, ad) && loaded) {
                    cachedAds.put(spot, ad);
                }
                Debug.log("AdManager cache " + spot + " " + (loaded ? "loaded" : "failed"));
            }
        }).start();
    }

    public static boolean isAdCached(String spot) {
        return cachedAds.containsKey(spot);
    }

    public static boolean isAdAvailable(String spot) {
        return isAdCached(spot);
    }

    public static boolean isAdReady(String spot) {
        return isAdCached(spot);
    }

    public static boolean isAdLoading(String spot) {
        return loadingAds.containsKey(spot);
    }

    /**
     * Shows the loaded ad of the spot once (it must be cached again for the next show). If it does
     * not reach the screen, the game gets its screen back as after a closed ad.
     */
    public static boolean showAd(String spot) {
        if (adsDisabled && !isVideoSpot(spot)) {
            return false;
        }
        // Removing the ad rather than reading it makes each show single-use and stops two callers
        // from showing the same ad.
        final Ad ad = cachedAds.remove(spot);
        if (ad == null) {
            return false;
        }
        currentAd = ad;
        ad.show(spot);
        // isShown may wait, so the check runs on its own thread and showAd returns without
        // blocking.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The currentAd check skips this fallback when adClosed has already run for this
                // ad or another ad has started showing since.
                if (!ad.isShown() && currentAd == ad) {
                    adClosed();
                }
            }
        }).start();
        return true;
    }

    public static void onAdStart(Context context) {
        adShowing = true;
    }

    public static void onAdEnd(Context context) {
        adShowing = false;
    }

    /**
     * The ad is gone. The game is told on the main thread after the ad's own callbacks have run,
     * so a reward reported with the close reaches the game first.
     */
    public static void adClosed() {
        currentAd = null;
        adShowing = false;
        // Copied to a local so the posted task uses the listener that was set at close time, even
        // if the field changes before the task runs.
        final AdManagerEvents listener = adEventListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReturnFromAdEvent();
            }
        });
    }

    /**
     * The ad argument is not used; every completion goes to the single listener.
     */
    public static void onVideoCompleted(VideoAd ad) {
        if (adEventListener != null) {
            adEventListener.onRewardedVideoCompleted();
        }
    }

    public static void onVideoSkipped(VideoAd ad) {
        if (adEventListener != null) {
            adEventListener.onUserSkippedVideo();
        }
    }
}
