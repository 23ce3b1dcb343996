/*
 * Multiplexes the single Unity Ads callback to per-placement ad objects through a shared static
 * map. Ads register with addListener, and getListener supplies the one dispatcher to hand to Unity
 * Ads. Placement callbacks go only to the matching entry; events for a placement with no entry are
 * dropped. Entries are never removed here, so an ad stays registered until another ad registers
 * under the same placement.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Unity Ads takes one listener; this adapter is that listener and passes each callback on to the
 * ad registered under the callback's placement id (the last one registered wins).
 */
public class UnityAdsAdapter {
    /**
     * Concurrent so that registrations and callbacks coming from different threads can share it.
     */
    public static final ConcurrentHashMap<String, IUnityAdsListener> listeners = new ConcurrentHashMap<String, IUnityAdsListener>();

    public static final IUnityAdsListener listener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            IUnityAdsListener l = listeners.get(placementId);
            if (l != null) {
                l.onUnityAdsReady(placementId);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            IUnityAdsListener l = listeners.get(placementId);
            if (l != null) {
                l.onUnityAdsStart(placementId);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            IUnityAdsListener l = listeners.get(placementId);
            if (l != null) {
                l.onUnityAdsFinish(placementId, result);
            }
        }

        /** An error names no placement, so every registered ad hears it. */
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            // Iteration over the values is weakly consistent, so a listener added during the loop
            // may or may not hear this error.
            for (IUnityAdsListener l : listeners.values()) {
                l.onUnityAdsError(error, message);
            }
        }
    };

    public static void addListener(String placementId, IUnityAdsListener adListener) {
        listeners.put(placementId, adListener);
    }

    public static IUnityAdsListener getListener() {
        return listener;
    }
}
