/*
 * Funnels game, server and purchase events into one path. logData and logPurchase build a
 * DictionaryKeyValue and call logEvent, which flattens it into a string map, writes it to the
 * debug log and forwards it to AppsFlyerAnalytics.logEventIfEnabled. No state is kept between
 * calls.
 */
package com.taltavik.riextensions.analytics;

import android.content.Intent;

import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's analytics: each event is logged to the debug log and passed to AppsFlyer, which sends
 * it only when enabled and not filtered out.
 */
public class AnalyticsManager {
    /**
     * Values become strings; a null dictionary sends the event without parameters. The last flag
     * asks for sending at once; events are handed over at once anyway.
     */
    public static void logEvent(String eventName, DictionaryKeyValue params, boolean sendNow) {
        Map<String, String> data = new HashMap<String, String>();
        if (params != null) {
            Object[] keys = params.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                // String.valueOf turns a null key or value into the text "null" rather than
                // failing; e.g. {level: 3} becomes {"level": "3"}.
                data.put(String.valueOf(keys[i]), String.valueOf(params.get(keys[i])));
            }
        }
        Debug.log("Analytics event " + eventName + " " + data);
        AppsFlyerAnalytics.logEventIfEnabled(eventName, data);
    }

    /**
     * Logs server-sent data: an object whose "event" names the event and whose "params" holds its
     * parameters. Data without an event name is dropped.
     */
    public static void logData(JSONObject logData) {
        // A missing "event" key yields "", and the whole entry is dropped.
        String eventName = logData.optString("event", "");
        if (eventName.equals("")) {
            return;
        }
        DictionaryKeyValue params = new DictionaryKeyValue();
        // When "params" is missing or is not an object, the event is sent with no parameters.
        JSONObject values = logData.optJSONObject("params");
        if (values != null) {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt keeps the raw JSON value; logEvent later turns it into a string, so a nested
                // object arrives as its JSON text.
                params.put(key, values.opt(key));
            }
        }
        // Server data is never flagged for immediate sending.
        logEvent(eventName, params, false);
    }

    /**
     * A finished purchase, as the store answered it (response code and the result intent), logged
     * as "iap_purchase" with the purchase data and the extra parameters.
     */
    public static void logPurchase(int responseCode, Intent data, DictionaryKeyValue extra) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        if (extra != null) {
            Object[] keys = extra.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                params.put(keys[i], extra.get(keys[i]));
            }
        }
        params.put("responseCode", responseCode);
        // Without this extra, the event carries only the response code and the extras.
        if (data != null && data.getStringExtra("INAPP_PURCHASE_DATA") != null) {
            params.put("purchaseData", data.getStringExtra("INAPP_PURCHASE_DATA"));
        }
        logEvent("iap_purchase", params, true);
    }

    /** The game is closing; events are handed over as they come, so none is left to send. */
    public static void onExit() {
        Debug.log("Analytics exit");
    }
}
