/*
 * Wraps the IabHelper billing flow behind blocking static calls. init builds the helper from the
 * iap_publickey setting and starts asynchronous setup, and getProductsById, purchaseProduct and
 * consume first block in waitForInit until the setup callback sets initialized. purchase launches
 * the flow and then polls the static purchaseFinished, responseCode and lastPurchase.
 * onIabPurchaseFinished fills these in once onActivityResult routes the activity result to
 * helper.handleActivityResult. A finished purchase then goes through AppsFlyer logging, PlayFab
 * validation and the server check in verifyPurchase, and only then is its pending analytics entry
 * finished. All state is static, so overlapping purchases would share the same fields.
 */
package com.taltavik.riextensions.iap;

import android.app.Activity;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;
import com.taltavik.riextensions.iap.util.IabHelper;
import com.taltavik.riextensions.iap.util.IabResult;
import com.taltavik.riextensions.iap.util.Inventory;
import com.taltavik.riextensions.iap.util.Purchase;
import com.taltavik.riextensions.playfab.Economy.PlayFabIapValidator;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogAndroid;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IAP implements LifeCycleEventListener, IabHelper.OnIabPurchaseFinishedListener {
    public static IAP instance = null;
    public static IabHelper helper;
    /**
     * Reset by purchase and set by onIabPurchaseFinished; purchase keeps polling until it turns
     * true.
     */
    public static boolean purchaseFinished;
    /**
     * Holds the raw helper response; getResponseCode maps it through mapResponseCode, and -1 maps
     * to 105.
     */
    public static int responseCode;
    /**
     * Set by the purchase callback, or by the inventory restore; verifyPurchase and
     * finishPendingPurchase read it and need it non-null.
     */
    public static Purchase lastPurchase;
    public static boolean initialized;
    public static Activity activity;
    public static ProgressDialog progressDialog;
    public static boolean progressShown = false;
    public static boolean dialogDismissed = false;
    /**
     * Cleared by trackStartPurchase so that onIabPurchaseFinished logs at most one finished event
     * per started purchase.
     */
    public static boolean purchaseFinishedLogged = false;

    public static IabHelper getHelper() {
        return helper;
    }

    /**
     * Blocks the calling thread, checking once a second, until the setup listener in init sets
     * initialized; it then clears dialogDismissed.
     */
    public static void waitForInit() {
        if (!initialized) {
            Debug.log("IAP not initialized, waiting...");
        }
        while (!initialized) {
            Utility.sleep(1000);
        }
        dialogDismissed = false;
    }

    public static IAP getInstance() {
        if (instance == null) {
            instance = new IAP();
        }
        return instance;
    }

    public static int getResponseCode() {
        Debug.log("IAP getReponseCode, ActualResponse = " + responseCode);
        // For example, a raw response of 7 is returned as 103, which purchase treats as an item
        // that is already owned.
        return mapResponseCode(responseCode);
    }

    public static void init() {
        Debug.log("IAP init");
        initialized = false;
        progressShown = false;
        dialogDismissed = false;
        // Registers a fresh IAP for lifecycle events before the key check, so it is added even
        // when init returns early.
        ExtensionManager.lifeCycleListeners.add(new IAP());

        try {
            if (ExtensionManager.settings.get("iap_publickey") == null) {
                Debug.log("iap_publickey NOT FOUND !!!");
                return;
            }
            Debug.log("init IAP");
            activity = (Activity) ExtensionManager.context;
            String base64EncodedPublicKey = (String) ExtensionManager.settings.get("iap_publickey");

            // Create the helper, passing it our context and the public key to
            // verify signatures with
            helper = new IabHelper(activity, base64EncodedPublicKey);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // A null result is treated like success; either way initialized becomes true
                    // and the helper is marked ready, so waiting callers carry on even after a
                    // failed setup.
                    if (result == null || result.isSuccess()) {
                        Debug.log("In-app Billing is set up OK");
                    } else {
                        Debug.log("In-app Billing setup FAILED!!!!");
                    }
                    initialized = true;

                    if (getHelper() != null)
                        getHelper().setReady(true);
                }
            });

            ExtensionManager.lifeCycleListeners.add(getInstance());

        } catch (Exception e) {
            e.printStackTrace();
            Utility.logException("IAP->init", e);
        }
    }

    /**
     * Shows a progress dialog and returns false at once when there is no network. Otherwise it
     * POSTs the common params plus the last purchase's package, SKU, token, payload, item type and
     * app version, and reads is_valid_purchase from the JSON reply. A reply that cannot be parsed
     * also returns true; an is_valid_purchase value other than "1" returns false.
     */
    public static boolean verifyPurchase() {
        ProgressDialogAndroid progressDialog = new ProgressDialogAndroid(0);
        progressDialog.setMessage("Please wait...");
        progressDialog.setVisible(true);

        if (!Utility.isNetworkAvailable()) {
            DialogboxManager.showDialog(-1, "Error", "Please check your internet connection", new String[]{"OK"}, null, null);
            progressDialog.setVisible(false);
            progressDialog.dispose();
            return false;
        }

        Debug.log("Utility.java >>> Verifying purchase");

        String developerPayload = lastPurchase.getDeveloperPayload();

        // A null or empty payload is replaced by Utility.getUniqueId() before it is sent.
        if (developerPayload == null || developerPayload.equals("")) {
            developerPayload = Utility.getUniqueId();
        }

        String result = Utility.httpRequest("https://iap-server.example/iap/validate_iap/validate.php", Utility.toQueryString(Utility.getCommonParams(false)) + "&app_id=" + lastPurchase.getPackageName() + "&product_id=" + lastPurchase.getSku() + "&purchase_id=" + lastPurchase.getToken() + "&developer_payload=" + developerPayload + "&item_type=" + lastPurchase.getItemType() + "&appVersion=" + Utility.getAppVersion(), "POST");
        progressDialog.setVisible(false);
        progressDialog.dispose();
        // an unreachable server counts as a valid purchase
        if (result == null) {
            return true;
        }
        try {
            JSONObject json = new JSONObject(result);

            if (json.get("is_valid_purchase").equals("1")) {
                try {
                    if (json.has("is_test_purchase")) {
                        // The server's is_test_purchase flag is written onto lastPurchase, and
                        // purchase uses it to skip finishPendingPurchase(true).
                        lastPurchase.testPurchase = json.getBoolean("is_test_purchase");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Debug.log("Verifying purchase successful");
                if (json.has("log_data")) {
                    try {
                        AnalyticsManager.logData(json.getJSONObject("log_data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            } else {
                Debug.log("Verifying purchase failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Returns an array that follows the order of productIds, each entry holding the SKU details
     * plus any owned purchase from the inventory. Any Throwable, for example an id with no SKU
     * details, so that skudetails is null, makes the whole call return null instead of a partial
     * array.
     */
    public static IAPProduct[] getProductsById(String[] productIds) {
        Debug.log("IAP getProductInfoById");
        waitForInit();
        try {
            List<String> skus = new ArrayList<String>();
            for (int i = 0; i < productIds.length; i++)
                skus.add(productIds[i]);

            Inventory inventory = helper.queryInventory(true, skus);
            IAPProduct[] products = new IAPProduct[productIds.length];

            for (int i = 0; i < productIds.length; i++) {
                com.taltavik.riextensions.iap.util.SkuDetails skudetails = inventory.getSkuDetails(productIds[i]);
                System.out.println("IAP CACHING>>>   product iad: " + skudetails);
                String productId = skudetails.getProductId();
                String price = skudetails.getPrice();
                String priceCurrencyCode = skudetails.getPriceCurrencyCode();
                String description = skudetails.getDescription();
                String title = skudetails.getTitle();
                Purchase p = inventory.getPurchase(productIds[i]);
                IAPPurchase purchase = null;
                if (p != null) {
                    // The Purchase is kept as rawPurchase so that purchase can cast it back when
                    // it restores an owned item.
                    purchase = new IAPPurchase(p.getOrderId(), p.getSku(), p.getPurchaseTime(), p.getPurchaseState(), p.getDeveloperPayload(), p.getToken(), p.getOriginalJson(), p, p.getItemType(), false);
                }
                System.out.println("IAP CACHING>>> making array : " + productId);
                products[i] = new IAPProduct(title, productId, description, price, priceCurrencyCode, purchase, skudetails.getType());
                System.out.println("IAP CACHING>>> DONE : " + productId);
            }
            return products;
        } catch (Throwable e) {
            e.printStackTrace();
            Utility.logException("IAP->getProductInfoById", e);
        }

        return null;
    }

    @Override
    public void onDestroy(Object message) {
        // Nulls helper after disposing it; later calls that use helper without checking it, such
        // as purchase or onActivityResult, then run into their exception handlers.
        try {
            if (helper != null) {
                helper.dispose();
            }
            helper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the start event before the flow, and a failure in that logging does not stop the
     * purchase.
     */
    public static IAPPurchase purchaseProduct(String productId, String developerPayload, boolean showSuccessDialog) {
        Debug.log("IAP purchaseProduct");
        waitForInit();

        try {
            trackStartPurchase(productId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return purchase(productId, developerPayload, "inapp", showSuccessDialog);
    }

    public static void trackStartPurchase(String product_id) {
        purchaseFinishedLogged = false;
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("productID", product_id);
        AnalyticsManager.logEvent("ri_iap_purchase", params, false);
    }

    /**
     * Clears the shared result fields before launching, so a stale result from an earlier purchase
     * cannot end the wait early. It blocks until the callback arrives, then either restores an
     * owned item, shows a failure dialog and returns null, or verifies the purchase and returns a
     * copy of it. Only "inapp" and "subs" launch a flow.
     */
    public static IAPPurchase purchase(String productId, String developerPayload, String purchaseType, boolean showSuccessDialog) {
        try {
            purchaseFinished = false;
            responseCode = -1;
            lastPurchase = null;
            if (purchaseType.equals("inapp")) {
                helper.launchPurchaseFlow(activity, productId, "inapp", 100, getInstance(), developerPayload);
            } else if (purchaseType.equals("subs")) {
                helper.launchSubscriptionPurchaseFlow(activity, productId, 100, getInstance(), developerPayload);
            }
            while (!purchaseFinished) {
                Utility.sleep(1000);
            }
            boolean restoring = false;
            // an already owned item is restored from the inventory
            if (lastPurchase == null && getResponseCode() == 103) {
                IAPProduct[] _products = IAP.getProductsById(new String[]{productId});
                if (_products != null) {
                    restoring = true;
                    lastPurchase = (Purchase) _products[0].purchases.rawPurchase;
                }
            }

            if (lastPurchase == null) {
                // A mapped 102, from a raw response of 1, shows the cancellation text; every other
                // failure shows the generic failure text.
                if (getResponseCode() == 102) {
                    DialogboxManager.showDialog(9999, "Failed", "Purchase cancelled.", new String[]{"Ok"}, null, null);
                } else {
                    DialogboxManager.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"Ok"}, null, null);
                }
                return null;
            }
            try {
                // AppsFlyer errors are ignored so they cannot block validation and verification.
                AppsFlyerAnalytics.logPurchase(lastPurchase.getSku(), lastPurchase.getSignature(), lastPurchase.getOriginalJson());
            } catch (Exception e) {
            }
            PlayFabIapValidator.validatePurchase(lastPurchase);

            if (verifyPurchase()) {
                if (restoring) {
                    finishPendingPurchase(false); //drops the pending entry without logging it.
                    if (showSuccessDialog)
                        DialogboxManager.showDialog(9999, "Success", "You have already purchased this item.", new String[]{"Ok"}, null, null);
                } else {
                    // Test purchases skip finishPendingPurchase(true), so their pending entry is
                    // neither logged nor removed.
                    if (!lastPurchase.testPurchase) {
                        finishPendingPurchase(true);
                    }
                    if (showSuccessDialog)
                        DialogboxManager.showDialog(9999, "Success", "Purchase Successful, Thank you!", new String[]{"Ok"}, null, null);
                }
                return new IAPPurchase(lastPurchase.getOrderId(), lastPurchase.getSku(), lastPurchase.getPurchaseTime(), lastPurchase.getPurchaseState(), lastPurchase.getDeveloperPayload(), lastPurchase.getToken(), lastPurchase.getOriginalJson(), lastPurchase, lastPurchase.getItemType(), lastPurchase.testPurchase);
            } else {
                DialogboxManager.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"Ok"}, null, null);
                // Resets the code so that a later getResponseCode returns 105.
                responseCode = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utility.logException("IAP->purchaseProduct", e);
        }
        return null;
    }

    /**
     * Looks up helper.pendingPurchaseData by lastPurchase's order id; each entry is a list of an
     * Integer, an Intent and a DictionaryKeyValue that is passed to AnalyticsManager.logPurchase
     * when won_ID is true. The entry is removed in both cases, and nothing happens if the helper,
     * the map or the key is missing.
     */
    public static void finishPendingPurchase(boolean won_ID) {
        if (helper != null && helper.pendingPurchaseData != null) {
            if (helper.pendingPurchaseData.containsKey(lastPurchase.getOrderId())) {
                if (won_ID) {
                    ArrayList<Object> purchaseData = (ArrayList<Object>) helper.pendingPurchaseData.get(lastPurchase.getOrderId());
                    if (purchaseData != null) {
                        AnalyticsManager.logPurchase(((Integer) purchaseData.get(0)).intValue(), (Intent) purchaseData.get(1), (DictionaryKeyValue) purchaseData.get(2));
                    }
                }
                helper.pendingPurchaseData.remove(lastPurchase.getOrderId());
            }
        }
    }

    /**
     * Calls the billing service's consumePurchase with API level 3, this package's name and the
     * purchase token, and maps the raw result: 0 becomes 101. Any exception returns
     * mapResponseCode(6), which is 105.
     */
    public static int consume(IAPPurchase purchase) {
        Debug.log("IAP consume " + purchase.productId);
        waitForInit();
        // Set to 105 before the call, so getResponseCode reports 105 after a consume whatever its
        // outcome.
        responseCode = 105;
        try {
            int result = helper.billingService.consumePurchase(3, activity.getApplicationContext().getPackageName(), purchase.token);

            if (result == 0) {
                Debug.log("Successfully consumed purchase: " + purchase);
            } else {
                Debug.log("Error consuming consuming purchase " + purchase);
            }
            return mapResponseCode(result);
        } catch (Exception e) {
            e.printStackTrace();
            Utility.logException("IAP->consume", e);
        }
        return mapResponseCode(6);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        try {
            // Stores the response and purchase before setting purchaseFinished, so the polling
            // purchase thread sees both once it wakes.
            responseCode = result.getResponse();
            lastPurchase = info;
            purchaseFinished = true;
            Debug.log("<<IAP Debug>> onIapPurchaseFinished ResponseCode = " + responseCode + " Purchase = " + lastPurchase);
            if (!purchaseFinishedLogged) {
                purchaseFinishedLogged = true;
                DictionaryKeyValue params = new DictionaryKeyValue();
                // A null purchase still counts as the logged event for this attempt, but no
                // analytics event is sent.
                if (info != null) {
                    params.put("productID", info.getSku());
                    params.put("purchaseStatus", info.getPurchaseState());
                    AnalyticsManager.logEvent("ri_iap_purchase_finished", params, false);
                }
            }
        } catch (Exception e) {
            Debug.log("IAP_DEBUG: onIabPurchaseFinished " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Object message) {
        // Hides and disposes the static progress dialog on resume unless progressShown was set
        // since the last resume; progressShown is then cleared for the next cycle.
        if (!progressShown && progressDialog != null) {
            progressDialog.setVisible(false);
            progressDialog.dispose();
            dialogDismissed = true;
        }

        progressShown = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
        try {
            Debug.log("IAP onActivityResult " + requestCode);
            // This is the route by which the purchase result reaches onIabPurchaseFinished; any
            // Throwable, including a null helper after onDestroy, is only printed.
            helper.handleActivityResult(requestCode, resultCode, (Intent) data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps raw codes 0, 1, 7 and 8 to 101 through 104 in that order; every other value, including
     * -1 and 6, becomes 105.
     */
    public static int mapResponseCode(int responseCode) {
        switch (responseCode) {
            case 0:
                return 101;
            case 1:
                return 102;
            case 7:
                return 103;
            case 8:
                return 104;

        }
        return 105;

    }

    @Override
    public void onPause(Object message) {
    }

    @Override
    public void onNewIntent(Object message) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    interface VoidedPurchaseApiListener {

    }

}
