/*
 * Holds one dynamically configured pack or offer built from a JSON object: the constructor parses
 * display attributes, spot lists, icon, action and shop-pallet settings, and fetches the pack's
 * asset files into DynamicIAPManager.directoryPath. Callers test a spot with canShowOnSpot, which
 * also records currentSpot, and then mark it with setState, so those two calls must run in that
 * order. A click either starts a store purchase or, for offers, opens a store page or URL, on a
 * background thread. onResume then judges whether the offer was completed; it receives that call
 * because the constructor registers the object as a lifecycle listener. Purchases are saved as
 * "Dynamic_<id>" preferences and reported to DynamicConfigManager.listener and to analytics.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicIAPProduct implements LifeCycleEventListener {

    /**
     * When true, parseShopPallet skips copying or downloading missing pallet files but still
     * builds the pallet data; downloadFiles ignores this flag.
     */
    public static boolean skipCopy;
    public int unlockLevel;
    public String packId;
    public JSONObject data;
    public Type type;
    /**
     * Points at this object so the constructor can register it as a listener and onPurchased can
     * hand it to DynamicConfigManager.listener.
     */
    public DynamicIAPProduct self = null;
    /**
     * Spot lists from the config, stored as String arrays under the keys "spot" (plain spots),
     * "fcfs" (one first-come-first-served group) and "icon_spot" (spots where the icon may show).
     */
    public DictionaryKeyValue spots = new DictionaryKeyValue();
    /**
     * Per-spot state for plain spots only; a spot gets an entry only if it was in the "spot" list,
     * and canShowOnSpot requires that entry.
     */
    public DictionaryKeyValue spotStates;
    public State state;
    /**
     * Milliseconds from parse time to expire_time; it stays 0 without expire_time, and
     * getRemainingTime recomputes from the JSON rather than counting this value down.
     */
    public long timeLimit;
    /**
     * delay, launchCount and minLaunchCount come from the top-level JSON, not from attributes;
     * launchCount holds maximum_launch_count.
     */
    public int delay;
    public int minLaunchCount;
    public int launchCount;
    public boolean lastChance;
    public String animation;
    public float iconX;
    public float iconY;
    public float iconScale;
    public float iconImportScale;
    public float positionX;
    public float positionY;
    public float importScale;
    public float scale;
    public String priceBone;
    public float priceFontScale;

    /**
     * Keys and values taken from output_ids entries written as "key|value".
     */
    public DictionaryKeyValue outputIds = new DictionaryKeyValue();
    /**
     * Stays null when condition_id is absent or is the literal string "null"; a non-null id sends
     * matchesCondition down the server-check path.
     */
    public String conditionId;

    public String assetId;
    public boolean stayAlive = false;

    public boolean consumable;
    /**
     * POPUP unless attributes.displayType names another kind.
     */
    public DisplayType displayType = DisplayType.POPUP;

    /**
     * Null unless the display type is COMBO; maps each sku_meta item's productId to its
     * DynamicComboProduct.
     */
    public DictionaryKeyValue comboProducts;
    public ShopPalletData shopPallet;

    /**
     * Set by onClick for offers so that the next onResume evaluates the offer once; rateStartTime
     * is the click time in milliseconds, and actionDelay is the number of milliseconds that must
     * be exceeded away from the app.
     */
    public boolean awaitingRate = false;
    public int actionDelay = 0;
    public long rateStartTime = 0;

    public String actionUrl = null;
    public ActionType actionType = ActionType.NONE;

    public IAPPurchase purchase;
    public String itemName;
    public String price;
    public String currency;
    public DictionaryKeyValue productInfo;
    public boolean owned;
    /**
     * Last spot passed to canShowOnSpot; setState and isIconSpotShown both act on it.
     */
    public String currentSpot;
    /**
     * One state shared by the whole fcfs group, so showing on any of its spots takes all of them
     * out of IDLE.
     */
    public State fcfsState;

    /**
     * Set by downloadFiles after its loop; they stay null if it returns early on a failed path
     * check, copy or download.
     */
    public File pngFile;
    public File atlasFile;
    public File jsonFile;
    public File skelFile;
    public File iconFile;

    public String timeBone;
    public float timeFontScale;

    public String fulfillMessage = null;

    public boolean flag;

    public enum DisplayType {
        POPUP, SCREEN, COMBO, SCROLLING
    }

    /**
     * parseAction here sets only NONE, RATE_APP and INSTALL_APP; SHOP is tested on combo items in
     * isComboComplete.
     */
    public enum ActionType {
        NONE, RATE_APP, INSTALL_APP, SHOP
    }

    public enum State {
        IDLE, ENABLED, SHOWN, PURCHASED, SHOWING, MINIMIZED
    }

    public enum Type {
        IAP, OFFER
    }

    /**
     * The attributes object is required: org.json's getJSONObject throws when it is missing, and
     * the catch then skips every later step. parseAttributes must run before downloadFiles because
     * the file paths use the assetId it sets.
     */
    public DynamicIAPProduct(JSONObject data, String packId) {
        self = this;
        // Registration is what lets onResume see the return from a rate or install link.
        ExtensionManager.lifeCycleEventListeners.add(self);

        this.packId = packId;
        DynamicIAPManager.log("Product ID to be displayed" + packId);
        this.data = data;
        spotStates = new DictionaryKeyValue();

        state = State.IDLE;
        // The fcfs group starts in the same IDLE state as the product.
        fcfsState = state;

        type = Type.IAP;

        try {
            parseAttributes(data.getJSONObject("attributes"));

            if (data.has("files")) {
                JSONArray files = data.getJSONArray("files");
                downloadFiles(files);
            }

            if (data.has("shopPallet")) {
                JSONObject shopPallet = data.getJSONObject("shopPallet");
                parseShopPallet(shopPallet);
            }

            if (data.has("unlockLevel")) {
                unlockLevel = data.getInt("unlockLevel");
            }

            if (data.has("icon")) {
                parseIcon(data.getJSONObject("icon"));
            }
            if(data.has("action")){
                parseAction(data.getJSONObject("action"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown type string resets actionType to NONE, while a missing type leaves the current
     * value; delay is in milliseconds, as onResume compares it with elapsed wall-clock time.
     */
    public final void parseAction(JSONObject data) {
        try {
            if (data.has("type")) {
                String type = data.getString("type");
                switch (type) {
                    case "rate_app":
                        actionType = ActionType.RATE_APP;
                        break;
                    case "install_app":
                        actionType = ActionType.INSTALL_APP;
                        break;
                    default:
                        actionType = ActionType.NONE;
                        break;
                }
            }
            if (data.has("url")) {
                actionUrl = data.getString("url");
            }
            if (data.has("delay")) {
                actionDelay = data.getInt("delay");
            }
            if (data.has("fulfillMessage")) {
                fulfillMessage = data.getString("fulfillMessage");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each combo item fetches its own store info; comboProducts must be non-null, which
     * parseAttributes arranges only for COMBO products.
     */
    public void fetchComboInfo() {
        Object[] products = comboProducts.values();
        for (int i = 0; i < products.length; i++) {
            ((DynamicComboProduct) products[i]).fetchProductInfo();
        }
    }

    /**
     * position is written as "x,y". A missing position, scale, import_scale or spot throws, which
     * leaves the remaining icon fields unset.
     */
    public final void parseIcon(JSONObject icon) {
        try {
            String[] position = icon.getString("position").split(",");
            iconX = Float.parseFloat(position[0]);
            iconY = Float.parseFloat(icon.getString("position").split(",")[1]);
            iconScale = Float.parseFloat(icon.getString("scale"));
            iconImportScale = Float.parseFloat(icon.getString("import_scale"));

            JSONArray spotArray = icon.getJSONArray("spot");
            String[] tempS = new String[spotArray.length()];
            int index = 0;
            // tempS keeps each entry at its own index, unlike the plain spot list in
            // parseAttributes, which packs its entries to the front.
            for (int i = 0; i < spotArray.length(); i++) {
                if (spotArray.getString(i) != null) {
                    tempS[i] = spotArray.getString(i);
                    index++;
                }
            }
            if (index > 0) {
                this.spots.put("icon_spot", tempS);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when each combo item is either bought or is a SHOP action item; an empty combo counts
     * as complete. comboProducts must already be set.
     */
    public boolean isComboComplete() {
        Object[] products = comboProducts.values();
        for (int i = 0; i < products.length; i++) {
            if (!((DynamicComboProduct) products[i]).isPurchased() && ((DynamicComboProduct) products[i]).actionType != ActionType.SHOP) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scheduling values are read from the top-level data field and display values from meta (the
     * attributes object). Nothing is parsed when packId is null.
     */
    public final void parseAttributes(JSONObject meta) {
        String[] tempS;
        if (this.packId != null) {
            try {

                if (data.has("expire_time")) {
                    // Example: an expire_time 10,000 ms after now gives timeLimit 10000; a time
                    // already past gives a negative value.
                    timeLimit = data.getLong("expire_time") - System.currentTimeMillis();
                }
                if (data.has("delay")) {
                    delay = Integer.parseInt(data.getString("delay"));
                }
                if (data.has("maximum_launch_count")) {
                    launchCount = Integer.parseInt(data.getString("maximum_launch_count"));
                }
                if (data.has("minimum_launch_count")) {
                    minLaunchCount = Integer.parseInt(data.getString("minimum_launch_count"));
                }
                if (data.has("type")) {
                    String type = data.getString("type");
                    switch (type) {
                        case "offer":
                            this.type = Type.OFFER;
                            break;
                        default:
                            this.type = Type.IAP;
                            break;
                    }
                }

                if (meta.has("animation")) {
                    this.animation = meta.getString("animation");
                }
                if (meta.has("last_chance")) {
                    this.lastChance = Boolean.parseBoolean(meta.getString("last_chance"));
                }

                if (meta.has("spot")) {
                    JSONArray spotArray = meta.getJSONArray("spot");
                    if (spotArray != null) {
                        // Plain entries are packed to the front of tempS: with
                        // ["home","a|b","shop"] it becomes ["home","shop",null], and fcfs becomes
                        // ["a","b"].
                        tempS = new String[spotArray.length()];
                        int index = 0;
                        for (int i = 0; i < spotArray.length(); i++) {
                            // Entries of the form "a|b|c" form one first-come-first-served group
                            if (spotArray.getString(i) != null && spotArray.getString(i).contains("|")) {
                                this.spots.put("fcfs", spotArray.getString(i).split("\\|"));
                            } else if (spotArray.getString(i) != null) {
                                tempS[index] = spotArray.getString(i);
                                // Only plain spots get a per-spot state entry, and canShowOnSpot
                                // later requires that entry.
                                this.spotStates.put(spotArray.getString(i), State.IDLE);
                                index++;
                            }
                        }
                        if (index > 0) {
                            this.spots.put("spot", tempS);
                        }
                    } else {
                        state = State.ENABLED;
                    }

                }

                if (meta.has("position")) {
                    this.positionX = Float.parseFloat(meta.getString("position").split(",")[0]);
                    this.positionY = Float.parseFloat(meta.getString("position").split(",")[1]);
                }
                // importScale falls back to 1 when absent, while scale keeps only the first value
                // of a comma list, so "0.8,0.9" gives 0.8.
                this.importScale = 1f;
                if (meta.has("import_scale")) {
                    this.importScale = Float.parseFloat(meta.getString("import_scale"));
                }
                if (meta.has("scale")) {
                    this.scale = Float.parseFloat(meta.getString("scale").split(",")[0]);
                }

                if (meta.has("priceBone")) {
                    this.priceBone = meta.getString("priceBone");
                }

                if (meta.has("price_font_scale")) {
                    this.priceFontScale = Float.parseFloat(meta.getString("price_font_scale"));
                }

                if (meta.has("timeBone")) {
                    this.timeBone = meta.getString("timeBone");
                }

                if (meta.has("time_font_scale")) {
                    this.timeFontScale = Float.parseFloat(meta.getString("time_font_scale"));
                }

                if (meta.has("stayAlive")) {
                    this.stayAlive = meta.getBoolean("stayAlive");
                }

                if (meta.has("condition_id") && !meta.getString("condition_id").equalsIgnoreCase("null")) {
                    this.conditionId = meta.getString("condition_id");
                }

                if (meta.has("output_ids")) {
                    JSONArray idsArray = meta.getJSONArray("output_ids");
                    for (int i = 0; i < idsArray.length(); i++) {
                        // Example: "coins|500" stores coins mapped to 500.
                        String[] temp = idsArray.getString(i).split("\\|");
                        this.outputIds.put(temp[0], temp[1]);
                    }
                }

                if (meta.has("asset_id")) {
                    this.assetId = meta.getString("asset_id");
                } else {
                    // An empty assetId makes downloadFiles store files directly under
                    // directoryPath.
                    this.assetId = "";
                }

                if (meta.has("displayType")) {
                    String displayType = meta.getString("displayType");
                    switch (displayType) {
                        case "comboPopUp":
                            this.displayType = DisplayType.COMBO;
                            break;
                        case "screen":
                            this.displayType = DisplayType.SCREEN;
                            break;
                        case "scrollingScreen":
                            this.displayType = DisplayType.SCROLLING;
                            break;
                        default:
                            this.displayType = DisplayType.POPUP;
                            break;
                    }
                }
                // A COMBO product needs sku_meta; each entry becomes a DynamicComboProduct keyed
                // by its productId.
                if (this.displayType == DisplayType.COMBO) {
                    JSONArray idsArray = meta.getJSONArray("sku_meta");
                    for (int i = 0; i < idsArray.length(); i++) {
                        DynamicComboProduct comboProduct = new DynamicComboProduct(idsArray.getJSONObject(i), packId);
                        if (comboProducts == null) {
                            comboProducts = new DictionaryKeyValue();
                        }
                        comboProducts.put(comboProduct.productId, comboProduct);
                    }
                }

                // SCROLLING products default to consumable, but an explicit consumable value still
                // wins because it is read afterward.
                if (this.displayType == DisplayType.SCROLLING) {
                    this.consumable = true;
                }

                if (meta.has("consumable")) {
                    this.consumable = Boolean.parseBoolean(meta.getString("consumable"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each URL's last path segment becomes the local file name, and the last name containing
     * "icon" becomes the icon file. Files already on disk are neither copied nor downloaded again.
     */
    public final void downloadFiles(JSONArray fileArray) {

        String iconFileName = "";
        try {
            for (int i = 0; i < fileArray.length(); i++) {
                String fileURL = fileArray.getString(i);
                String fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1);

                if (fileName.contains("icon")) {
                    iconFileName = fileName;
                }

                String filePath = "";

                if (assetId != null && !assetId.equals("") && !assetId.equals("null")) {
                    filePath = DynamicIAPManager.directoryPath + "/" + assetId + "/" + fileName;
                } else {
                    filePath = DynamicIAPManager.directoryPath + "/" + fileName;
                }

                // Rejects names that resolve outside directoryPath, such as ones with .. segments;
                // returning here also skips setting the file fields below.
                if (!isInsideDirectory(filePath)) {
                    DynamicIAPManager.log("Invalid file path " + fileURL);
                    return;
                }

                File file = new File(filePath);
                if (!file.exists()) {
                    // URLs starting with "assets/" are copied from the app package; every other
                    // URL is downloaded.
                    if (fileURL.startsWith("assets/")) {
                        if (!Utility.copyFileFromAssets(fileURL, filePath)) {
                            DynamicIAPManager.log("Failed to copy file " + fileURL);
                            return;
                        }
                    } else if (!Utility.downloadFile(fileURL, filePath)) {
                        DynamicIAPManager.log("Failed to download file " + fileURL);
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These paths always include assetId, so with an empty assetId they resolve to
        // directoryPath itself, which is where the loop stored the files.
        atlasFile = new File(DynamicIAPManager.directoryPath + "/" + assetId + "/" + "skeleton.atlas");
        pngFile = new File(DynamicIAPManager.directoryPath + "/" + assetId + "/" + "skeleton.png");
        jsonFile = new File(DynamicIAPManager.directoryPath + "/" + assetId + "/" + "skeleton.json");
        skelFile = new File(DynamicIAPManager.directoryPath + "/" + assetId + "/" + "skeleton.skel");
        if (iconFileName.equalsIgnoreCase("")) {
            iconFile = new File(DynamicIAPManager.directoryPath + "/" + assetId + "/" + "icon.png");
        } else {
            iconFile = new File(DynamicIAPManager.directoryPath + "/" + assetId + "/" + iconFileName);
        }

    }

    /**
     * True when currentSpot is an icon spot and either that plain spot or the fcfs group has
     * reached SHOWN, meaning the pack was already shown there or in its group.
     */
    public boolean isIconSpotShown() {
        if (spots.containsKey("icon_spot")) {
            String[] iconSpots = (String[]) spots.get("icon_spot");
            for (String spot : iconSpots) {
                if (spot.equalsIgnoreCase(currentSpot)) {
                    if ((spotStates.containsKey(currentSpot) && spotStates.get(currentSpot) == State.SHOWN) || fcfsState == State.SHOWN)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches the purchase to the first combo item with the same productId: a consumable item is
     * consumed at once, while any other item keeps the purchase on itself. A null purchase is
     * ignored.
     */
    public final void applyComboPurchase(IAPPurchase purchase) {
        if (purchase == null) return;
        String productId = purchase.productId;
        Object[] comboProducts = this.comboProducts.values();
        for (int i = 0; i < comboProducts.length; i++) {
            DynamicComboProduct product = (DynamicComboProduct) comboProducts[i];
            if (product.productId.equals(productId)) {
                if (product.consumable) {
                    IAP.consume(purchase);
                } else {
                    product.purchase = purchase;
                }
                break;
            }
        }
    }

    /**
     * The pallet folder comes from shopAssetId, or else from the URL's parent folder: for
     * "packs/blue/bg.png" that is "blue", giving directoryPath/shopPallet/blue/bg.png. Any failure
     * sets DynamicIAPManager.downloadFailed and stops the loop.
     */
    public final void parseShopPallet(JSONObject shopPallet) {
        try {

            JSONArray fileArray = shopPallet.getJSONArray("files");
            String assetId = "";
            for (int i = 0; i < fileArray.length(); i++) {
                String fileURL = fileArray.getString(i);
                String[] fileNameArray = fileURL.split("/");
                String fileName = fileNameArray[fileNameArray.length - 1];

                if (shopPallet.has("shopAssetId")) {
                    assetId = shopPallet.getString("shopAssetId");
                }
                if (assetId == null || assetId.equals("") || assetId.equals("null")) {
                    assetId = fileNameArray[fileNameArray.length - 2];
                }

                String filePath = DynamicIAPManager.directoryPath + "/shopPallet/" + assetId + "/" + fileName;

                if (!isInsideDirectory(filePath)) {
                    DynamicIAPManager.downloadFailed = true;
                    DynamicIAPManager.log("Invalid file path " + fileURL);
                    return;
                }

                File file = new File(filePath);
                if (!skipCopy && !file.exists()) {
                    if (fileURL.startsWith("assets/")) {
                        if (!Utility.copyFileFromAssets(fileURL, filePath)) {
                            DynamicIAPManager.downloadFailed = true;
                            DynamicIAPManager.log("Failed to copy file " + fileURL);
                            return;
                        }
                    } else if (!Utility.downloadFile(fileURL, filePath)) {
                        DynamicIAPManager.downloadFailed = true;
                        DynamicIAPManager.log("Failed to download file " + fileURL);
                        return;
                    }
                }

                // Rebuilt for every file, so the object from the last iteration remains; with an
                // empty files array shopPallet stays null.
                this.shopPallet = new ShopPalletData(DynamicIAPManager.directoryPath, assetId, shopPallet);
            }
        } catch (JSONException e) {
            DynamicIAPManager.downloadFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and links. The trailing separator keeps
     * a sibling such as dir2 from passing as inside dir, and a path that cannot be resolved counts
     * as outside.
     */
    private static boolean isInsideDirectory(String path) {
        try {
            String base = new File(DynamicIAPManager.directoryPath + "/").getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return new File(path).getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Expects the store info keys iap_item_name, iap_item_price and iap_item_currency, and keeps
     * the whole dictionary as well.
     */
    public void setProductInfo(DictionaryKeyValue item) {
        this.itemName = item.get("iap_item_name").toString();
        this.price = item.get("iap_item_price").toString();
        this.currency = item.get("iap_item_currency").toString();
        this.productInfo = item;
    }

    /**
     * A product that can show on the spot and has no condition_id matches at once. One with a
     * condition_id is queued for the server check (DynamicIAPManager.checkServerConditions), which
     * enables and applies it if the server agrees, so it does not match here.
     */
    public boolean matchesCondition(String spot) {
        if (!canShowOnSpot(spot)) {
            return false;
        }
        if (conditionId == null) {
            return true;
        }
        DynamicIAPManager.conditionId += conditionId + "|";
        DynamicIAPManager.products.add(this);
        return false;
    }

    /**
     * Reads back the "Dynamic_<id>" flag saved when the pack was bought. A combo also fetches its
     * items' purchases from the store (so call it off the UI thread) and counts as bought once
     * every required item is.
     */
    public void loadState() {
        if ("true".equals(Utility.getPreference("Dynamic_" + packId, null))) {
            state = State.PURCHASED;
        }
        if (comboProducts != null) {
            fetchComboInfo();
            if (isComboComplete()) {
                state = State.PURCHASED;
            }
        }
    }

    public boolean isPurchased() {
        return state == State.PURCHASED;
    }

    /**
     * Time left until expire_time, counted from now; without an expire_time it is timeLimit (0).
     */
    public long getRemainingTime() {
        if (data != null && data.has("expire_time")) {
            return data.optLong("expire_time") - System.currentTimeMillis();
        }
        return timeLimit;
    }

    /**
     * Whether the product is still on offer now, for a panel already shown: not bought, and not
     * past its expiry unless it has its last chance. The launch count is not checked here: it was
     * used when DynamicIAPManager.isProductAvailable let the product show in this session.
     */
    public boolean isAvailable() {
        if (state == State.PURCHASED) {
            return false;
        }
        // Offers and scrolling screens ignore expiry entirely.
        if (type == Type.OFFER || displayType == DisplayType.SCROLLING) {
            return true;
        }
        return getRemainingTime() >= 0 || lastChance;
    }

    /**
     * Also records the spot for later calls to setState and isIconSpotShown. Plain spots match
     * whatever their state is. Spots in the fcfs group match only while the group as a whole is
     * still IDLE.
     */
    public boolean canShowOnSpot(String spot) {
        // Stored before any check, so a later setState applies to this spot even when nothing
        // matched.
        this.currentSpot = spot;

        if (this.spots.containsKey("spot")) {
            String[] spots = (String[]) this.spots.get("spot");
            for (String value : spots) {
                // A plain spot stays available whatever its state; it only has to be present in
                // spotStates.
                if (value.equalsIgnoreCase(spot) && spotStates.containsKey(spot)) {
                    return true;
                }
            }
        }
        if (this.spots.containsKey("fcfs")) {
            String[] spots = (String[]) this.spots.get("fcfs");
            for (String value : spots) {
                if (value.equalsIgnoreCase(spot) && fcfsState == State.IDLE) {
                    return true;
                }
            }
        }
        // Icon spots match only after the spot's own state or the fcfs group's state has become
        // SHOWN, so the icon follows an earlier panel.
        if (this.spots.containsKey("icon_spot")) {
            String[] iconSpots = (String[]) this.spots.get("icon_spot");
            for (String value : iconSpots) {
                if (value.equalsIgnoreCase(spot) && spotStates.containsKey(spot) && spotStates.get(spot) == State.SHOWN || fcfsState == State.SHOWN)
                    return true;
            }
        }
        return false;
    }

    /**
     * Must follow canShowOnSpot, which sets currentSpot. A plain spot updates only its own entry,
     * while an fcfs spot updates the state shared by the whole group.
     */
    public void setState(State spotState) {
        if (this.spots.containsKey("spot")) {
            String[] spots = (String[]) this.spots.get("spot");
            for (String value : spots) {
                if (value.equalsIgnoreCase(currentSpot)) {
                    this.spotStates.put(currentSpot, spotState);
                }
            }
        }
        if (this.spots.containsKey("fcfs")) {
            String[] spots = (String[]) this.spots.get("fcfs");
            for (String value : spots) {
                if (value.equalsIgnoreCase(currentSpot)) {
                    this.fcfsState = spotState;
                }
            }
        }
    }

    /**
     * Runs on a new thread, so the caller returns at once; for IAP packs, consumable is passed
     * through to the store purchase.
     */
    public void onClick(boolean consumable) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case OFFER:
                            if (actionType == ActionType.RATE_APP) {
                                awaitingRate = true;
                                // Opens this app's store page; awaitingRate makes the next
                                // onResume judge the time spent away, measured from rateStartTime.
                                Utility.openUrl("market://details?id=" + ((Context) ExtensionManager.context).getPackageName());
                                trackEvent(EVENTS.CLICK);
                                rateStartTime = System.currentTimeMillis();
                            } else if (actionType == ActionType.INSTALL_APP && actionUrl != null) {
                                // Install offers also wait for onResume, but they record no click
                                // event and no start time.
                                awaitingRate = true;
                                Utility.openUrl(actionUrl);
                            }
                            break;

                        default:
                            startPurchaseOf(DynamicIAPProduct.this, packId, consumable);
                            break;
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The outcome comes from IAP.getResponseCode after purchaseProduct. 101 is tracked as a
     * purchase and 103 as already purchased, and both mark the pack bought through onPurchased;
     * 105 is tracked as cancelled. Any other code tracks nothing and leaves state unchanged.
     */
    public final void startPurchase(String packId, boolean consumable) {
        purchase = IAP.purchaseProduct(packId, "", consumable);

        switch (IAP.getResponseCode()) {
            case 101:
                trackEvent(EVENTS.PURCHASE);
                onPurchased(purchase);
                break;
            case 103:
                trackEvent(EVENTS.ALREADY_PURCHASED);
                onPurchased(purchase);
                break;
            case 105:
                trackEvent(EVENTS.PURCHASE_CANCELLED);
                break;
        }
    }

    /**
     * Saves the bought product's flag first, then notifies the listener. A combo becomes
     * PURCHASED, and saves the pack flag that loadState reads, only once every required item is
     * bought; any other product becomes PURCHASED at once.
     */
    public void onPurchased(IAPPurchase refinedPurchase) {
        Utility.saveData("Dynamic_" + refinedPurchase.productId, "true");
        DynamicConfigManager.listener.onProductPurchased(self, refinedPurchase.productId);
        if (this.displayType == DisplayType.COMBO) {
            applyComboPurchase(refinedPurchase);
            if (isComboComplete()) {
                Utility.saveData("Dynamic_" + packId, "true");
                state = State.PURCHASED;
            }
        } else {
            state = State.PURCHASED;
        }
    }

    public enum EVENTS {
        IMPRESSION,
        CLICK,
        PURCHASE,
        ALREADY_PURCHASED,
        PURCHASE_CANCELLED,
        OFFER_COMPLETE,
        OFFER_INCOMPLETE,
        DISMISS,
    }

    /**
     * Each event is sent with the pack id and the current DynamicConfigManager.screenName, not
     * currentSpot; impression and click use offer_ names for offers.
     */
    public void trackEvent(EVENTS event) {
        DictionaryKeyValue tempDKV = new DictionaryKeyValue();
        tempDKV.put("pack", packId);
        tempDKV.put("spot", DynamicConfigManager.screenName);
        String eventName = "";
        switch (event) {
            case IMPRESSION:
                eventName = "pack_impression";
                if (type == Type.OFFER) {
                    eventName = "offer_impression";
                }
                break;
            case CLICK:
                eventName = "pack_click";
                if (type == Type.OFFER) {
                    eventName = "offer_click";
                }
                break;
            case DISMISS:
                eventName = "pack_dismiss";
                break;
            case PURCHASE:
                eventName = "pack_purchase";
                break;
            case PURCHASE_CANCELLED:
                eventName = "pack_purchaseCancelled";
                break;
            case ALREADY_PURCHASED:
                eventName = "pack_alreadyPurchased";
                break;
            case OFFER_COMPLETE:
                eventName = "offer_complete";
                break;
            case OFFER_INCOMPLETE:
                eventName = "offer_incomplete";
                break;
        }

        // Every EVENTS value maps to a name, so this guard matters only if a value is added
        // without a matching case.
        if (!eventName.equalsIgnoreCase(""))
            AnalyticsManager.logEvent(eventName, tempDKV, false);
    }

    @Override
    public void onResume(Object o) {
        if (awaitingRate) {
            // Clearing the flag first means each return from the store page is judged once.
            awaitingRate = false;
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case OFFER:
                                if (actionType == ActionType.RATE_APP) {
                                    // Example: with actionDelay 5000, returning after 8000 ms
                                    // counts as complete, and returning after 3000 ms counts as
                                    // incomplete.
                                    if ((System.currentTimeMillis() - rateStartTime) > actionDelay) {
                                        trackEvent(EVENTS.OFFER_COMPLETE);
                                        onPurchased(getPurchase(DynamicIAPProduct.this));
                                    } else {
                                        trackEvent(EVENTS.OFFER_INCOMPLETE);
                                        // An incomplete offer is still marked PURCHASED, so it is
                                        // not offered again either way, but nothing is saved and
                                        // the listener is not told.
                                        state = State.PURCHASED;
                                    }
                                } else if (actionType == ActionType.INSTALL_APP) {

                                }
                                break;
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static forwarders used from the anonymous Runnables; they only call through to the given
     * instance.
     */
    public static void startPurchaseOf(DynamicIAPProduct product, String packId, boolean consumable) {
        product.startPurchase(packId, consumable);
    }

    public static IAPPurchase getPurchase(DynamicIAPProduct product) {
        return product.purchase;
    }

    /**
     * Among the lifecycle callbacks only onResume does work; onStop, onStart, onBackPressed,
     * onDestroy, onPause and onActivityResult are empty.
     */
    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onBackPressed(Object o) {

    }

    @Override
    public void onDestroy(Object o) {

    }

    @Override
    public void onPause(Object o) {

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Object data) {

    }
}
