/*
 * Logs the product id, or null for a null purchase, and returns false, so callers treat every
 * purchase as unvalidated.
 */
package com.taltavik.riextensions.playfab.Economy;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.iap.util.Purchase;

/**
 * Receipt validation through PlayFab. No PlayFab service is reachable here, so no purchase is ever
 * validated.
 */
public class PlayFabIapValidator {
    public static boolean validatePurchase(Purchase purchase) {
        Debug.log("PlayFab validation not available: " + (purchase == null ? null : purchase.getSku()));
        return false;
    }
}
