/*
 * Acts as a static hub for the whole process. init records the activity, merges the launcher's
 * parameters into the one dictionary that configuration, settings and params all alias, and
 * reloads consent; only on its first call does it count the launch and start the services. Each
 * on... method forwards its event to every registered listener in registration order. The
 * copy-on-write list lets a listener register or leave while an event is being delivered.
 */
package com.taltavik.riextensions;

import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.utilities.Utility;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Holds what the services share: the activity (also used as the context), the start parameters
 * the launcher passes to init (read as configuration, settings and params: one dictionary), the
 * launch and session counters, and the services' life-cycle listeners. The launcher calls init
 * once its activity exists and passes its life-cycle events to the on... methods.
 */
public class ExtensionManager {
    public static Object activity;
    public static Object context;

    public static DictionaryKeyValue initParameters = new DictionaryKeyValue();
    /**
     * These names are the same object as initParameters, so a put through any of them is seen by
     * all; init merges into it instead of replacing it to keep that true.
     */
    public static DictionaryKeyValue configuration = initParameters;
    public static DictionaryKeyValue settings = initParameters;
    public static DictionaryKeyValue params = initParameters;

    /** Remote values; none here, so it stays empty. */
    public static JSONObject remoteConfig = new JSONObject();
    /** The dynamic config server; none is set, so those requests answer nothing. */
    public static String dynamicConfigUrl;

    public static int launchCount;
    public static int sessionNumber;
    public static String dayNumber = "0";
    /** Milliseconds an interstitial waits before it reports whether it is shown. */
    public static int adShowDelay = 1000;
    /** Milliseconds dynamic IAP waits for the campaign value when remote storage is used. */
    public static long waitDuration = 0;
    public static boolean userConsent = true;
    public static boolean initialized;

    public static CopyOnWriteArrayList<LifeCycleEventListener> lifeCycleListeners = new CopyOnWriteArrayList<LifeCycleEventListener>();
    /**
     * A second name for the same list, not a separate one.
     */
    public static CopyOnWriteArrayList<LifeCycleEventListener> lifeCycleEventListeners = lifeCycleListeners;

    /**
     * Stores the activity and the parameters (keys such as "unity_key", "unity_start",
     * "unityVideo_video", "iap_publickey", "kochavaID", "enableGPGS"), counts the launch once per
     * process and starts remote config, attribution and Google Play games. It runs again after
     * the consent page; the second run only refreshes the activity and parameters.
     */
    public static void init(Object mainActivity, DictionaryKeyValue parameters) {
        activity = mainActivity;
        context = mainActivity;
        // The identity check avoids merging the dictionary into itself; matching keys are
        // overwritten, and keys absent from parameters keep their earlier values.
        if (parameters != null && parameters != initParameters) {
            Object[] keys = parameters.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                initParameters.put(keys[i], parameters.get(keys[i]));
            }
        }
        // Read on every run, before the initialized check, so the run after the consent page picks
        // up the stored choice; any text other than "true" in some case reads as false.
        userConsent = Boolean.parseBoolean(Utility.getPreference("userConsent", "true"));
        if (initialized) {
            return;
        }
        initialized = true;

        // Example: a stored "4" gives launch 5, which is saved back as "5"; a non-numeric
        // preference would throw NumberFormatException.
        launchCount = Integer.parseInt(Utility.getPreference("launchCount", "0")) + 1;
        Utility.savePreference("launchCount", "" + launchCount);
        sessionNumber = launchCount;
        long now = System.currentTimeMillis();
        // On the first launch nothing is stored, so the default equals now and is saved; later
        // launches read that same time back.
        long firstLaunch = Long.parseLong(Utility.getPreference("firstLaunchTime", "" + now));
        Utility.savePreference("firstLaunchTime", "" + firstLaunch);
        // Whole days since the first launch, rounded down: 36 hours gives "1".
        dayNumber = "" + ((now - firstLaunch) / (24L * 60 * 60 * 1000));
        Debug.log("ExtensionManager init, launch " + launchCount + ", day " + dayNumber);

        // Runs once per process, after the counters are in place.
        FirebaseRemoteConfigImpl.init();
        AppsFlyerManager.initialize();
        GPGS.init();
    }

    public static boolean isGPGSEnabled() {
        // If get() yields null, the concatenation makes it the text "null", which parses as false;
        // only "true" in any case enables GPGS.
        return Boolean.parseBoolean("" + configuration.get("enableGPGS"));
    }

    public static void onStart() {
        // Iterates a snapshot, so a listener added during delivery does not receive this event.
        for (LifeCycleEventListener l : lifeCycleListeners) {
            l.onStart();
        }
    }

    public static void onStop() {
        for (LifeCycleEventListener l : lifeCycleListeners) {
            l.onStop();
        }
    }

    public static void onResume(Object message) {
        for (LifeCycleEventListener l : lifeCycleListeners) {
            l.onResume(message);
        }
    }

    public static void onPause(Object message) {
        for (LifeCycleEventListener l : lifeCycleListeners) {
            l.onPause(message);
        }
    }

    public static void onNewIntent(Object message) {
        for (LifeCycleEventListener l : lifeCycleListeners) {
            l.onNewIntent(message);
        }
    }

    public static void onDestroy(Object message) {
        for (LifeCycleEventListener l : lifeCycleListeners) {
            l.onDestroy(message);
        }
    }

    public static void onBackPressed(Object message) {
        for (LifeCycleEventListener l : lifeCycleListeners) {
            l.onBackPressed(message);
        }
    }

    /**
     * The request and result codes reach each listener unchanged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Object data) {
        for (LifeCycleEventListener l : lifeCycleListeners) {
            l.onActivityResult(requestCode, resultCode, data);
        }
    }
}
