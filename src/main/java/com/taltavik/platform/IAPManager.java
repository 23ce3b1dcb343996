/*
 * Billing goes through the IAP extension, while ad removal is read from Storage, not from billing.
 */
package com.taltavik.platform;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.iap.IAP;

/**
 * The game's side of in-app purchase: starts billing and answers whether ads were removed, which
 * the game stores under "REMOVE_ADS".
 */
public class IAPManager {
    public static void init() {
        IAP.init();
    }

    /** Buys a product with money through billing; true once it is paid. */
    public static boolean purchase(String productId) {
        // Any non-null result from purchaseProduct counts as paid.
        return IAP.purchaseProduct(productId, "", true) != null;
    }

    public static boolean hasRemovedAds() {
        // Only a stored "true" in any letter case counts; a missing key reads as "false".
        return Boolean.parseBoolean(Storage.getString("REMOVE_ADS", "false"));
    }

    /** Stored purchases may have changed (a cloud sync): removed ads stay removed. */
    public static void refreshPurchases() {
        // Ads are only ever turned off here, never turned back on.
        if (hasRemovedAds()) {
            AdManager.disableAds();
        }
    }
}
