/*
 * A thin facade: get and getValue read, save and setValue write, and remove deletes, each passing
 * straight to Utility's single preference file. Reads before a context exists return the default,
 * and writes are dropped.
 */
package com.taltavik.riextensions.utilities;

/**
 * Key/value storage of the services (campaign, attribution, pending notification payload): the
 * services' preferences that Utility keeps. The game's own saves are platform.Storage.
 */
public class Storage {
    public static String get(String key, String defaultValue) {
        return Utility.getPreference(key, defaultValue);
    }

    public static String getValue(String key, String defaultValue) {
        return Utility.getPreference(key, defaultValue);
    }

    public static void save(String key, String value) {
        Utility.savePreference(key, value);
    }

    public static void setValue(String key, String value) {
        Utility.savePreference(key, value);
    }

    public static void remove(String key) {
        Utility.removePreference(key);
    }
}
