package com.taltavik.newgameproject.menu;

/**
 * Callbacks for the result of an ad request.
 */
public interface AdEventListener {
    void onAdFailed();

    default void onAdDismissed() {}

    void onAdReady();
}
