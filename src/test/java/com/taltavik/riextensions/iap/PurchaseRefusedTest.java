/*
 * Robolectric test of IAP with a public key set and no store. IAP.init marks IAP initialized.
 * purchaseProduct then returns null, leaves lastPurchase null and sets the response code to 105. A
 * later inventory query holds no purchase for the same product.
 */
package com.taltavik.riextensions.iap;

import android.app.Activity;

import com.taltavik.riextensions.ExtensionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * There is no store: billing starts, and a purchase is answered as not paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRefusedTest {

    @Test
    public void purchaseIsRefusedAndNothingIsOwned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.activity = activity;
        ExtensionManager.context = activity;
        ExtensionManager.settings.put("iap_publickey", "key");

        IAP.init();
        assertTrue(IAP.initialized);

        // A purchase that is not paid returns null rather than throwing.
        assertNull(IAP.purchaseProduct("remove_ads", "", false));
        assertNull(IAP.lastPurchase);
        assertEquals(105, IAP.getResponseCode());
        // The inventory, read back through the helper, has no purchase recorded for the product.
        assertNull(IAP.getHelper().queryInventory(true, null).getPurchase("remove_ads"));
    }
}
