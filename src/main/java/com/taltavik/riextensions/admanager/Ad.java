/*
 * Contract each ad network wrapper fulfils, so that AdManager can load, show, check and cancel ads
 * without knowing the network. AdManager calls cacheAd and isShown off the main thread, so both
 * may block.
 */
package com.taltavik.riextensions.admanager;

/**
 * One ad of one network for one spot. AdManager caches it on a worker thread, shows it when the
 * game asks and cancels it when ads are turned off.
 */
public abstract class Ad {
    /**
     * Loads the ad for the spot; may block. The second argument is the network's id for the spot.
     * Returns true when the ad is ready to show.
     */
    public abstract boolean cacheAd(String spot, String adId);

    public abstract void show(String spot);

    /** Whether the last show reached the screen; may wait a little first. */
    public abstract boolean isShown();

    public abstract void cancel();
}
