/*
 * Tests when DynamicIAPManager.isProductAvailable and DynamicIAPProduct's own checks let a pack
 * show. setUp resets the manager's static iapConfig and launchCountUpdated, so each test starts as
 * a fresh session. product() builds the JSON a pack is made from: a launch count, an absolute
 * expire_time in milliseconds, and attributes holding last_chance and a spot list.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The window in which a dynamic IAP pack may show: launches left and expire_time, with one last
 * chance after expiry; a bought pack never shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicIAPAvailabilityTest {

    @Before
    public void setUp() throws Exception {
        DynamicIAPManager.iapConfig = new JSONObject();
        DynamicIAPManager.launchCountUpdated = false;
    }

    private static DynamicIAPProduct product(String id, int launches, long expiresInMs, boolean lastChance) throws Exception {
        JSONObject data = new JSONObject();
        // The count is stored as a string, and getInt still reads it back as a number later.
        data.put("maximum_launch_count", "" + launches);
        // A negative offset puts expire_time in the past, so the pack is already expired.
        data.put("expire_time", System.currentTimeMillis() + expiresInMs);
        data.put("attributes", new JSONObject().put("last_chance", "" + lastChance).put("spot", new org.json.JSONArray().put("menu")));
        return new DynamicIAPProduct(data, id);
    }

    @Test
    public void onlyTheFirstProductOfASessionUsesALaunch() throws Exception {
        DynamicIAPProduct first = product("pack1", 2, 3600_000L, false);
        DynamicIAPProduct second = product("pack2", 2, 3600_000L, false);

        assertTrue(DynamicIAPManager.isProductAvailable(first));
        // The first check in a session uses up a launch: launchCount is 1 and maximum_launch_count
        // in the data drops from 2 to 1.
        assertEquals(1, first.launchCount);
        assertEquals(1, first.data.getInt("maximum_launch_count"));

        assertTrue(DynamicIAPManager.isProductAvailable(second));
        // The second pack still shows, but its count stays at 2, because the session's one
        // decrement went to the first pack.
        assertEquals(2, second.launchCount);
        assertTrue(first.isAvailable());
        // matchesCondition looks the spot up in the attributes' spot list: "menu" is there and
        // "shop" is not.
        assertTrue(first.matchesCondition("menu"));
        assertFalse(first.matchesCondition("shop"));
    }

    @Test
    public void expiredProductShowsOnlyWithItsLastChance() throws Exception {
        DynamicIAPProduct plain = product("pack1", 0, -1000L, false);
        DynamicIAPProduct last = product("pack2", 0, -1000L, true);

        assertFalse(DynamicIAPManager.isProductAvailable(plain));
        assertFalse(plain.isAvailable());
        assertTrue(DynamicIAPManager.isProductAvailable(last));
        // The expired pack with last_chance shows once, and afterwards its data holds last_chance
        // as "false", so that chance is spent.
        assertEquals("false", last.data.getString("last_chance"));
    }

    @Test
    public void boughtProductNeverShows() throws Exception {
        DynamicIAPProduct bought = product("pack1", 5, 3600_000L, false);
        // The state is set to PURCHASED directly; the 5 launches and the hour left then make no
        // difference.
        bought.state = DynamicIAPProduct.State.PURCHASED;

        assertTrue(bought.isPurchased());
        assertFalse(DynamicIAPManager.isProductAvailable(bought));
        assertFalse(bought.isAvailable());
    }
}
