/*
 * Stands in for the billing client using an in-memory Inventory. Setup always fails with code 3; a
 * purchase flow is decided only by whether the inventory already holds the product;
 * BillingService.consumePurchase removes purchases by token. Results reach callers through
 * IabResult and the listeners, which are called synchronously on the calling thread before each
 * method returns. ready and disposed are plain flags set by setReady and dispose, and no method
 * here checks them.
 */
package com.taltavik.riextensions.iap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taltavik.debug.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * In-app billing. There is no store here: setup answers that billing is unavailable, a purchase
 * flow answers that nothing was paid, and the inventory holds no purchase unless a test put one
 * there. A product found in the inventory is answered as already owned, as the store does.
 */
public class IabHelper {
    /**
     * Response codes as the store reports them; only OK counts as success in IabResult.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * The store's consume call: it answers OK and forgets the purchase when the token belongs to
     * an owned purchase, else "not owned".
     */
    public class BillingService {
        /**
         * Matches on the token alone; apiVersion and packageName are not used. If two purchases
         * share a token, the first one found in the copy is consumed.
         */
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (Purchase p : new ArrayList<Purchase>(inventory.purchaseMap.values())) {
                if (p.getToken().equals(purchaseToken)) {
                    inventory.erasePurchase(p.getSku());
                    return BILLING_RESPONSE_RESULT_OK;
                }
            }
            return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        }
    }

    public Context context;
    public String signatureBase64;
    public boolean ready;
    public boolean disposed;
    public Inventory inventory = new Inventory();
    /**
     * An inner-class instance, so it works on this helper's inventory.
     */
    public BillingService billingService = new BillingService();
    /** Purchases waiting for their analytics entry, by order id: code, result intent, extras. */
    public HashMap<String, Object> pendingPurchaseData = new HashMap<String, Object>();

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx;
        signatureBase64 = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        Debug.log("IabHelper: no billing service");
        if (listener != null) {
            // Code 3, so result.isFailure() is true.
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void setReady(boolean isReady) {
        ready = isReady;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        // Both arguments are ignored. The live inventory object is returned rather than a copy, so
        // changes the caller makes show up in later purchase checks.
        return inventory;
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result;
        // Example: with "coins" in the inventory the listener gets code 7, otherwise code 3. The
        // Purchase argument passed to the listener is always null.
        if (inventory.getPurchase(sku) != null) {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Not purchased: no billing service.");
        }
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        // Subscriptions take the same path with item type "subs"; the owned check does not look at
        // the item type.
        launchPurchaseFlow(act, sku, "subs", requestCode, listener, extraData);
    }

    /** No purchase flow ever waits for an activity result here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        // Leaves the inventory and pendingPurchaseData as they are.
        disposed = true;
        ready = false;
    }
}
