/*
 * Gathers install campaign attribution from the Play Install Referrer service and, when enabled,
 * from Kochava, keeps it in Storage under "campaignReferrer", and logs a "campaign_referrer"
 * analytics event from it. initOnThread clears the singleton, creates a single-thread executor
 * and, on a new thread, calls setUpTrackers, which opens the referrer connection and configures
 * Kochava. Both SDKs' callbacks hand their work to that shared executor, so storage writes and
 * logCampaignReferrer run one after another rather than at once. A non-null AppsFlyer attribution
 * string takes precedence over the stored referrer through getReferrer.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.kochava.base.AttributionUpdateListener;
import com.kochava.base.Tracker;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class InstallReferrerUtility {
    /**
     * Singleton; initOnThread sets it to null so the next getInstance call builds a fresh object.
     */
    public static InstallReferrerUtility instance;
    public InstallReferrerClient referrerClient;
    /**
     * Stays "NA" until logCampaignReferrer sets it to the parsed stored referrer or to "others";
     * AppsFlyerAnalytics.logPurchase sends it as the purchase "campaign" value.
     */
    public String referrerSource;
    /**
     * Number of reconnects allowed after a service disconnect. It is static, so it is shared by
     * all instances, and each constructor call puts it back to 1.
     */
    public static int retryCount = 1;
    /**
     * Set once the setup-finished callback has logged; the disconnect handler reads it so it does
     * not log a second time.
     */
    public static boolean setupFinished;
    public DictionaryKeyValue attributionData = null;
    /**
     * Created by initOnThread; every listener callback submits its work here, so it must exist
     * before either SDK calls back.
     */
    public static ExecutorService executor;

    public InstallReferrerUtility() {
        referrerSource = "NA";
        retryCount = 1;
        setupFinished = false;
    }

    public static InstallReferrerUtility getInstance() {
        if (instance == null) {
            instance = new InstallReferrerUtility();
        }
        return instance;
    }

    /**
     * The singleton is cleared before the thread starts, so getInstance on that thread runs the
     * constructor and resets the static retry and setup state. The executor is created first so
     * callbacks have somewhere to run.
     */
    public static void initOnThread() {
        try {
            InstallReferrerUtility.instance = null;
            executor = Executors.newSingleThreadExecutor();
            new Thread(new Runnable() {
                public void run() {
                    Log.e("CampaignReceiver", "Init on non ui thread..." +
                            ",Is on main thread " + Utility.isMainThread());
                    initialize(getInstance());

                    Log.e("CampaignReceiver", "Request Complete..." +
                            ",Is on main thread " + Utility.isMainThread());
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the AppsFlyer attribution string when it is non-null, otherwise referrerSource,
     * which is "NA" until a campaign has been logged.
     */
    public String getReferrer() {
        if (AppsFlyerManager.getInstance().getAttributionData() != null) {
            return AppsFlyerManager.getInstance().getAttributionData();
        }
        return referrerSource;
    }

    /**
     * The referrer connection is started whether or not Kochava is enabled; Kochava is configured
     * only when isKochavaEnabled is true. Any exception from configuring it is swallowed.
     */
    public final void setUpTrackers() {
        attributionData = new DictionaryKeyValue();
        referrerClient = InstallReferrerClient.newBuilder((Context) ExtensionManager.context).build();
        startConnection();


        try {
            if (isKochavaEnabled()) {
                Tracker.configure(new Tracker.Configuration((Context) ExtensionManager.context)
                        .setAppGuid((String) ExtensionManager.params.get("kochavaID"))
                        .setAttributionUpdateListener(new AttributionUpdateListener() {
                            public void onAttributionUpdated(final String attributionJson) {
                                try {
                                    // The Kochava callback is moved onto the shared executor so it
                                    // cannot run alongside the referrer callbacks that also write
                                    // "campaignReferrer".
                                    getExecutor().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject json = new JSONObject(attributionJson);
                                                // An "attribution" value of "false" skips storing,
                                                // but the campaign is still logged below. Example:
                                                // {"campaign":"spring","campaign_id":"42"} is stored
                                                // as "campaign=spring,campaign_id=42".
                                                if (!"false".equals(json.optString("attribution", ""))) {
                                                    String campaign = json.optString("campaign");
                                                    String campaign_id = json.optString("campaign_id");
                                                    String network_id = json.optString("network_id");

                                                    // optString gives "" for missing keys, so nothing is
                                                    // stored without a campaign, and absent ids are left
                                                    // out of the string.
                                                    if (!campaign.isEmpty()) {
                                                        StringBuilder campaignData = new StringBuilder();
                                                        campaignData.append("campaign=").append(campaign);
                                                        if (!campaign_id.isEmpty()) {
                                                            campaignData.append(",campaign_id=").append(campaign_id);
                                                        }
                                                        if (!network_id.isEmpty()) {
                                                            campaignData.append(",network_id=").append(network_id);
                                                        }
                                                        String res = campaignData.toString();
                                                        // Overwrites any Play referrer stored earlier;
                                                        // checkPlayReferrer never overwrites a value that is
                                                        // already present.
                                                        Storage.setValue("campaignReferrer", res);
                                                    }
                                                }
                                                // Runs even when nothing was stored.
                                                // logCampaignReferrer logs the event only when
                                                // Kochava is off or has attribution, so this call is
                                                // the one that fires once Kochava has answered.
                                                logCampaign(InstallReferrerUtility.this);
                                            } catch (Exception e) {
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                }

                            }

                        }));


            }
        } catch (Exception e) {
        }
    }

    /**
     * The outcome arrives through the listener from createStateListener. Exceptions from starting
     * the connection are only printed, and in that case neither callback follows.
     */
    public final void startConnection() {
        try {
            referrerClient.startConnection(createStateListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both callbacks resubmit to the executor so the referrer read and the logging run off the
     * SDK's callback thread.
     */
    public final InstallReferrerStateListener createStateListener() {
        return new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(final int responseCode) {
                try {
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only an OK response reads the referrer. Other codes go straight
                                // to ending the connection and logging whatever is already stored.
                                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                                    try {
                                        Log.e("CampaignReceiver", "Is on main thread " + Utility.isMainThread());
                                        checkPlayReferrer();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                referrerClient.endConnection();
                                // Logging comes before setSetupFinished(true). The disconnect
                                // handler logs only while that flag is false.
                                logCampaign(InstallReferrerUtility.this);
                                setSetupFinished(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                try {
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.e("CampaignReceiver", "Is on main thread..disconneced" + Utility.isMainThread());

                                referrerClient.endConnection();
                                // retryCount starts at 1, so the first disconnect reconnects. A
                                // later disconnect, if setup never finished, logs with the stored
                                // data instead.
                                if (retryCount > 0) {
                                    //retry connection
                                    retryCount--;
                                    retryConnection(InstallReferrerUtility.this);
                                } else {
                                    if (!isSetupFinished()) {
                                        logCampaign(InstallReferrerUtility.this);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }


                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    public static void retryConnection(final InstallReferrerUtility receiver) {
        receiver.startConnection();
    }

    public static void runPlayReferrerCheck(final InstallReferrerUtility receiver) {
        receiver.checkPlayReferrer();
    }

    public static void logCampaign(final InstallReferrerUtility receiver) {
        receiver.logCampaignReferrer();
    }

    public static void initialize(final InstallReferrerUtility receiver) {
        receiver.setUpTrackers();
    }

    public static InstallReferrerClient getReferrerClient(final InstallReferrerUtility receiver) {
        return receiver.referrerClient;
    }

    /**
     * Must be called while the connection is OK. If Kochava already stored a referrer, the Play
     * value is only compared with it, case-insensitively, and logged; if nothing is stored, the
     * Play value is stored.
     */
    public final void checkPlayReferrer() {
        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            String playReferrerUrl = response.getInstallReferrer();
            if (playReferrerUrl != null) {
                String utilityReferrerUrl = Storage.getValue("campaignReferrer", null);
                if (utilityReferrerUrl != null && !utilityReferrerUrl.isEmpty() ) {
                    if (playReferrerUrl.equalsIgnoreCase(utilityReferrerUrl)){
                        Log.e("CampaignReceiver", " Both Utilities successful");
                    }else{
                        Log.e("CampaignReceiver", " Utility 1 : " + utilityReferrerUrl);
                        Log.e("CampaignReceiver", " Utility 2 : " + playReferrerUrl);
                    }
                }else{
                    Storage.setValue("campaignReferrer", playReferrerUrl);
                    Log.e("CampaignReceiver", "Utility 1 failed but playReferrer succeeded" +
                            " with campaign_data " + playReferrerUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sources are tried in order: getReferrer when it is not "NA", then the stored
     * "campaignReferrer" parsed into utm fields, and otherwise "others" placeholders.
     */
    public final void logCampaignReferrer() {


        try {
            String referrerFromStorage = Storage.getValue("campaignReferrer", null);

            DictionaryKeyValue data = new DictionaryKeyValue();

            // Also fires on a later call once referrerSource holds the stored string from an
            // earlier run, writing that string back to storage unchanged.
            if (getReferrer() != null && !getReferrer().equalsIgnoreCase("NA")) {
                Storage.setValue("campaignReferrer", getReferrer());


                data.put("referrerUrl", getReferrer());

            } else if (referrerFromStorage != null && !referrerFromStorage.isEmpty()) {
                String[] params;

                // A Play referrer uses '&', as in "utm_source=a&utm_campaign=b"; the Kochava
                // string built above uses ','. Example: "campaign=spring,campaign_id=42" yields
                // utm_campaign=spring and utm_term=42.
                if (referrerFromStorage.contains("&")) {
                    params = referrerFromStorage.split("&");
                } else {
                    params = referrerFromStorage.split(",");
                }
                if (params.length > 0) {
                    for (String param : params) {

                        // Only pairs that split into exactly two parts are used. "a=b=c" splits
                        // into three parts and "key=" into one, because split drops the trailing
                        // empty part, so both are skipped.
                        String[] pair = param.split("=");
                        if (pair.length == 2) {
                            String key = pair[0];
                            final String val = pair[1];
                            if (key != null && val != null) {

                                switch (key) {
                                    case "utm_source":
                                    case "network_id":
                                        data.put("utm_source", val);
                                        break;
                                    case "campaign":
                                    case "utm_campaign":
                                        data.put("utm_campaign", val);
                                        break;
                                    case "utm_medium":
                                        // recognised, but not added to the event
                                        break;
                                    case "utm_term":
                                    case "campaign_id":
                                        data.put("utm_term", val);
                                        break;
                                }
                            }
                        }
                        // Set on each iteration, always to the same full stored string.
                        referrerSource = referrerFromStorage;
                    }


                    data.put("referrerUrl", referrerFromStorage);
                }
            } else {
                data.put("utm_source", "others");
                data.put("utm_campaign", "others");
                data.put("utm_medium", "others");
                data.put("utm_term", "others");
                data.put("referrerUrl", "null");
                referrerSource = "others";

            }

            // While Kochava is enabled but has no attribution yet, the event is held back until
            // the Kochava callback calls logCampaign again.
            if (!isKochavaEnabled() || hasKochavaAttribution()){
                Log.e("CampaignReceiver", "Campaign_Referrer_Logged");
                AnalyticsManager.logEvent("campaign_referrer", data, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when Tracker.getAttribution returns a non-empty string.
     */
    public boolean hasKochavaAttribution(){
        String attribution = Tracker.getAttribution();
        if (!attribution.isEmpty()) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Needs a kochava_id resource other than "default" and an enableKochava flag set to true in
     * the remote config. A missing or null flag, a null config, or any exception gives false.
     */
    public boolean isKochavaEnabled() {
        try {
            Context mContext = (Context) ExtensionManager.context;
            if (mContext.getString(R.string.kochava_id).equalsIgnoreCase("default")) {
                Log.d("CampaignReceiver", "Kochava No dev key ");
                return false;
            }
            boolean isEnabled = false;
            JSONObject data = AppInitializeConfig.getInstance().getConfig();
            if (data != null) {
                if (data.has("enableKochava")) {
                    if (!data.isNull("enableKochava")) {
                        Log.d("CampaignReceiver", "Enable Kochava ");
                        isEnabled = data.getBoolean("enableKochava");
                        Log.d("CampaignReceiver.TAG", "Flag status " + isEnabled);
                    }
                }
            }


            return isEnabled;
        } catch (Exception e) {
            Log.d("CampaignReceiver", "isEnabled Exception ");
        }
        return false;
    }


    /**
     * Returns the value before decrementing, so 1 returns 1 and leaves 0.
     */
    public static int decrementRetryCount() {
        return retryCount--;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static boolean isSetupFinished() {
        return setupFinished;
    }

    /**
     * Returns its argument unchanged.
     */
    public static boolean setSetupFinished(boolean set) {
        setupFinished = set;
        return set;
    }

    /**
     * Null until initOnThread has run.
     */
    public static ExecutorService getExecutor() {
        return executor;
    }
}
