/*
 * Parses the store's purchase JSON once, in the constructor, into fields that the billing and
 * analytics code read back through getters. The raw JSON and the signature are kept alongside.
 */
package com.taltavik.riextensions.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bought item as the store describes it: its JSON (orderId, packageName, productId,
 * purchaseTime, purchaseState, developerPayload, purchaseToken) and signature.
 */
public class Purchase {
    public String itemType;
    public String orderId;
    public String packageName;
    public String sku;
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String token;
    public String originalJson;
    public String signature;
    public boolean testPurchase = false;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Invalid JSON throws JSONException here, so no half-filled Purchase is ever created.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives "" for a missing key, and optLong and optInt give 0, so sparse JSON
        // still parses; e.g. {"productId":"coins"} yields an empty orderId and a purchaseTime of
        // 0.
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        // The sku field comes from the JSON key productId, which Inventory uses as its map key.
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // A "token" key wins; otherwise "purchaseToken" is used, and "" if neither key exists.
        // BillingService matches purchases on this value.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // Example: PurchaseInfo(type:inapp) followed by the raw JSON.
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
