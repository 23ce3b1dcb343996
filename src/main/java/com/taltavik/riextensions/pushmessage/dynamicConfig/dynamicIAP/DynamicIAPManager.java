/*
 * Loads remotely configured in-app purchase products and offers, prices them through the store,
 * and hands them to a listener when a screen or spot asks for them. initialize resets all static
 * state and starts cloud sync; onCloudSyncComplete then runs loadAllConfigs once, which parses
 * offers, reconciles the received config with the saved copy by signature, merges variants and
 * picks the saved campaign's product list. evaluateProducts queries the store on a background
 * thread, then loads background spine files and sets productsReady. setupProduct filters products
 * through isProductAvailable and records their spots in params, which onScreenChanged later reads
 * to show products and start a server condition check.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicIAPManager extends DynamicConfigManager {
    /**
     * Singleton shared by the static and instance methods; initialize nulls it and builds a new
     * one, so each initialize starts with an empty params map.
     */
    public static DynamicIAPManager instance = null;
    /**
     * Product id to DynamicIAPProduct: offers are keyed "100", "101", … by position, IAP entries
     * by iap_product_id, and purchased normal or combo products are removed.
     */
    public static DictionaryKeyValue productMap;
    /**
     * "default" maps to the base iap_product array; every other key is a variant id mapped to its
     * array after defaults are merged in.
     */
    public static DictionaryKeyValue variantMap;
    /**
     * Read by checkServerConditions and cleared, together with conditionId, after every background
     * condition check.
     */
    public static ArrayList<DynamicIAPProduct> products;
    /**
     * Pipe-separated condition ids sent to the server; a trailing "|" is trimmed before sending.
     */
    public static String conditionId = "";
    public static String directoryPath;
    /**
     * Received config, replaced by the saved copy when the signatures match, and persisted under
     * "iap_dynamic_config".
     */
    public static JSONObject iapConfig = null;
    public static JSONObject offerConfig = null;
    public static ArrayList<BackgroundSpineAssets> backgroundSpineAssets;
    /**
     * downloadFailed is set by any background spine path, copy, download or JSON failure;
     * cloudSynced makes onCloudSyncComplete run once per initialize; productsReady is set when
     * evaluation finishes.
     */
    public static boolean downloadFailed, cloudSynced, productsReady;
    /**
     * Stays "not_set" unless the saved iap_campaign_id names a key in variantMap.
     */
    public static String campaignId = "not_set";

    /**
     * When set, store queries are replaced by fixed values: name "TEST", price "0.99", currency
     * "$".
     */
    public static boolean testMode = false;
    /**
     * Lets isProductAvailable decrement a launch count for only the first qualifying product after
     * each initialize.
     */
    public static boolean launchCountUpdated;

    public static DynamicIAPManager getInstance() {
        if (instance == null) {
            instance = new DynamicIAPManager();
        }
        return instance;
    }


    /**
     * Resets every static field before storing the new configs, so repeated calls never mix data
     * from an earlier config. Cloud sync is started last, after instance, configs, directory path
     * and params are set; an exception from it is printed and swallowed, leaving cloudSynced
     * false.
     */
    public static void initialize(JSONObject iapVal, JSONArray cloudSyncData, JSONObject offerVal) {
        productsReady = false;
        downloadFailed = false;
        log("init called");
        campaignId = "not_set";
        instance = null;
        launchCountUpdated = false;
        productMap = new DictionaryKeyValue();
        variantMap = new DictionaryKeyValue();
        products = new ArrayList<>();
        conditionId = "";
        iapConfig = null;
        offerConfig = null;
        directoryPath = null;
        cloudSynced = false;

        instance = getInstance();
        iapConfig = iapVal;
        offerConfig = offerVal;
        directoryPath = getDataDir("dynamiciap");
        log("Received directory path");

        // Spot or screen name to list of product ids; filled by mapProductToValues and read by
        // onScreenChanged.
        instance.params = new DictionaryKeyValue();

        try {
            DynamicIAPCloudSync.init(cloudSyncData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Later calls are ignored until initialize clears cloudSynced again.
     */
    public void onCloudSyncComplete() {
        log("OnCloudSyncComplete called");
        if (!cloudSynced) {
            cloudSynced = true;
            // as cloud data is available, load config and get iap product
            instance.loadAllConfigs();
        }
    }

    // This method is to Load All IAP configs
    public final void loadAllConfigs() {
        // Offers are parsed first straight from offerConfig; loadSavedConfig must run before
        // parseIapProducts so products come from the chosen config. Any exception skips the
        // remaining steps.
        try {
            registerManager(instance);
            parseOffers();
            loadSavedConfig();
            parseIapProducts();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides which IAP config is used: a received config with a new signature wipes the saved
     * data and is saved; a matching signature keeps the saved copy; with nothing saved the
     * received config is saved. With no config received, the saved copy is used; a received config
     * without "signature" is used but not saved.
     */
    public final void loadSavedConfig() {
        JSONObject configFromLocal = null;
        String saved = Utility.getPreference("iap_dynamic_config", null);
        if (saved != null) {
            try {
                // A corrupt saved string is printed and treated as absent.
                configFromLocal = new JSONObject(saved);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (iapConfig != null && iapConfig.has("signature")) {
            try {
                if (configFromLocal != null) {
                    // Checks if the received signature differs from the signature stored locally
                    if (!configFromLocal.getString("signature").equalsIgnoreCase(iapConfig.getString("signature"))) {
                        clearDynamicConfig(configFromLocal);
                        saveConfig();
                    } else {
                        // The saved copy wins because it carries launch count and last_chance
                        // changes written by isProductAvailable.
                        iapConfig = configFromLocal;
                    }
                } else {
                    saveConfig();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (iapConfig == null && configFromLocal != null) {
            // no config received, fall back to the saved one
            iapConfig = configFromLocal;
        }
    }

    /**
     * iapConfig must be non-null here, or toString throws.
     */
    public static void saveConfig() {
        Utility.savePreference("iap_dynamic_config", iapConfig.toString());
    }

    public final void parseIapProducts() {
        if (DynamicIAPManager.iapConfig != null && DynamicIAPManager.iapConfig.has("iap_product")) {
            JSONArray arr = null;
            try {
                arr = DynamicIAPManager.iapConfig.getJSONArray("iap_product");

                try {
                    // getJSONObject throws when "variants" is missing, so the inner catch leaves
                    // arr as the default list and skips campaign selection.
                    if (iapConfig.getJSONObject("variants") != null) {
                        JSONObject vars = iapConfig.getJSONObject("variants");

                        variantMap.put("default", arr);

                        Iterator<String> iter = vars.keys();
                        while (iter.hasNext()) {
                            String varId = iter.next();
                            JSONArray varArray = vars.getJSONObject(varId).getJSONArray("iap_product");

                            // fill keys missing in the variant from the default product at the same index
                            for (int i = 0; i < varArray.length(); ++i) {
                                JSONObject def = arr.getJSONObject(i);
                                if (def == null) break;

                                JSONObject cjson = varArray.getJSONObject(i);
                                if (cjson == null) break;

                                Iterator<String> c = def.keys();
                                while (c.hasNext()) {
                                    String key = c.next();
                                    if (!cjson.has(key)) {
                                        cjson.put(key, def.get(key));
                                    }
                                }

                                Debug.print(cjson + "");
                            }

                            variantMap.put(varId, varArray);
                        }

                        Debug.print("DONE");
                        // Unless FirebaseRemoteConfigImpl.USE_LOCAL_STORAGE is set, waits
                        // ExtensionManager.waitDuration before the saved campaign value is read.
                        if (!FirebaseRemoteConfigImpl.USE_LOCAL_STORAGE)
                            Utility.waitFor((int) ExtensionManager.waitDuration);

                        // Apply campaign preference: which variant to use for iap products
                        DictionaryKeyValue values = Utility.getSavedValues(false);
                        // An unknown campaign id keeps the default list and campaignId "not_set".
                        // The id "default" itself selects the base list and sets campaignId to
                        // "default".
                        if (values.containsKey("iap_campaign_id")) {
                            JSONArray cmp = (JSONArray) variantMap.get(values.get("iap_campaign_id"));
                            if (cmp != null) {
                                campaignId = (String) values.get("iap_campaign_id");
                                arr = cmp;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayList<String> productIdsArrayList = new ArrayList<String>();
                ArrayList<DynamicIAPProduct> comboProducts = new ArrayList<DynamicIAPProduct>();
                ArrayList<DynamicIAPProduct> scrollingProducts = new ArrayList<DynamicIAPProduct>();

                // Every entry goes into productMap; a repeated iap_product_id overwrites the
                // earlier object. Entries with no "type" or type "iap" are sorted by displayType
                // for store evaluation. Any other type is set up immediately without store info,
                // so setupProduct takes its applyProduct path unless product info is already
                // present.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject product = arr.getJSONObject(i);
                    String productId = product.getString("iap_product_id");
                    DynamicIAPProduct prod = new DynamicIAPProduct(product, productId);
                    productMap.put(productId, prod);
                    if (product.has("type") == false || (product.has("type") && product.getString("type").equalsIgnoreCase("iap"))) {
                        if (prod.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                            scrollingProducts.add(prod);
                        } else if (prod.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                            comboProducts.add(prod);
                        } else {      // NORMAL TYPE
                            productIdsArrayList.add(productId);
                        }
                    } else {
                        setupProduct((DynamicIAPProduct) productMap.get(productId), true);
                    }
                }

                // Keeps config order, because evaluateProducts pairs productIds[i] with the store
                // result at index i.
                String[] productIds = new String[productIdsArrayList.size()];
                for (int i = 0; i < productIds.length; i++) {
                    productIds[i] = productIdsArrayList.get(i);
                }

                evaluateProducts(productIds, comboProducts, scrollingProducts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final void parseOffers() {
        if (DynamicIAPManager.offerConfig != null && DynamicIAPManager.offerConfig.has("offer_product")) {
            try {
                JSONArray arr = DynamicIAPManager.offerConfig.getJSONArray("offer_product");

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject product = arr.getJSONObject(i);
                    String productId = "" + (i + 100);
                    DynamicIAPProduct prod = new DynamicIAPProduct(product, productId);
                    prod.type = DynamicIAPProduct.Type.OFFER;

                    productMap.put(productId, prod);
                    setupProduct(prod, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final void evaluateProducts(final String[] productIds, final ArrayList<DynamicIAPProduct> comboProducts, final ArrayList<DynamicIAPProduct> scrollingProducts) {
        // In test mode productsReady is set as soon as the test thread starts, and background
        // spine assets are not loaded.
        if (testMode) {
            evaluateProductsAsync(productIds, comboProducts, scrollingProducts);
            productsReady = true;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        log("Evaluate IAP Products getProductInfo");
                        IAPProduct[] productsInfo = IAP.getProductsById(productIds);
                        log("IAP Products Info " + (productsInfo != null));

                        for (int i = 0; productsInfo != null && i < productsInfo.length; i++) {
                            String[] item = productsInfo[i].getKey().split("@");
                            String itemName = item[0];
                            if ((item[0]).contains("(")) {
                                itemName = (item[0]).substring(item[0].indexOf("("));
                            }

                            String itemPrice = item[3];
                            String itemCurrency = item[4];
                            IAPPurchase purchases = productsInfo[i].purchases;
                            // When the inherited fetching flag is false and the store reports a
                            // purchase, the product is marked with the preference "Dynamic_<id>"
                            // and dropped from productMap instead of being set up.
                            if (!fetching && purchases != null) {
                                log("removing product because already purchased");
                                Utility.savePreference("Dynamic_" + productsInfo[i].productId, "true");
                                productMap.remove(productsInfo[i].productId);
                            } else {
                                DynamicIAPProduct product = (DynamicIAPProduct) productMap.get(productIds[i]);
                                DictionaryKeyValue productInfo = new DictionaryKeyValue();
                                productInfo.put("iap_item_name", itemName);
                                productInfo.put("iap_item_price", itemPrice);
                                productInfo.put("iap_item_currency", itemCurrency);
                                product.setProductInfo(productInfo);
                                setupProduct(product, true);
                            }
                        }

                        // An exception from the scrolling query jumps to the catch below, so combo
                        // removal and the config save are skipped.
                        updateProductInfo(scrollingProducts);
                        removePurchasedProducts(comboProducts);
                        // Persists the config, including variant arrays merged with defaults.
                        Utility.savePreference("iap_dynamic_config", iapConfig.toString());

                    } catch (Exception e) {
                        log("evaluate IAP Products exception");
                        e.printStackTrace();
                    }


                    try {
                        // A missing "backgroundSpine" object throws JSONException and sets
                        // downloadFailed; productsReady below is still set.
                        loadBackgroundSpineAssets(DynamicIAPManager.iapConfig.getJSONObject("backgroundSpine"));
                    } catch (JSONException e) {
                        downloadFailed = true;
                        e.printStackTrace();
                    }

                    productsReady = true;
                }
            }).start();
        }
    }

    /**
     * Scrolling products are priced by packId; a purchased one only gets owned = true and stays in
     * productMap, then is still set up. Exceptions propagate to the caller's thread handler.
     */
    public final void updateProductInfo(ArrayList<DynamicIAPProduct> products) {
        if (testMode) {
            setTestProductInfo(products);
        } else {

            String[] productIds = new String[products.size()];
            for (int i = 0; i < productIds.length; i++) {
                productIds[i] = products.get(i).packId;
            }

            IAPProduct[] productsInfo = IAP.getProductsById(productIds);

            for (int i = 0; i < products.size(); i++) {
                String[] item = productsInfo[i].getKey().split("@");
                String itemName = item[0];
                if ((item[0]).contains("(")) {
                    itemName = (item[0]).substring(item[0].indexOf("("));
                }

                String itemPrice = item[3];
                String itemCurrency = item[4];
                IAPPurchase purchases = productsInfo[i].purchases;
                if (!fetching && purchases != null) {
                    products.get(i).owned = true;
                }

                DictionaryKeyValue productInfo = new DictionaryKeyValue();
                productInfo.put("iap_item_name", itemName);
                productInfo.put("iap_item_price", itemPrice);
                productInfo.put("iap_item_currency", itemCurrency);
                products.get(i).setProductInfo(productInfo);
                setupProduct(products.get(i), true);
            }
        }
    }

    /**
     * Test counterpart of updateProductInfo: the same setup path, but name "TEST", price "0.99"
     * and currency "$" are fixed for every product.
     */
    public final void setTestProductInfo(ArrayList<DynamicIAPProduct> products) {
        String[] productIds = new String[products.size()];
        for (int i = 0; i < productIds.length; i++) {
            productIds[i] = products.get(i).packId;
        }

        IAPProduct[] productsInfo = IAP.getProductsById(productIds);

        for (int i = 0; i < products.size(); i++) {
            String allDetails = "TEST";
            allDetails = "TEST";
            String[] item = allDetails.split("@");
            String itemName = item[0];
            if ((item[0]).contains("(")) {
                itemName = (item[0]).substring(item[0].indexOf("("));
            }

            boolean status = !fetching;

            DictionaryKeyValue productInfo = new DictionaryKeyValue();
            productInfo.put("iap_item_name", itemName);
            productInfo.put("iap_item_price", "0.99");
            productInfo.put("iap_item_currency", "$");
            products.get(i).setProductInfo(productInfo);
            setupProduct(products.get(i), true);
        }
    }

    /**
     * Only products passing isProductAvailable continue. An IAP product with productInfo has its
     * spots registered in params and is reported with true; everything else goes to applyProduct
     * and is reported with false.
     */
    public void setupProduct(DynamicIAPProduct product, boolean isIAP) {
        if (isProductAvailable(product)) {
            if (isIAP && product.productInfo != null) {
                mapProductToValues(product.spots, product.packId);
                listener.onProductUpdated(product, product.productInfo != null);
            } else {
                applyProduct(product);
            }
        }
    }

    /**
     * Combo products are judged by their own saved state from loadState rather than by the store;
     * a purchased one gets the "Dynamic_<packId>" preference and leaves productMap.
     */
    public final void removePurchasedProducts(ArrayList<DynamicIAPProduct> products) {		//run on thread
        for (int i = 0; i < products.size(); i++) {
            DynamicIAPProduct product = products.get(i);
            product.loadState();

            if (product.isPurchased()) {
                log("removing product because already purchased");
                Utility.savePreference("Dynamic_" + product.packId, "true");
                productMap.remove(product.packId);
            }

            setupProduct(product, true);	//productinfo null case
        }
    }

    /**
     * Test counterpart of the store thread in evaluateProducts; it neither loads background spine
     * assets nor sets productsReady.
     */
    public final void evaluateProductsAsync(final String[] productIds, final ArrayList<DynamicIAPProduct> comboProducts, final ArrayList<DynamicIAPProduct> scrollingProducts) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    log("Evaluate IAP Products getProductInfo");

                    for (int i = 0; productIds != null && i < productIds.length; i++) {
                        String allDetails = "TEST";
                        allDetails = "TEST";
                        String[] item = allDetails.split("@");
                        String itemName = item[0];
                        if ((item[0]).contains("(")) {
                            itemName = (item[0]).substring(item[0].indexOf("("));
                        }

                        boolean status = !fetching;

                        DynamicIAPProduct product = (DynamicIAPProduct) productMap.get(productIds[i]);
                        DictionaryKeyValue productInfo = new DictionaryKeyValue();
                        productInfo.put("iap_item_name", itemName);
                        productInfo.put("iap_item_price", "0.99");
                        productInfo.put("iap_item_currency", "$");
                        product.setProductInfo(productInfo);
                        setupProduct(product, true);
                    }

                    updateProductInfo(scrollingProducts);
                    removePurchasedProducts(comboProducts);
                    Utility.savePreference("iap_dynamic_config", iapConfig.toString());
                } catch (Exception e) {
                    log("evaluate IAP Products exception");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Each key of bgSpineAssets is an integer revision string; Integer.parseInt throws
     * NumberFormatException, which the JSONException handlers here do not catch. A failure on any
     * one file returns at once, leaving backgroundSpineAssets with only the assets finished so
     * far.
     */
    public final void loadBackgroundSpineAssets(JSONObject bgSpineAssets) {
        backgroundSpineAssets = new ArrayList<>();
        Iterator<String> iterator = bgSpineAssets.keys();

        try {
            while (iterator.hasNext()) {
                String copyFilename = iterator.next();
                JSONObject jsonAsset = (JSONObject) bgSpineAssets.get(copyFilename);
                BackgroundSpineAssets assets = new BackgroundSpineAssets();
                assets.revision = Integer.parseInt(copyFilename);
                try {
                    if (jsonAsset.has("import_scale"))
                        assets.scale = Float.parseFloat(jsonAsset.getString("import_scale"));
                    JSONArray files = jsonAsset.getJSONArray("files");
                    // shopAssetId comes from "shopAssetId", or else from the file's parent folder.
                    // Example: "assets/spine/shopA/skeleton.png" is written to
                    // <directoryPath>/backgroundSpine/shopA/skeleton.png. A path with no "/" makes
                    // index length - 2 equal to -1 and throws.
                    String shopAssetId = "";
                    for (int i = 0; i < files.length(); i++) {
                        String filePath = files.getString(i);
                        String[] filePathSplit = filePath.split("/");
                        String fileName = filePathSplit[filePathSplit.length - 1];
                        if (jsonAsset.has("shopAssetId"))
                            shopAssetId = jsonAsset.getString("shopAssetId");
                        if (shopAssetId == null || shopAssetId.equals("") || shopAssetId.equals("null"))
                            shopAssetId = filePathSplit[filePathSplit.length - 2];
                        String filepath = directoryPath + "/backgroundSpine/" + shopAssetId + "/" + fileName;
                        File file = new File(filepath);
                        // Rejects any target that resolves outside the backgroundSpine folder, for
                        // instance when shopAssetId or a name is "..", and stops all further asset
                        // loading.
                        if (!isInsideDirectory(new File(directoryPath + "/backgroundSpine"), file)) {
                            downloadFailed = true;
                            log("Invalid file path " + filePath);
                            return;
                        }
                        // Files that already exist on disk are never fetched again, and nothing is
                        // fetched at all while DynamicIAPProduct.skipCopy is set. Paths starting
                        // with "assets/" are copied from the bundled assets; all others are
                        // downloaded.
                        if (!DynamicIAPProduct.skipCopy && !file.exists()) {
                            if (filePath.startsWith("assets/")) {
                                boolean check = Utility.copyAsset(filePath, filepath);
                                if (!check) {
                                    downloadFailed = true;
                                    log("Failed to copy file " + filePath);
                                    return;
                                }
                            } else {
                                boolean check = Utility.downloadFile(filePath, filepath);
                                if (!check) {
                                    downloadFailed = true;
                                    log("Failed to download file " + filePath);
                                    return;
                                }
                            }
                        }
                    }
                    // The four files are built from fixed names in the shop folder, whatever names
                    // the "files" list held.
                    assets.skeletonFile = new File(directoryPath + "/backgroundSpine/" + shopAssetId + "/skeleton.atlas");
                    assets.textureFile = new File(directoryPath + "/backgroundSpine/" + shopAssetId + "/skeleton.png");
                    assets.imageFile = new File(directoryPath + "/backgroundSpine/" + shopAssetId + "/skeleton.json");
                    assets.atlasFile = new File(directoryPath + "/backgroundSpine/" + shopAssetId + "/skeleton.skel");

                    // An asset is added only after all its files exist or were fetched; a JSON
                    // error in one asset skips it and the loop goes on to the next.
                    backgroundSpineAssets.add(assets);
                } catch (JSONException e) {
                    downloadFailed = true;
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            downloadFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links; adding the separator keeps a sibling such
     * as "backgroundSpineX" from matching, and excludes the base itself. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Exceptions thrown by the listener are printed and swallowed, so a caller's loop continues.
     */
    public static void applyProduct(DynamicIAPProduct product) {
        try {
            listener.onProductUpdated(product, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScreenChanged(String screenName) {
        // Only names registered through mapProductToValues have entries. Matching products are set
        // up with isIAP false, so available ones always reach applyProduct. The background
        // condition check starts only when the screen had entries.
        if (params.containsKey(screenName)) {
            ArrayList<String> productIds = (ArrayList<String>) params.get(screenName);
            for (String productId : productIds) {
                DynamicIAPProduct product = (DynamicIAPProduct) DynamicIAPManager.productMap.get(productId);
                if (product.matchesCondition(screenName)) {
                    setupProduct(product, false);
                }
            }
            refreshConditionsInBackground();
        }
    }

    public void refreshConditionsInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // conditionId and products are cleared after each check, including after a
                    // failed one, so conditions gathered before the next screen change are sent
                    // once.
                    if (products != null && !conditionId.equals("")) {
                        checkServerConditions();
                    }
                    conditionId = "";
                    products.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
                .start();

    }

    /**
     * Sends the gathered condition ids to the server and enables each product whose condition the
     * server approves.
     */
    public final void checkServerConditions() {
        log("Check condition from Server");

        Utility.prepareServerRequest();
        DictionaryKeyValue conditionParams = new DictionaryKeyValue();
        // Example: "c1|c2|" becomes "c1|c2"; an empty conditionId would make substring(-1) throw,
        // which the caller's check prevents.
        if (conditionId.substring(conditionId.length() - 1).equals("|")) {
            conditionId = conditionId.substring(0, conditionId.length() - 1);
        }

        conditionParams.put("iap_condition_id", conditionId);
        String result = requestFeedback(true, conditionParams);
        log("Result recieved from server");

        // Each response entry holds a condition id, then "_____", then a boolean. Example:
        // "c1_____true|c2_____false" enables and applies the product with conditionId "c1".
        // Matching uses contains, so id "c1" also matches an entry "c10_____true".
        String[] results = result.split("\\|");
        for (DynamicIAPProduct prod : products) {
            for (String res : results) {
                if (res.contains(prod.conditionId)) {
                    boolean status = Boolean.parseBoolean((res.split("_____"))[1]);
                    if (status) {
                        prod.setState(DynamicIAPProduct.State.ENABLED);
                        applyProduct(prod);
                    }
                }
            }
        }
    }

    public static void log(String s) {
        Debug.print("<<Dynamic_IAP>> " + s);
    }

    /**
     * Rules in order: PURCHASED is never available; offers and scrolling products always are;
     * others need a positive launch count with a non-negative time limit, or a negative time limit
     * with lastChance. Example: launchCount 3, timeLimit 0 on the first such call gives 2, written
     * to "maximum_launch_count" and saved for IAP type; later products this session return true
     * without decrementing. The last-chance path writes last_chance "false" into the JSON but
     * leaves the lastChance field as it is. Any exception counts as available.
     */
    public static boolean isProductAvailable(DynamicIAPProduct product) {
        try {
            if (product.state == DynamicIAPProduct.State.PURCHASED)
                return false;

            if (product.type == DynamicIAPProduct.Type.OFFER)
                return true;


            if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING)
                return true;

            JSONObject prod = product.data;

            if (product.launchCount > 0 && product.timeLimit >= 0) {
                if (launchCountUpdated == false) {
                    launchCountUpdated = true;
                    product.launchCount--;

                    prod.put("maximum_launch_count", product.launchCount);
                    if (product.type == DynamicIAPProduct.Type.IAP)
                        saveConfig();
                }

                return true;
            } else if (product.timeLimit < 0 && product.lastChance) {
                prod.put("last_chance", "false");
                if (product.type == DynamicIAPProduct.Type.IAP)
                    saveConfig();

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }


    public final void clearDynamicConfig(JSONObject oldConfig) {
        // Deletes the saved dynamiciap data folder and the saved config string, so stale assets
        // are fetched again for the new signature.
        File dataFile = new File(PromoAnimationManager.getDirectoryPath("dynamiciap"));
        Utility.deleteFile(dataFile);
        Utility.removePreference("iap_dynamic_config");
    }

    // registers the product id under every spot name in the given spot lists, for onScreenChanged
    public void mapProductToValues(DictionaryKeyValue info, String productId) {
        // Only the map's values are read, each a String[] of spot names. Example: values
        // ["shop","main"] with id "p1" give params shop→[p1] and main→[p1]; a later call with "P1"
        // adds nothing, since ids are compared ignoring case.
        Object[] infoKeys = info.getAllValues();
        for (Object key : infoKeys) {
            if (key != null) {
                String[] values = (String[]) key;
                for (String value : values) {
                    if (value != null) {
                        if (params.containsKey(value)) {
                            ArrayList<String> ids = (ArrayList<String>) params.get(value);
                            boolean flag = true;
                            for (String id : ids) {
                                if (id.equalsIgnoreCase(productId)) {
                                    flag = false;
                                    break;
                                }
                            }
                            if (flag) {
                                ids.add(productId);
                            }
                        } else {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(productId);
                            params.put(value, list);
                        }
                    }
                }
            }
        }
    }
}
