/*
 * Holds the deep-link listener in a static field, which stays null until it is assigned directly,
 * since there is no setter. Log lines carry a fixed prefix so they can be filtered.
 */
package com.taltavik.riextensions.firebase.tracking;

import android.net.Uri;

import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Deep links that opened the game: the link and its query parameters go to the listener the game
 * sets.
 */
public class DynamicLinks {
    public interface DeepLinkListener {
        void onDeepLink(Uri link, DictionaryKeyValue params);
    }

    public static DeepLinkListener deepLinkListener;

    public static DeepLinkListener getDeepLinkListener() {
        return deepLinkListener;
    }

    public static void log(String message) {
        Debug.log("DynamicLinks>>> " + message);
    }
}
