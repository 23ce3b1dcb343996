/*
 * Adapts the Unity Ads SDK interstitial to the ad manager's Ad contract. cacheAd checks the
 * configuration, registers this instance with UnityAdsAdapter under the spec name, initializes the
 * SDK once, then blocks while polling for the placement to become ready. SDK callbacks (ready,
 * error, start, finish) update loading and failed and drive the manager notifications. After a
 * successful cache, the instance is in ExtensionManager.lifeCycleListeners until the ad is
 * dismissed. adShown is static, so all instances share it.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.admanager.implementations.utils.UnityAdsAdapter;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * <b>Unity interstitial class</b>
 * Wraps Unity ad sdk to be utilised by ad manager
 */
public class UnityAd extends Ad implements LifeCycleEventListener, IUnityAdsListener {
    public static boolean adShown;
    public static boolean initialized;
    public boolean loading = false;
    public boolean failed = false;
    public String spotId = null;
    public boolean cancelled = false;

    public static void init() {
        log("unity ad init");
        adShown = false;
        initialized = false;
    }

    public UnityAd() {
    }

    @Override
    public boolean cacheAd(String specs, String interstitialName) {
        if (!Utility.canCacheAds())
            return false;

        // loading is set before the configuration checks and is not cleared when they fail.
        loading = true;

        // Only the presence of "unity_key" and "unity_<specs>" is checked, for example specs
        // "interstitial" needs "unity_interstitial"; the placement actually polled and shown is
        // interstitialName.
        if (ExtensionManager.configuration.get("unity_key") == null) {
            log("unity_key not found");
            return false;
        }

        if (ExtensionManager.configuration.get("unity_" + specs) == null) {
            log("unity spot id not found");
            return false;
        }

        log("Unity about to cache " + specs);

        UnityAdsAdapter.addListener(specs, this);

        try {
            if (!UnityAds.isInitialized()) {
                // The SDK is initialized only while it reports not initialized; a thrown exception
                // marks this ad failed but polling still runs.
                UnityAds.initialize((Activity) ExtensionManager.activity, (String) ExtensionManager.configuration.get("unity_key"), UnityAdsAdapter.getListener(), false);
                initialized = true;
            }
        } catch (Exception e) {
            onAdFailed();
        }



        //Wait for ad to load
        int timeout = 10;//10secs


        // Polls once per second for at most 10 seconds, blocking the calling thread; it leaves
        // early as soon as the placement is ready.
        while (timeout > 0) {
            Utility.sleep(1000);
            timeout--;

            if (UnityAds.isReady(interstitialName)) {
                break;
            }
        }

        // A failure flagged during the wait, by an SDK error or by cancel, wins even if the
        // placement became ready.
        if (failed || !UnityAds.isReady(interstitialName)) {
            log("Unity ads not ready for spot" + specs);
            return false;
        }

        // The instance joins the lifecycle listeners only on success; onAdDismissed removes it.
        ExtensionManager.lifeCycleListeners.add(this);
        this.spotId = interstitialName;

        return true;
    }

    @Override
    public boolean isShown() {
        // Waits adShowDelay before reading adShown, so that onUnityAdsStart can set it after show.
        Utility.sleep(ExtensionManager.adShowDelay);
        return adShown;
    }

    public void notifyListener()
    {
        AdManagerEvents listener = AdManager.adEventListener;
        if(listener!=null)
        {
            listener.onAdShown();
        }
    }

    public final void onAdClosed() {
        log("unity ad closed");
        onAdDismissed();
    }

    public final void onAdFailed() {
        log("unity ad failed to load");
        loading = false;
        failed = true;
    }

    public final void onAdLoaded() {
        log("unity ad loaded");
        loading = false;
        failed = false;
    }
    public final void onAdShown(){
        log("unity ad shown");
        adShown = true;
        notifyListener();

    }
    /**
     * Always leaves the lifecycle listeners, but a cancelled ad does not report adClosed to the
     * manager.
     */
    public void onAdDismissed() {
        ExtensionManager.lifeCycleListeners.remove(this);
        
        //Notify the ad manager unless the ad was cancelled
        if (!cancelled && AdManager.adEventListener != null) {
            AdManager.adClosed();
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        log("onUnityAdsError(" + error + "," + message + ")");
        onAdFailed();
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("unity ad error", error);
        params.put("unity ad error string", message);
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        // Every finish state is handled the same: the manager gets onAdEnd, then the close path
        // runs.
        AdManager.onAdEnd((Context) ExtensionManager.activity);
        onAdClosed();
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        log("onUnityAdsReady(" + placementId + ")");
        onAdLoaded();
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        // adShown and the listener are updated before the manager's onAdStart.
        onAdShown();
        AdManager.onAdStart((Context) ExtensionManager.activity);
    }

    public static void log(String s) {
        Debug.log("UnityAdInterstitial>>> " + s);
    }


    @Override
    public void show(String specs) {
        // Clears the shared adShown so isShown reflects only this show call.
        adShown = false;
        UnityAds.show((Activity) ExtensionManager.activity, spotId);
    }

    @Override
    public synchronized void cancel() {
        // Setting failed makes a cacheAd still polling return false, and cancelled suppresses the
        // later adClosed.
        cancelled = true;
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
