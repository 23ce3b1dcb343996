/*
 * Holds the process-wide dynamic configuration in static fields and hands it to the in-app
 * purchase layer. fetchConfigAsync loads the iap section from a local test file, PlayFab cloud
 * data or a POST to the dynamic config URL. It then takes app bundles and offers from
 * ExtensionManager.remoteConfig, initializes DynamicIAPManager and copies save_data values into
 * storage. handleNotificationIntent passes notification rewards to the listener and keeps a
 * session countdown in storage. setScreen maps screen ids to names and tells registered subclass
 * instances about changes on a background thread, but only on every sixth change; all of this
 * state is written by both callers and the worker threads started here.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.playfab.Automation.PlayFabCloudScript;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicConfigManager {
    /**
     * Keeps its previous value when a fetched response has no iap key; reset sets it back to null.
     */
    public static JSONObject iapConfig;
    public static JSONObject offerConfig;
    /**
     * The iap_cloud_sync array passed to DynamicIAPManager together with iapConfig and
     * offerConfig.
     */
    public static JSONArray iapCloudSync;
    public static JSONArray appBundles;
    /**
     * When null, notification rewards are neither delivered nor counted down in storage.
     */
    public static DynamicConfigListener listener;
    /**
     * Subclass instances added by registerManager; setScreen walks this list on a worker thread.
     */
    public static ArrayList<DynamicConfigManager> managers = new ArrayList<>();

    /**
     * Last screen id actually passed to the managers; -1 means none yet, or that an unknown id was
     * given.
     */
    public static int currentScreen = -1;
    public static String screenName = null;
    /**
     * Counts screen changes that setScreen held back from the managers.
     */
    public static int screenCounter = 0;
    /**
     * Must be true before initialize is called, or no fetch runs.
     */
    public static boolean enabled = false;
    public static boolean fetching = false;
    /**
     * When true, fetchConfigAsync reads iap_test.json instead of using PlayFab or the network.
     */
    public static boolean testMode = false;

    public DictionaryKeyValue params;


    /**
     * Called on a background thread with the mapped name, which is null for ids outside 0 to 9.
     */
    public abstract void onScreenChanged(String screenName);

    public static ArrayList getManagers() {

        return managers;
    }

    /**
     * Reads a rewards array and a max_session count, either from the launch intent's payload_data
     * extra or from the payload saved in storage. A max_session of -1 applies to this launch only.
     * A positive count is decremented and saved, so later plain launches replay the rewards.
     * Example: an intent with max_session 3 fires now and stores 2; the next two plain launches
     * fire again, storing 1 and then removing the entry. Any parse error or missing key is
     * swallowed.
     */
    public static void handleNotificationIntent() {
        try {
            int maxSession = -1;      // The no of sessions for which the notification will be valid
            String[] keys = new String[0];
            JSONObject payloadJSON = null;
            boolean isFirstTime = false;        // Whether the remaining session count should be updated in storage

            // If the intent has any extras, even without payload_data, the stored-payload path
            // below is skipped.
            Bundle bundle = ((Activity) ExtensionManager.activity).getIntent().getExtras();
            if (bundle != null) {
                if (((Activity) ExtensionManager.activity).getIntent().getExtras() != null && ((Activity) ExtensionManager.activity).getIntent().getExtras().containsKey("payload_data")) {
                    String payload = ((Activity) ExtensionManager.activity).getIntent().getExtras().getString("payload_data");
                    payloadJSON = new JSONObject(payload);
                    JSONArray rewards = payloadJSON.getJSONArray("rewards");
                    keys = new String[rewards.length()];
                    for (int i = 0; i < rewards.length(); i++) {
                        String reward = rewards.get(i).toString();
                        keys[i] = reward;
                    }
                    maxSession = payloadJSON.getInt("max_session");
                    // A max_session of 0, or below -1, delivers nothing. For -1 the rewards are
                    // delivered but isFirstTime stays false, so nothing is stored.
                    if (listener != null && (maxSession == -1 || maxSession > 0)) {
                        listener.onRewardsReceived(keys, true, maxSession != -1);
                        isFirstTime = maxSession != -1;
                        Log.d("DynamicConfigManager", "Notification Intent received " + Arrays.toString(keys));
                    }
                }
            } else {
                // app is not opened from Notification, check for data stored in storage
                String payload = Storage.get("DynamicNotificationPayload", null);
                if (payload != null) {
                    payloadJSON = new JSONObject(payload);
                    JSONArray rewards = payloadJSON.getJSONArray("rewards");
                    keys = new String[rewards.length()];
                    for (int i = 0; i < rewards.length(); i++) {
                        String reward = rewards.get(i).toString();
                        keys[i] = reward;
                    }
                    maxSession = payloadJSON.getInt("max_session");
                    // A stored payload only ever holds a count above zero, so the third listener
                    // argument is always true here.
                    if (listener != null && maxSession > 0) {

                        listener.onRewardsReceived(keys, false, true);
                        Log.d("DynamicConfigManager", "Notification Intent From Storage " + Arrays.toString(keys) + " Time left " + maxSession);
                        isFirstTime = true;
                    }

                }

            }

            // When no listener received the rewards, nothing is saved or decremented.
            if (isFirstTime) {
                if (maxSession - 1 > 0) {
                    payloadJSON.put("max_session", maxSession - 1);
                    Storage.save("DynamicNotificationPayload", payloadJSON.toString());
                } else {
                    Storage.remove("DynamicNotificationPayload");
                }
            }

        } catch (Exception ignored) {
            // Invalid Payload Data
        }

    }

    /**
     * Returns at once; the fetch runs on its own thread.
     */
    public static void initialize() {
        if (enabled) {
            log("_init");
            fetchConfigAsync();
        } else {
            log("DynamicConfigManager disabled");
        }
    }

    /**
     * Leaves offerConfig, iapCloudSync, appBundles, screenName and enabled as they are.
     */
    public static void reset() {
        currentScreen = -1;
        screenCounter = 0;
        iapConfig = null;
        listener = null;
        managers = new ArrayList<>();
    }

    public static JSONObject getIapConfig() {
        return iapConfig;
    }

    public static JSONArray getIapCloudSync() {
        return iapCloudSync;
    }

    public static JSONObject getOfferConfig() {
        return offerConfig;
    }

    public static void applySaveData() {
        saveDataFromConfig();
    }

    /**
     * Makes the HTTP request on the calling thread and stores app_bundles and iap from the reply.
     */
    public static void fetchDynamicConfig() {
        requestFeedback(false, null);
    }

    public static void fetchConfigAsync() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This inner try means a failed iap fetch still lets the remote config
                        // step and the IAP initialization below run.
                        try {

                            JSONObject iapJSON = null;
                            if (testMode) {
                                String fileData = Utility.readFile(true, "iap_test.json");
                                try {
                                    iapJSON = new JSONObject(fileData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // set iap configs
                                if (PlayFabCloudScript.hasData("dynamicIap")) {
                                    JSONObject ps = PlayFabCloudScript.getData("dynamicIap");
                                    if (ps != null) {
                                        iapJSON = ps;
                                    }

                                }
                                // Falls back to the HTTP request only when PlayFab had no usable
                                // dynamicIap data.
                                if (iapJSON == null) {
                                    DictionaryKeyValue dkv = Utility.getDefaultParams(true);
                                    dkv.put("DynamicConfigOnlyRequest", "true");

                                    String params = Utility.encodeParams(dkv);
                                    String response = Utility.sendHttpRequest(ExtensionManager.dynamicConfigUrl, params, "POST");
                                    Debug.log("getDynamicFeedback Server Response " + response);
                                    iapJSON = new JSONObject(response);
                                }
                            }

                            if (iapJSON != null) {
                                if (iapJSON.has("iap")) {
                                    setIapConfig(iapJSON.getJSONObject("iap"));
                                }
                                if (iapJSON.has("iap_cloud_sync")) {
                                    // The array is read from iapJSON, where its presence was
                                    // checked.
                                    setIapCloudSync(iapJSON.getJSONArray("iap_cloud_sync"));
                                }
                            }

                        } catch (Exception e) {
                            Debug.log("getDynamicFeedback Server Response exception");
                            e.printStackTrace();
                        }

                        // If remoteConfig is null, the outer catch ends this block without setting
                        // bundles or offers.
                        if (ExtensionManager.remoteConfig.has("app_bundles")) {
                            setAppBundles(ExtensionManager.remoteConfig.getJSONArray("app_bundles"));
                        }
                        // set offer
                        if (ExtensionManager.remoteConfig.has("offer")) {
                            setOfferConfig(ExtensionManager.remoteConfig.getJSONObject("offer"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A separate try, so DynamicIAPManager still initializes, possibly with null
                    // configs, after earlier failures. Save data is applied only if initialization
                    // does not throw.
                    try {
                        DynamicIAPManager.initialize(DynamicConfigManager.getIapConfig(), DynamicConfigManager.getIapCloudSync(), DynamicConfigManager.getOfferConfig());
                        applySaveData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands each key and string value of iapConfig.save_data to Utility.saveValue. An exception
     * stops the loop, so later keys go unsaved.
     */
    public static void saveDataFromConfig() {
        try {
            if (iapConfig != null && iapConfig.has("save_data")) {
                JSONObject saveData = iapConfig.getJSONObject("save_data");
                Iterator<String> iterator = saveData.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (saveData.getString(key) != null) {
                        Utility.saveValue(key, saveData.getString(key));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONObject setIapConfig(JSONObject feedbackConfig) {
        DynamicConfigManager.iapConfig = feedbackConfig;
        return feedbackConfig;
    }

    public static JSONArray setAppBundles(JSONArray appBundles) {
        DynamicConfigManager.appBundles = appBundles;
        return appBundles;
    }

    /**
     * Context.getDir with mode 0 (private) creates the directory if needed and returns its path.
     */
    public static String getDataDir(String path) {
        return ((Context) ExtensionManager.activity).getDir(path, 0).getPath();
    }

    public interface DynamicConfigListener {
        void onDataReceived(DictionaryKeyValue data);

        /**
         * wasAppBrought is true when the rewards came from the launch intent and false when they
         * came from storage. isValidPayloadData is true when a session count applies.
         */
        void onRewardsReceived(String[] data, boolean wasAppBrought, boolean isValidPayloadData);

        void onProductUpdated(DynamicIAPProduct product, boolean hasProductInfo);

        void onProductMessage(DynamicIAPProduct product, String message);

        void onProductPurchased(DynamicIAPProduct product, String productId);

        void onPurchasesRestored(DictionaryKeyValue outputIdsByProduct);


    }

    public static JSONArray setIapCloudSync(JSONArray iapCloudSync) {
        DynamicConfigManager.iapCloudSync = iapCloudSync;
        return iapCloudSync;
    }

    public static JSONObject setOfferConfig(JSONObject offerConfig) {
        DynamicConfigManager.offerConfig = offerConfig;
        return offerConfig;
    }

    /**
     * Copies the userData entries onto the default params. With isUserInitiated true, the raw
     * response is returned and nothing is stored. Otherwise app_bundles and iap from the reply are
     * stored and null is returned, including when parsing fails.
     */
    public static String requestFeedback(boolean isUserInitiated, DictionaryKeyValue userData) {
        DictionaryKeyValue dkv = Utility.getDefaultParams(true);
        if (userData != null) {
            Object[] keys = userData.getAllKeys();
            Object[] values = userData.values();
            for (int i = 0; i < keys.length; i++) {
                dkv.put(keys[i], values[i]);
            }
        }

        if (isUserInitiated) {        // for fetching the real-time configs (for feedback and iaps)
            dkv.put("DynamicConfigOnlyRequest", "true");


        }

        String params = Utility.encodeParams(dkv);
        String response = Utility.sendHttpRequest(ExtensionManager.dynamicConfigUrl, params, "POST");
        Debug.log("getDynamicFeedback Server Response " + response);

        if (isUserInitiated) {
            return response;
        }

        try {
            JSONObject feedbackJSON = new JSONObject(response);


            if (feedbackJSON.has("app_bundles")) {
                log("appBundlesJSON received");
                appBundles = feedbackJSON.getJSONArray("app_bundles");

            }

            // set iap configs
            if (feedbackJSON.has("iap")) {
                iapConfig = feedbackJSON.getJSONObject("iap");
            }


        } catch (Exception e) {
            Debug.log("getDynamicFeedback Server Response exception");
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Example from a fresh state with managers registered: five calls with new ids each return
     * null as the counter climbs from 1 to 5, without recording the screen. The sixth call resets
     * the counter, records the id and notifies the managers. Repeating the current id, or having
     * no managers, skips the counting and returns the name.
     */
    public static String setScreen(int screenID) {
        switch (screenID) {
            case 0:
                screenName = "menu";
                break;
            case 1:
                screenName = "level_select";
                break;
            case 2:
                screenName = "character_select";
                break;
            case 3:
                screenName = "level_loading";
                break;
            case 4:
                screenName = "level_pause";
                break;
            case 5:
                screenName = "level_complete";
                break;
            case 6:
                screenName = "level_over";
                break;
            case 7:
                screenName = "help";
                break;
            case 8:
                screenName = "credits";
                break;
            case 9:
                screenName = "shop";
                break;
            default:
                currentScreen = -1;
                screenName = null;
        }


        if (currentScreen != screenID && !managers.isEmpty()) {
            if (screenCounter < 5) {
                screenCounter++;
                return null;
            } else {
                screenCounter = 0;
            }
            currentScreen = screenID;
            // The name is copied to a local so the thread sees this call's name even if a later
            // setScreen changes the field.
            String screenName = DynamicConfigManager.screenName;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager manager : (ArrayList<DynamicConfigManager>) DynamicConfigManager.getManagers()) {
                        manager.onScreenChanged(screenName);
                    }
                }
            }).start();
        }

        return DynamicConfigManager.screenName;
    }

    public static void log(String s) {
        Debug.log("<<DynamicConfigManager>> " + s);
    }

    public static void setListener(DynamicConfigListener listener) {
        DynamicConfigManager.listener = listener;
    }

    /**
     * There is no duplicate check, so a manager added twice is notified twice.
     */
    public static void registerManager(com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager manager) {
        managers.add(manager);
    }
}
