/*
 * In-memory maps keyed by product id; a later entry with the same id replaces the earlier one.
 */
package com.taltavik.riextensions.iap.util;

import java.util.HashMap;

/**
 * The products and the owned purchases the store knows of, by product id.
 */
public class Inventory {
    public HashMap<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    /**
     * IabHelper reads this map to decide whether a product is owned, and BillingService removes
     * entries from it when consuming.
     */
    public HashMap<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    /**
     * Null when the product is not owned; IabHelper uses that to pick the response code.
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public void addSkuDetails(SkuDetails details) {
        // Keyed by getProductId, so details for an id that is already present replace the old
        // ones.
        skuMap.put(details.getProductId(), details);
    }

    public void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }

    public void erasePurchase(String sku) {
        purchaseMap.remove(sku);
    }
}
