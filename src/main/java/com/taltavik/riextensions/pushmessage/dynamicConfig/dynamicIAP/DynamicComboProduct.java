/*
 * Builds one product entry from a JSON object: its id, optional display settings, action type,
 * consumable flag, and a map of output ids split from "key|value" strings. fetchProductInfo later
 * asks IAP for that id, fills the name, price and currency labels from the product key, and
 * records any purchase. isPurchased reports whether a purchase was found. A JSON parse error is
 * printed and leaves the fields read so far in place.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicComboProduct {
    public String productId, boundingBox, priceBone, priceLabel, currencyLabel, productName, groupId;
    public float fontScale = 1.0f;
    public DictionaryKeyValue outputIds;
    public DynamicIAPProduct.ActionType actionType = DynamicIAPProduct.ActionType.NONE;
    public boolean consumable;
    public IAPPurchase purchase;

    public DynamicComboProduct(JSONObject json,String groupId) {
        boundingBox = "";
        try
        {
            this.groupId = groupId;
            outputIds = new DictionaryKeyValue();
            productId = json.getString("id");

            if (json.has("boundingBox")) boundingBox = json.getString("boundingBox");
            if (json.has("priceBone")) priceBone = json.getString("priceBone");

            // The font scale arrives as a string and is parsed. A malformed number throws
            // NumberFormatException, which the JSONException catch below does not handle.
            if (json.has("price_font_scale")) this.fontScale = Float.parseFloat(json.getString("price_font_scale"));

            if (json.has("actionType"))
            {

                // Only "shop" maps to SHOP; any other value gives NONE.
                switch (json.getString("actionType")) {
                    case "shop":
                        actionType = DynamicIAPProduct.ActionType.SHOP;
                        break;

                    default:
                        actionType = DynamicIAPProduct.ActionType.NONE;
                }
            }

            // consumable depends only on whether the key is present, not on its value, so
            // "isConsumable": false still sets it to true.
            consumable = json.has("isConsumable");

            //fill Output Values from jSON
            if (json.has("output_ids"))
            {
                JSONArray ar = json.getJSONArray("output_ids");
                for (int i = 0; i < ar.length(); i++) {
                    String val = null;
                    try {
                        val = ar.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Each entry is split on the pipe: the part before it is the key and the part
                    // after it is the value. Example: "coins|500" stores coins -> 500.
                    outputIds.put(val.split("\\|")[0], val.split("\\|")[1]);
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void fetchProductInfo() {

        //Evaluating IAP Products
        try {
            log("Evaluate IAP Products getProductInfo");
            IAPProduct[] products = IAP.getProductsById(new String[]{productId});

            log("IAP Products Info " + (products != null));

            if (products != null) {
                for (int i = 0; i < products.length; i++) {
                    // The product key is split on @. Index 0 holds the name, index 3 the price
                    // label and index 4 the currency label.
                    String[] money = products[i].getKey().split("@");
                    // If the name contains a parenthesis, it is cut to start at the first '('.
                    // Example: "Gem Pack (Game)" becomes "(Game)".
                    productName = money[0].contains("(")?money[0].substring(money[0].indexOf("(")):money[0];
                    priceLabel = money[3];
                    currencyLabel = money[4];
                    if (products[i].purchases != null) {
                        // Saves "true" under Dynamic_ plus the purchase's productId.
                        Utility.saveString("Dynamic_" + products[i].purchases.productId, "true");
                    }
                    // If several products come back, these fields end up holding the values of the
                    // last one.
                    purchase = products[i].purchases;
                }
            }
        } catch (Exception e) {
            log("evaluate IAP Products exception");
            e.printStackTrace();
        }
    }

    public boolean isPurchased()
    {
        return this.purchase != null;
    }

    public final void log(String str)
    {
    }
}
