/*
 * Adapts the Unity Ads SDK rewarded-style video to the ad manager's VideoAd contract, following
 * the same cache, poll and callback flow as the interstitial wrapper. cacheAd checks "unity_key"
 * and the fixed "unityVideo_video" entry, registers with UnityAdsAdapter under key, initializes
 * the SDK once, and polls up to 10 seconds for the placement key. Here the start and close
 * handlers report onAdStart and onAdEnd themselves. The finish state is mapped to completed or
 * skipped notifications. cancel sets finished, which suppresses the manager's adClosed on
 * dismissal.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.UnityAdsAdapter;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * <b>Unity Video class</b>
 * Wraps Unity ad sdk to be utilised by ad manager
 */
public class UnityVideoAd extends VideoAd implements LifeCycleEventListener, IUnityAdsListener {
    public static boolean adShown;
    public static boolean initialized;
    public boolean loading = false;
    public boolean failed = false;
    public boolean finished = false;
    public String spotId = null;

    public static void init() {
        log("unity video ad init");
        adShown = false;
        initialized = false;
    }

    public UnityVideoAd() {
    }

    @Override
    public boolean cacheAd(String spot, String key) {
        if (!Utility.canCacheAds())
            return false;

        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("unity video ad spot", spot);
        // loading is set before the configuration checks and stays true if they fail.
        loading = true;

        if (ExtensionManager.configuration.get("unity_key") == null) {
            log("unity_key not found");
            return false;
        }

        // The video placement entry is looked up under the fixed key "unityVideo_video" whatever
        // spot is passed; key is the placement polled and shown.
        if (ExtensionManager.configuration.get("unityVideo_video") == null) {
            log("unity video spot id not found");
            return false;
        }

        log("Unity video about to cache for " + key);

        UnityAdsAdapter.addListener(key, this);

        try {
            if (!UnityAds.isInitialized()) {
                // Initializes the SDK only if it is not yet initialized; an exception marks this
                // ad failed, and the poll below still runs.
                UnityAds.initialize((Activity) ExtensionManager.activity, (String) ExtensionManager.configuration.get("unity_key"), UnityAdsAdapter.getListener(), false);
                initialized = true;
            }
        } catch (Exception e) {
            onAdFailed();
        }


        //Wait for ad to load
        int timeout = 10;//10secs
        // Blocks the calling thread for up to ten one-second sleeps, leaving early once the
        // placement is ready.
        while (timeout > 0) {
            Utility.sleep(1000);
            timeout--;

            if (UnityAds.isReady(key)) {
                break;
            }
        }


        // A failure reported during the wait, by an SDK error or cancel, makes caching fail even
        // if the placement is ready.
        if (failed || !UnityAds.isReady(key)) {
            return false;
        }

        // Registered as a lifecycle listener only on success; removed again in onAdDismissed.
        ExtensionManager.lifeCycleListeners.add(this);
        this.spotId = key;

        return true;
    }

    @Override
    public boolean isShown() {
        // Sleeps adShowDelay first so onUnityAdsStart has time to set the shared adShown flag.
        Utility.sleep(ExtensionManager.adShowDelay);
        return adShown;
    }

    public void notifyListener() {
        AdManagerEvents listener = AdManager.adEventListener;
        if (listener != null) {
            listener.onAdShown();
        }
    }

    public void onAdClosed() {
        log("unity video ad closed");
        // onAdEnd reaches the manager before the dismissal and any completed or skipped notice.
        AdManager.onAdEnd((Context) ExtensionManager.activity);
        onAdDismissed();
    }

    public void onAdFailed() {
        log("unity video ad failed to load");
        loading = false;
        failed = true;
    }

    public void onAdLoaded() {
        log("unity video ad loaded");
        loading = false;
        failed = false;
    }

    public void onAdShown() {
        log("unity video ad shown");
        adShown = true;
        AdManager.onAdStart((Context) ExtensionManager.activity);
        notifyListener();
    }

    public void onAdDismissed() {
        ExtensionManager.lifeCycleListeners.remove(this);
        //Notify the ad manager unless the ad was cancelled
        if (!finished && AdManager.adEventListener != null) {
            AdManager.adClosed();
        }
    }

    public void onAdCompleted() {
        AdManager.onVideoCompleted(this);
    }

    public void onAdSkipped() {
        AdManager.onVideoSkipped(this);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        log("onUnityAdsError(" + error + "," + message + ")");
        onAdFailed();
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        log("onUnityAdsFinish(" + placementId + "," + result + ")");
        // Close is reported first; then COMPLETED maps to onVideoCompleted and SKIPPED to
        // onVideoSkipped, while any other finish state reports neither.
        onAdClosed();

        if (result == UnityAds.FinishState.COMPLETED) {
            onAdCompleted();
        } else if (result == UnityAds.FinishState.SKIPPED) {
            onAdSkipped();
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        log("onUnityAdsReady(" + placementId + ")");
        onAdLoaded();
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        log("onUnityAdsStart(" + placementId + ")");
        onAdShown();
    }

    public static void log(String s) {
        Debug.log("UnityAdVideo>>> " + s);
    }


    @Override
    public void show(String spot) {
        // Resets the shared adShown so isShown reflects only this show; spotId is the key stored
        // by a successful cacheAd.
        adShown = false;
        UnityAds.show((Activity) ExtensionManager.activity, spotId);
    }

    @Override
    public void cancel() {
        // Marks the ad failed so a cacheAd still polling returns false, and sets finished so
        // dismissal skips adClosed.
        finished = true;
        loading = false;
        failed = true;
    }

    @Override
    public void onMessage(int messageType, int priority, Object data) {

    }

    @Override
    public void onCreate(Object data) {

    }

    @Override
    public void onReset(Object data) {

    }

    @Override
    public void onRelease(Object data) {

    }

    @Override
    public void onUpdate(Object data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
