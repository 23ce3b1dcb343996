package com.taltavik.riextensions.admanager;

/**
 * A rewarded video ad; it reports through AdManager.onVideoCompleted / onVideoSkipped whether the
 * reward is earned.
 */
public abstract class VideoAd extends Ad {
}
