/*
 * Starts the AppsFlyer SDK when a dev key resource and a remote-config flag allow it, records the
 * conversion attribution it reports, and then starts install referrer collection. initialize
 * clears the singleton, resets AppsFlyerAnalytics, and runs initAppsFlyer on a worker thread.
 * Every listener callback, and the disabled path, ends in onAttributionDone, which marks
 * attribution as received, starts InstallReferrerUtility at most once per instance, and wakes a
 * thread blocked in waitForAttribution. Attribution strings are stored under
 * "afly_ri_campaign_attribution", and the first outcome is logged as an analytics event before
 * anything is stored.
 */
package com.taltavik.riextensions.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.InstallReferrerUtility;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFlyerManager {


    /**
     * Singleton; initialize sets it to null so the next getInstance builds a new object with all
     * flags false.
     */
    public static AppsFlyerManager instance = null;
    public boolean initialized = false;
    /**
     * Set only by the conversion-success callback, to the comma-joined non-organic attributes.
     */
    public String campaignAttribution = null;
    public boolean attributionReceived = false;

    /**
     * Set by startTracking; callbacks and logAttributionEvent subtract it from the current time to
     * get the response delay.
     */
    public long startTime = 0;
    /**
     * Returned by getAttributionData; InstallReferrerUtility.getReferrer prefers it over its own
     * referrer when it is non-null.
     */
    public String attributionData = null;
    /**
     * Guards initInstallReferrer, so later attribution callbacks do not restart referrer
     * collection.
     */
    public boolean referrerInitStarted = false;

    //--------------------------------------------------------
//----------Initialization---------------------------------
//--------------------------------------------------------
    public static void initialize() {
        try {
            AppsFlyerManager.instance = null;
            // reset sets enabled to false; initLists only creates the filter lists when they are
            // null and does not empty them.
            AppsFlyerAnalytics.reset();

            // Both branches run initAppsFlyer on a thread other than the main thread.
            if (!Utility.isMainThread()) {
                Log.d("AppsFlyerManager", "Called on normal Thread ");
                getInstance().initAppsFlyer();
            } else {
                new Thread(new Runnable() {
                    public void run() {
                        Log.d("AppsFlyerManager", "Called on Main Thread ");
                        runInitialize(getInstance());
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initAppsFlyer() {
        Log.d("AppsFlyerManager", "AppsFlyer initialize ");
        try {
            // The disabled path still calls onAttributionDone, so referrer collection starts and
            // any waiter wakes.
            if (!isEnabled()) {
                onAttributionDone();
                return;
            }
            Log.d("AppsFlyerManager", "AppsFlyer is Enabled ");
            String afDevKey = ((Context) ExtensionManager.context).getString(R.string.appsflyer_dev_key);
            AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    try {
                        Log.d("AppsFlyerManager", "onConversionDataSuccess() " + (System.currentTimeMillis() - getStartTime(AppsFlyerManager.this)));
                        String attrString = null;
                        Object status = conversionData.get("af_status");
                        // Organic installs, or a missing af_status, store nothing and log no event
                        // here; the finally block still marks attribution done. Example:
                        // media_source=x and campaign=y give "media_source=x,campaign=y", in the
                        // map's key order.
                        if (status != null && !status.toString().equalsIgnoreCase("Organic")) {
                            for (String attrName : conversionData.keySet()) {
                                switch (attrName) {
                                    case "media_source":
                                    case "campaign":
                                    case "campaign_id":
                                        if (attrString == null) {
                                            attrString = attrName + "=" + conversionData.get(attrName);
                                        } else {
                                            attrString += "," + attrName + "=" + conversionData.get(attrName);
                                        }
                                        break;
                                }
                                Log.d("AppsFlyerManager", "attribute: " + attrName + " = " + conversionData.get(attrName));
                            }
                            setAttribution(getInstance(), attrString);
                            // The event is reported before storing, because logAttributionEvent
                            // returns early once a stored attribution exists.
                            reportAttribution(AppsFlyerManager.this, 0, attrString);
                            Storage.setValue("afly_ri_campaign_attribution", attrString);
                        }
                    } catch (Exception e) {

                    } finally {
                        // Runs even if parsing throws, so referrer collection always starts after
                        // this callback.
                        onAttributionDone();
                    }

                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    try {
                        Log.d("AppsFlyerManager", "onConversionDataFail() " + (System.currentTimeMillis() - getStartTime(AppsFlyerManager.this)));
                        Log.d("AppsFlyerManager", "error getting conversion data: " + errorMessage);
                        // Status 1 logs "aflyer_attribution_failed" with attribution
                        // "null_attribution".
                        reportAttribution(AppsFlyerManager.this, 1, null);
                    } catch (Exception e) {

                    } finally {
                        onAttributionDone();
                    }


                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                    try {
                        Log.d("AppsFlyerManager", "onAppOpenAttribution() " + (System.currentTimeMillis() - getStartTime(AppsFlyerManager.this)));
                        String attrString = null;
                        // Unlike conversion success, every key is joined here and
                        // campaignAttribution is left unchanged.
                        for (String attrName : attributionData.keySet()) {

                            if (attrString == null) {
                                attrString = attrName + "=" + attributionData.get(attrName);
                            } else {
                                attrString += "," + attrName + "=" + attributionData.get(attrName);
                            }
                            Log.d("AppsFlyerManager", "attribute: " + attrName + " = " + attributionData.get(attrName));
                        }
                        reportAttribution(AppsFlyerManager.this, 0, attrString);
                        Storage.setValue("afly_ri_campaign_attribution", attrString);
                    } catch (Exception e) {

                    } finally {
                        onAttributionDone();
                    }

                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    try {
                        Log.d("AppsFlyerManager", "onAttributionFailure() " + (System.currentTimeMillis() - getStartTime(AppsFlyerManager.this)));
                        Log.d("AppsFlyerManager", "error onAttributionFailure : " + errorMessage);
                        reportAttribution(AppsFlyerManager.this, 1, null);
                    } catch (Exception e) {

                    } finally {
                        onAttributionDone();
                    }


                }
            };
            // initialized is set only if init returns without throwing, and startTracking does
            // nothing without it.
            AppsFlyerLib.getInstance().init(afDevKey, conversionListener, (Context) ExtensionManager.context);
            initialized = true;
            startTracking();
        } catch (Exception e) {

        }
    }

    public final void initInstallReferrer() {
        if (!referrerInitStarted) {
            referrerInitStarted = true;
            InstallReferrerUtility.initOnThread();
        }

    }

    public static void runInitialize(final AppsFlyerManager receiver) {
        receiver.initAppsFlyer();
    }

    /**
     * Needs an appsflyer_dev_key resource other than "default" and an enableAppflyer flag set to
     * true. As a side effect it loads event_filter into AppsFlyerAnalytics, even when the flag is
     * false; includeEvent and excludeEvent skip duplicates when it is called again.
     */
    public final boolean isEnabled() {
        try {
            Context mContext = (Context) ExtensionManager.context;
            if (mContext.getString(R.string.appsflyer_dev_key).equalsIgnoreCase("default")) {
                Log.d("AppsFlyerManager", "No dev key ");
                return false;
            }
            boolean isEnabled = false;
            JSONObject data = AppInitializeConfig.getInstance().getConfig();
            if (data != null) {
                if (data.has("enableAppflyer")) {
                    if (!data.isNull("enableAppflyer")) {
                        Log.d("AppsFlyerManager", "Enable Appflyer ");
                        isEnabled = data.getBoolean("enableAppflyer");
                        Log.d("AppsFlyerManager", "Flag status " + isEnabled);
                    }
                }

                if (data.has("event_filter")) {
                    if (!data.isNull("event_filter")) {
                        JSONObject eventFilter = data.getJSONObject("event_filter");
                        if (eventFilter.has("includedEvents")) {
                            if (!eventFilter.isNull("includedEvents")) {
                                JSONArray includedEvent = eventFilter.getJSONArray("includedEvents");
                                for (int i = 0; i < includedEvent.length(); i++) {
                                    AppsFlyerAnalytics.includeEvent(includedEvent.getString(i));
                                }
                            }
                        }

                        if (eventFilter.has("excludedEvents")) {
                            if (!eventFilter.isNull("excludedEvents")) {
                                JSONArray excludedEvent = eventFilter.getJSONArray("excludedEvents");
                                for (int i = 0; i < excludedEvent.length(); i++) {
                                    AppsFlyerAnalytics.excludeEvent(excludedEvent.getString(i));
                                }
                            }
                        }
                    }
                }
            }


            return isEnabled;
        } catch (Exception e) {
            Log.d("AppsFlyerManager", "isEnabled Exception ");
        }
        return false;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * True after onAttributionDone has run on this instance, or when a previous run stored an
     * attribution; "DONT_CARE" marks that no value is stored.
     */
    public boolean hasAttribution() {
        return this.attributionReceived || !Utility.getStoredValue("afly_ri_campaign_attribution", "DONT_CARE").equals("DONT_CARE");

    }

    /**
     * Synchronized because notify requires holding this object's monitor; it wakes one thread
     * waiting in waitForAttribution.
     */
    public synchronized void onAttributionDone() {
        this.attributionReceived = true;
        initInstallReferrer();
        notify();
    }

    /**
     * Does nothing unless initAppsFlyer completed init.
     */
    public void startTracking() {
        if (this.initialized) {
            startTime = System.currentTimeMillis();

            AppsFlyerLib.getInstance().start((Context) ExtensionManager.context);

            Log.d("AppsFlyerManager", "Start Tracking ");
        }
    }

    /*
    should be called on non UI thread
     */
    public synchronized void waitForAttribution() {
        // The main thread never blocks here. The wait releases the monitor so onAttributionDone
        // can enter and notify; a configured timeout of 0 waits with no limit, as Object.wait
        // defines.
        if (Utility.isMainThread() || hasAttribution()) {
            return;
        }
        try {
            Log.d("AppsFlyerManager", "waitForAttribution Timeout  - " + AppInitializeConfig.getInstance().getAttributionTimeout());
            this.wait(AppInitializeConfig.getInstance().getAttributionTimeout());
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Returns its argument unchanged.
     */
    public static String setAttribution(AppsFlyerManager receiver, String attribution) {
        receiver.campaignAttribution = attribution;
        return attribution;
    }

    public static AppsFlyerManager getInstance() {
        if (AppsFlyerManager.instance == null) {
            AppsFlyerManager.instance = new AppsFlyerManager();
        }
        return AppsFlyerManager.instance;
    }

    public static void reportAttribution(AppsFlyerManager receiver, int status, String attribution) {
        receiver.logAttributionEvent(status, attribution);
    }

    public static long getStartTime(final AppsFlyerManager receiver) {
        return receiver.startTime;
    }


    public String getAttributionData() {
        return attributionData;
    }

    /**
     * Example: status 0 with "media_source=x", arriving 1500 ms after startTracking, logs
     * "aflyer_attribution_success" with that attribution and a responseDelay of 1500.
     */
    public final void logAttributionEvent(int status, String attribution) {
        // only logged while no attribution has been stored yet
        if (!Utility.getStoredValue("afly_ri_campaign_attribution", "DONT_CARE").equals("DONT_CARE"))
            return;
        Log.d("AppsFlyerManager", "Logging Attribution Event");
        long responseDelay = System.currentTimeMillis() - this.startTime;
        DictionaryKeyValue data = new DictionaryKeyValue();

        // Any non-zero status counts as failure.
        String eventName = status == 0 ? "aflyer_attribution_success" : "aflyer_attribution_failed";
        if (attribution == null) {
            data.put("attribution", "null_attribution");
        } else {
            data.put("attribution", attribution);
        }
        data.put("responseDelay", responseDelay);
        AnalyticsManager.logEvent(eventName, data, false);
    }
}
