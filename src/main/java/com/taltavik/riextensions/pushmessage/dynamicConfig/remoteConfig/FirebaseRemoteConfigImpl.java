/*
 * Serves config strings from the static values map. On init it reports the fetch as finished at
 * once through RemoteConfig, so listeners run with whatever values holds at that moment.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.taltavik.debug.Debug;

import java.util.HashMap;

/**
 * Remote config values by key. No remote config service is reachable here: the fetch ends at once
 * with no values, every key reads as "" and the game keeps its defaults. The values used are the
 * local ones, hence USE_LOCAL_STORAGE.
 */
public class FirebaseRemoteConfigImpl {
    public static final boolean USE_LOCAL_STORAGE = true;
    public static final HashMap<String, String> values = new HashMap<String, String>();

    public static void init() {
        Debug.log("Remote config: no remote service, defaults stay");
        RemoteConfig.onFetchComplete();
    }

    public static String getString(String key) {
        String value = values.get(key);
        // A missing key becomes "" rather than null, which is the value AppInitializeConfig checks
        // for.
        return value == null ? "" : value;
    }
}
