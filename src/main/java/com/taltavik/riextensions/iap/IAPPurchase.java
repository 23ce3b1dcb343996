/*
 * Holds a copy of one billing purchase's fields, together with the underlying purchase object in
 * rawPurchase. IAP builds one from inventory data in getProductsById and from the verified
 * purchase at the end of purchase.
 */
package com.taltavik.riextensions.iap;

public class IAPPurchase {
    public String orderId;
    public String productId;
    public long time;
    public int state;
    public String payload;
    public String token;
    public String originalData;
    /**
     * IAP stores a Purchase here and casts it back when restoring an already owned item, so other
     * types placed here would break that cast.
     */
    public Object rawPurchase;
    public String itemType;
    /**
     * Defaults to false; IAP passes lastPurchase.testPurchase for verified purchases and always
     * false for inventory purchases.
     */
    public boolean testPurchase = false;

    public IAPPurchase(String orderId, String productId, long time, int state, String payload, String token, String originalData, Object rawPurchase, String itemType, boolean testPurchase) {
        this.orderId = orderId;
        this.productId = productId;
        this.time = time;
        this.state = state;
        this.payload = payload;
        this.token = token;
        this.originalData = originalData;
        this.rawPurchase = rawPurchase;
        this.itemType = itemType;
        this.testPurchase = testPurchase;
    }

    @Override
    public String toString() {
        // rawPurchase and testPurchase are left out of the string.
        return "IAPPurchase [orderId=" + orderId + ", productId=" + productId + ", time=" + time + ", state=" + state + ", payload=" + payload + ", token=" + token + ", originalData=" + originalData + ",itemType=" + itemType + "]";
    }

}
