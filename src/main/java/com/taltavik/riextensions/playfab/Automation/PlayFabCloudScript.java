/*
 * Both lookups ignore the name: hasData always returns false and getData always returns null, so
 * callers must handle null.
 */
package com.taltavik.riextensions.playfab.Automation;

import org.json.JSONObject;

/**
 * Data that PlayFab cloud scripts hand to the game, by name. No PlayFab service is reachable
 * here, so there is none.
 */
public class PlayFabCloudScript {
    public static boolean hasData(String name) {
        return false;
    }

    public static JSONObject getData(String name) {
        return null;
    }
}
