/*
 * Tracks timed upgrade builds in a map from "itemId|option" to an end time in milliseconds, and
 * saves the whole map to storage on every change. InformationCenter.buyItem calls startBuild for
 * state-1 purchases and calls markChanged after each purchase. refreshItems applies finished
 * builds through InformationCenter.giveItem, then asks the current GUI view's scroll manager to
 * redraw each changed item once.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * Upgrades whose catalogue entry has a "buildTime" are paid at once but take that long to build;
 * meanwhile the item's option is blocked. Builds in progress are saved under "ItemBuilds" as
 * "itemId|option|endMillis" entries separated by ",". Items changed by a purchase or a finished
 * build are refreshed on the shop's buttons once per update.
 */
public class ItemBuilder {

    /**
     * The value is an end time on the PlatformService.getTimeMillis clock.
     */
    public static DictionaryKeyValue<String, Long> builds = new DictionaryKeyValue<>();
    /**
     * Holds each id at most once, because markChanged skips ids already present.
     */
    public static ArrayList<String> changedItems = new ArrayList<>();

    public static void initialize() {
        builds = new DictionaryKeyValue<>();
        changedItems = new ArrayList<>();
    }

    /** Restores the builds saved in progress; runs once the catalogue is loaded. */
    public static void buildItems() {
        builds.clear();
        String saved = Storage.getString("ItemBuilds", "");
        // An empty saved string is treated as no builds rather than being split.
        String[] entries = saved.equals("") ? new String[0] : Utility.splitByRegex(saved, ",");
        for (int i = 0; i < entries.length; i++) {
            String[] entry = Utility.splitByRegex(entries[i], "\\|");
            // Builds for ids that are no longer in the catalogue are dropped, so this must run
            // after the catalogue is read; the next saveBuilds removes them from storage too.
            if (InformationCenter.containsItem(entry[0])) {
                // For example, the entry "rifle|2|5000" becomes key "rifle|2" with an end time of
                // 5000 ms.
                builds.put(entry[0] + "|" + entry[1], Long.parseLong(entry[2]));
            }
        }
    }

    public static boolean isBlocked(String itemId, int option) {
        return builds.containsKey(itemId + "|" + option);
    }

    /** Starts building a paid upgrade; false when the item upgrades at once. */
    public static boolean startBuild(Information information, int option) {
        if (information.buildTime <= 0) {
            return false;
        }
        // buildTime is in seconds, so a build time of 30 started at 1000 ms ends at 31000 ms.
        // Starting the same item option again replaces its end time.
        builds.put(information.itemId + "|" + option, PlatformService.getTimeMillis() + information.buildTime * 1000L);
        saveBuilds();
        return true;
    }

    public static void markChanged(String itemId) {
        if (!changedItems.contains(itemId)) {
            changedItems.add(itemId);
        }
    }

    /** Finishes the builds whose time has come, then refreshes the changed items' buttons. */
    public static void refreshItems() {
        if (builds.size() > 0) {
            long now = PlatformService.getTimeMillis();
            // The keys are copied into an array first, so entries can be removed while the loop
            // runs.
            Object[] keys = builds.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                String key = (String) keys[i];
                // The entry is removed before giveItem runs, so isBlocked is already false when
                // the option is applied.
                if (builds.get(key) <= now) {
                    builds.remove(key);
                    String[] build = Utility.splitByRegex(key, "\\|");
                    // giveItem calls markChanged, so the finished item is refreshed further down
                    // in this same call.
                    InformationCenter.giveItem(build[0], Integer.parseInt(build[1]));
                    saveBuilds();
                }
            }
        }
        if (changedItems.size() > 0) {
            // Buttons are refreshed only while a GUIGameView with a scroll manager is showing;
            // otherwise the pending refreshes are lost, because the list is cleared either way.
            if (GameManager.currentView instanceof GUIGameView && ((GUIGameView) GameManager.currentView).scrollManager != null) {
                for (int i = 0; i < changedItems.size(); i++) {
                    ((GUIGameView) GameManager.currentView).scrollManager.refreshItem(changedItems.get(i));
                }
            }
            changedItems.clear();
        }
    }

    public static void saveBuilds() {
        String saved = "";
        Iterator<String> keys = builds.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Writes the "itemId|option|endMillis" entries joined by commas, the format that
            // buildItems reads back.
            saved += (saved.equals("") ? "" : ",") + key + "|" + builds.get(key);
        }
        Storage.putString("ItemBuilds", saved);
    }
}
