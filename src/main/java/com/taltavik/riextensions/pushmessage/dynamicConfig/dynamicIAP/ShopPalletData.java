/*
 * Holds one shop pallet entry of a dynamic IAP product: the asset id, its config object and the
 * folder path, which the constructor builds once from the download directory.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import org.json.JSONObject;

/**
 * The shop pallet of a dynamic IAP product: its config and the folder its downloaded files are in
 * (<directory>/shopPallet/<assetId>).
 */
public class ShopPalletData {
    public String assetId;
    public String folderPath;
    public JSONObject config;

    public ShopPalletData(String directoryPath, String assetId, JSONObject config) {
        this.assetId = assetId;
        this.folderPath = directoryPath + "/shopPallet/" + assetId;
        this.config = config;
    }
}
