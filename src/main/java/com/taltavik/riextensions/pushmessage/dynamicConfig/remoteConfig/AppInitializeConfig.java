/*
 * Parses the remote "appInitializeConfig" string into a new JSONObject on every call, so each read
 * reflects the current values. getInstance lazily makes one shared object that holds no state of
 * its own, and getAttributionTimeout reads one key from a fresh parse.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import org.json.JSONObject;

/**
 * The start-up config of the attribution services, read from the remote config value
 * "appInitializeConfig": flags such as enableAppflyer, enableKochava, the event filter and the
 * attribution timeout in milliseconds ("attributionTimeout", 5000 when absent). With no remote
 * value the config is empty and those services stay off.
 */
public class AppInitializeConfig {
    public static AppInitializeConfig instance;

    public static AppInitializeConfig getInstance() {
        if (instance == null) {
            instance = new AppInitializeConfig();
        }
        return instance;
    }

    public JSONObject getConfig() {
        try {
            String value = FirebaseRemoteConfigImpl.getString("appInitializeConfig");
            // A missing key reads as "" and gives an empty object; malformed JSON throws into the
            // catch, so the method always returns a non-null object.
            return value.equals("") ? new JSONObject() : new JSONObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public long getAttributionTimeout() {
        return getConfig().optLong("attributionTimeout", 5000);
    }
}
