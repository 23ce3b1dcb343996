package com.taltavik.newgameproject.menu;

/**
 * Callbacks for the result of an ad request.
 */
public interface AdEventListener {
    void onAdFailed();

    default void onAdDismissed() {}

    void onAdReady();

    /**
     * A rewarded video was watched to the end and the reward is earned; Game calls only this.
     * By default it goes on to onAdReady and onRewardedVideoComplete, so a listener gives its
     * reward in whichever one of the three it overrides.
     */
    default void onRewardEarned() {
        onAdReady();
        onRewardedVideoComplete();
    }

    default void onRewardedVideoComplete() {}

    /** Hooks some listeners declare; Game sends nothing to them. */
    default void onAdEvent(int id, int status) {}

    default void onIntEvent(int value) {}

    default void onStatusChanged(int id, int status) {}
}
