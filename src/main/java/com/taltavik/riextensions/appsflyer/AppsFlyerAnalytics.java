package com.taltavik.riextensions.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.InstallReferrerUtility;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAnalytics {
    public static ArrayList<String> includedEvents = new ArrayList<String>();
    public static ArrayList<String> excludedEvents = new ArrayList<String>();
    public static boolean enabled = false;

    public static void reset() {
        enabled = false;
        initLists();
    }

    public static void enable() {
        enabled = true;
    }

    /**
     * Initialize event lists
     */
    public static void initLists() {
        if (includedEvents == null) {
            includedEvents = new ArrayList<String>();
        }
        if (excludedEvents == null) {
            excludedEvents = new ArrayList<String>();
        }
    }


    /**
     * Log AppsFlyer event if service is enabled from remote Control
     * @param eventName : Name of event
     * @param data : Parameter data
     */
    public static void logEventIfEnabled(String eventName, Map<String, String> data) {
        try {
            if (AppsFlyerManager.getInstance().isInitialized() && enabled) {
                logEventUnlessFiltered(eventName, data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Check if the event is filtered out and return the result
     *
     * @param eventName : Name of event
     * @return true if the event is filtered out
     */
    public static boolean isEventFiltered(String eventName) {
        // A non-empty include list acts as a whitelist. The exclude list is always applied, so an
        // event in both lists is filtered.
        boolean include = (includedEvents != null && !includedEvents.isEmpty() && !includedEvents.contains(eventName));
        boolean exclude = (excludedEvents != null && excludedEvents.contains(eventName));

        if (include || exclude) return true;
        else return false;
    }

    /**
     * Log AppsFlyer event unless it is filtered out
     * @param eventName : Name of event
     * @param data : Parameter data
     */
    public static void logEventUnlessFiltered(String eventName, Map<String, String> data) {
        if (isEventFiltered(eventName)) return;

        // The data is copied into a Map<String, Object> so it fits the logEvent signature; a null
        // data map throws here.
        Map<String, Object> tmpData = new HashMap<String, Object>(data);

        AppsFlyerLib.getInstance().logEvent((Context) ExtensionManager.context, eventName, tmpData);
    }

    /**
     * Validates and logs an in-app purchase with AppsFlyer
     * @param productId : Product Id
     * @param signature : transaction signature
     * @param purchaseData : purchase data json
     */
    public static void logPurchase(String productId, String signature, String purchaseData) {
        try {
            String publicKey = ExtensionManager.params.get("iap_publickey").toString();


            String price = null;
            String currency = null;

            IAPProduct[] products = IAP.getProductsById(new String[]{productId});

            if (products != null && products.length > 0 && products[0] != null) {
                price = normalizePrice(products[0].price);
                currency = products[0].currencyCode;
            }
            Map<String, String> data = new HashMap<String, String>();
            data.put("campaign", InstallReferrerUtility.getInstance().referrerSource);
            data.put("session_num", "" + ExtensionManager.sessionNumber);
            data.put("day_num", ExtensionManager.dayNumber);

            // Validation is skipped silently when the product is not found or any purchase field
            // is null; nothing is logged in that case.
            if (price != null && currency != null && signature != null && purchaseData != null) {
                AppsFlyerLib.getInstance().validateAndLogInAppPurchase((Context) ExtensionManager.context, publicKey, signature, purchaseData, price, currency, data);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Removes currency symbols and letters, then thousands separators, e.g. "US$1,299.00" becomes "1299.00".
     * A comma used as the decimal mark becomes a dot: "1,99 €" becomes "1.99".
     */
    public static String normalizePrice(String price) {
        price = price.replaceAll("[^\\d,.]+", "").trim();
        int comma = price.lastIndexOf(',');
        if (comma > price.lastIndexOf('.') && price.length() - comma - 1 != 3) price = price.replace(".", "").replace(',', '.');
        else if (price.contains(",")) price = price.replace(",", "");
        return price;
    }

    /**
     * Method to exclude event from filter
     * @param eventName : Name of Event
     */
    public static void excludeEvent(String eventName) {
        // Duplicates are ignored, so applying the remote filter config more than once does not
        // grow the list.
        initLists();

        if (!excludedEvents.contains(eventName))
            excludedEvents.add(eventName);
    }

    /**
     * Method to include event into filter
     * @param eventName : Name of Event
     */
    public static void includeEvent(String eventName) {
        initLists();

        if (!includedEvents.contains(eventName))
            includedEvents.add(eventName);
    }


}
