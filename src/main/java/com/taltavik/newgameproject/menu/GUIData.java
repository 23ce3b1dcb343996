/*
 * Static GUI state shared by all views: the current and previous selection, a path-keyed Bitmap
 * cache, and the condition checks behind buttons' show and hide rules. getBitmap loads each path
 * once and then returns the same Bitmap until deallocate disposes them all. evaluate answers a
 * condition key from settings, the selection, shop state or Storage, and negated keys recurse into
 * it.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Storage;

/**
 * What the GUI maps show and test: the item selected in the menus, the icons of items and
 * currencies (loaded once and kept until deallocate), and the conditions that buttons and
 * decorations name in their "condition" and "hideCondition" attributes.
 */
public class GUIData {
    public static String selectedItem;
    /**
     * -999 marks that no index has been chosen; lastSelectedIndex uses the same marker.
     */
    public static int selectedIndex = -999;
    public static String lastSelected;
    public static int lastSelectedIndex = -999;
    public static DictionaryKeyValue<String, Bitmap> bitmaps = new DictionaryKeyValue<>();

    //region Selection
    public static String getSelectedItem() {
        return selectedItem;
    }

    public static void setSelectedItem(String item) {
        // Only a change away from a non-null item is remembered. The first selection, or choosing
        // the same item again, leaves lastSelected as it was.
        if (selectedItem != null && !selectedItem.equals(item)) lastSelected = selectedItem;
        selectedItem = item;
    }

    /** Gives the selection back to item, which a view had taken over for a while (ViewGunTry). */
    public static void releaseItem(String item) {
        // Unlike setSelectedItem, this leaves lastSelected untouched.
        selectedItem = item;
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public static void setLastSelected(String item) {
        lastSelected = item;
    }

    public static void setLastSelectedIndex(int index) {
        lastSelectedIndex = index;
    }
    //endregion

    //region Images
    public static Bitmap getBitmap(String path) {
        // The cache is keyed by full path, so every caller that builds the same path shares one
        // Bitmap, and deallocate is what frees it.
        Bitmap bitmap = bitmaps.get(path);
        if (bitmap == null) {
            bitmap = new Bitmap(path);
            bitmaps.put(path, bitmap);
        }
        return bitmap;
    }

    /** The icon of a shop item, gun, gadget or pack. */
    public static Bitmap getIcon(String itemName) {
        return getBitmap("Images/GUI/icons/" + itemName);
    }

    public static Bitmap getGunIcon(String gunId) {
        return getIcon(gunId);
    }

    /** The large picture of an item on its store button. */
    public static Bitmap getItemImage(String itemId) {
        return getBitmap("Images/GUI/storeItemAssets/" + itemId);
    }

    /** USD, RC (cash), PC (gold) or time. */
    public static Bitmap getCurrencyBitmap(String currency) {
        return getBitmap("Images/GUI/currency/" + currency);
    }

    public static void deallocate() {
        // Every cached Bitmap is disposed first, then the map is emptied so later getBitmap calls
        // load fresh copies.
        Iterator<String> keys = bitmaps.keys();
        while (keys.hasNext()) {
            Bitmap bitmap = bitmaps.get(keys.next());
            if (bitmap != null) bitmap.dispose();
        }
        bitmaps.clear();
    }
    //endregion

    //region Conditions
    /**
     * key is "name" or "name|value": sound, music, vibration (the settings), selected|item (item
     * is selected), available|item (item is owned), checkCount|item (the player carries as many of
     * item as the shop allows), not|key (key is false); any other key is a Storage flag, set when
     * stored. button is the button asking, or null.
     */
    public static boolean evaluate(GUIButtonAbstract button, String key) {
        // Splits on the pipe character. For example, "available|gun2" gives the name "available"
        // and the value "gun2"; extra parts are ignored.
        String[] parts = Utility.splitByRegex(key, "\\|");
        String name = parts[0];
        String value = parts.length > 1 ? parts[1] : null;
        // The leading "not|" (4 characters) is dropped and the rest is evaluated, so
        // "not|selected|x" is the inverse of "selected|x" and negations can nest. A bare "not"
        // falls through to the Storage check.
        if (name.equals("not") && value != null) return !evaluate(button, key.substring(4));
        if (name.equals("sound")) return PlayerProfile.soundEnabled;
        if (name.equals("music")) return PlayerProfile.musicEnabled;
        if (name.equals("vibration")) return PlayerProfile.vibrationEnabled;
        // A key with no value is false for selected, available and checkCount.
        if (name.equals("selected")) return value != null && value.equals(selectedItem);
        if (name.equals("available")) return value != null && InformationCenter.isAvailable(value);
        if (name.equals("checkCount")) {
            return value != null && InformationCenter.isMaxed(value);
        }
        // The fallback uses the whole key, pipe included. For example, "tutorialDone" is true once
        // any string is stored under it.
        return Storage.getString(key, null) != null;
    }

    public static boolean checkCondition(GUIButtonAbstract button, String key) {
        // Gives the same result as evaluate. The button is passed along but none of the checks
        // read it.
        return evaluate(button, key);
    }
    //endregion
}
