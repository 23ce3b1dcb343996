// Stand-in for the Unity Ads SDK (com.unity3d.ads.UnityAds). No ad network here: every placement is
// ready as soon as the SDK is initialized, and show() reports the ad started and then finished
// COMPLETED to the listener, so the game's interstitial and reward paths run.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR, INTERNAL_ERROR }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    private static boolean initialized;
    private static IUnityAdsListener listener;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The gameId, activity and testMode arguments are ignored, and onUnityAdsReady is never called
     * here, whereas the real SDK initializes asynchronously and reports each ready placement
     * through that callback.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
        initialized = true;
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static void show(Activity activity, String placementId) {
        IUnityAdsListener l = listener;
        if (l == null) {
            return;
        }
        if (!initialized) {
            l.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "not initialized");
            return;
        }
        l.onUnityAdsStart(placementId);
        l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
