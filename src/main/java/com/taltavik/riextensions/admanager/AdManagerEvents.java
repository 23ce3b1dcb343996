/*
 * Callbacks the game implements to follow ad display, clicks, rewards and downloads. AdManager
 * delivers onReturnFromAdEvent on the main thread; the video callbacks run directly on whichever
 * thread reports them.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * What the game hears from AdManager.
 */
public interface AdManagerEvents {
    void onAdShown();

    void onAdClicked();

    /** The ad is gone and the game has the screen again. */
    void onReturnFromAdEvent();

    /** A rewarded video was watched to the end: the reward is earned. */
    void onRewardedVideoCompleted();

    void onUserSkippedVideo();

    void onAdDownloadEvent(String message);

    void onAdDownloadFailed(String message);

    void onPlatformSpecificEvent(DictionaryKeyValue platformSpecificEventsArgs);
}
