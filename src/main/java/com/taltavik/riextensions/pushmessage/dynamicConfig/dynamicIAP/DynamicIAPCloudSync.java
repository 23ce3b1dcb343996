/*
 * Restores purchases listed in a cloud JSON array. Each entry's iap_product_id is mapped to its
 * output ids; then a background thread asks IAP for those products, drops each product it returns
 * without a purchase, and passes what remains to DynamicConfigManager.listener. init replaces the
 * static instance and the pending array and starts this work at once. Each path ends by calling
 * DynamicIAPManager.instance.onCloudSyncComplete: null data, a parse failure, and the background
 * work either finishing or throwing.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicIAPCloudSync
{
    /**
     * pendingJson and ins are static, so each call to init replaces the data and the instance from
     * the previous call.
     */
    public static JSONArray pendingJson;
    public static DynamicIAPCloudSync ins;
    /**
     * Maps each product id to a DictionaryKeyValue of its output ids.
     */
    public DictionaryKeyValue iapOutputIDs = new DictionaryKeyValue();

    public static void init(JSONArray json)
    {
        pendingJson = null;
        ins = null;
        pendingJson = json;
        ins = new DynamicIAPCloudSync();
        ins.log("init called");
        ins.processCloudData();
    }

    public final void log(String str)
    {
        Debug.log("<<IAPCloudSync>> "+str);
    }

    public final void processCloudData()
    {
        if(pendingJson != null)
        {
            try
            {
                for(int i = 0; i < pendingJson.length(); i++ )
                {
                    parseProduct(pendingJson.getJSONObject(i));
                }

                // On this path, completion is signalled later from the background thread instead
                // of on the calling thread.
                syncProducts(); //Do Evaluation in Background

            }
            catch (Exception e)
            {
                e.printStackTrace();
                log("Exception onCloudSyncComplete");
                DynamicIAPManager.instance.onCloudSyncComplete();
            }
        }
        else
        {
            log("Json null onCloudSyncComplete");
            DynamicIAPManager.instance.onCloudSyncComplete();
        }
    }

    public final void parseProduct(JSONObject json)
    {
        try
        {
            // Entries missing either key are skipped without any log.
            if(json!= null && json.has("iap_product_id") && json.has("output_ids"))
            {
                String productId = json.getString("iap_product_id");
                JSONArray array = json.getJSONArray("output_ids");

                DictionaryKeyValue outputs = new DictionaryKeyValue();

                for(int i= 0; i< array.length(); i++)
                {
                    String val = array.getString(i);
                    // Example: "gold|100" is stored as gold -> 100. An entry with no pipe throws
                    // before put; the exception is caught below, so nothing for that product is
                    // stored.
                    outputs.put(val.split("\\|")[0],val.split("\\|")[1]);
                }

                iapOutputIDs.put(productId,outputs);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void syncProducts()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // The keys are copied into a String array because getProductsById takes the
                    // product ids as strings.
                    Object[] array = iapOutputIDs.getAllKeys();

                    String[] list = new String[array.length];
                    for(int i= 0; i<array.length; i++)
                    {
                        list[i] = (String)array[i];
                    }

                    IAPProduct[] listArray = IAP.getProductsById(list);

                    // Keep only the products that have a purchase
                    for (int i = 0; listArray != null && i < listArray.length; i++)
                    {
                        // Removal is by product id, so ids that IAP does not return at all stay in
                        // the map. If getProductsById returns null, nothing is removed.
                        if(listArray[i].purchases == null)
                        {
                            iapOutputIDs.remove(listArray[i].productId);
                        }
                    }
                    // The listener is called only when at least one product remains.
                    if(!iapOutputIDs.map.isEmpty()) DynamicConfigManager.listener.onPurchasesRestored(iapOutputIDs);

                    log("SaveData onCloudSyncComplete");
                    // This flag is saved only on the success path, after the listener call.
                    Utility.saveString("DynamicIAPCloudSync", "true");
                    DynamicIAPManager.instance.onCloudSyncComplete();
                }
                catch (Exception e)
                {
                    log("Exception onCloudSyncComplete");
                    DynamicIAPManager.instance.onCloudSyncComplete();
                    e.printStackTrace();
                }
            }

        }).start();

    }
}
