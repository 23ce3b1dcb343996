/*
 * Checks buying, restocking and equipping items through the shop code against a two-section
 * catalogue given inline. setUp clears storage, reads the catalogue into InformationCenter,
 * empties the wallet, cancels any pending shop selection and equips "max". Gold added with
 * currency 0 shows up in wallet 1, 100 times larger. For example, 500 gold becomes 50,000 and
 * Kate's price of 300 costs 30,000, leaving 20,000. Saved ownership and equipment are then checked
 * by reading the catalogue or GameData back in.
 */
package com.taltavik.newgameproject.shop;

import static org.junit.Assert.*;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

/**
 * Buying and equipping items through the shop's own code: the catalogue (InformationCenter), the
 * purchase flow (ShopManagerV2) and the wallet. Currency 0 is gold; the game runs in free mode,
 * where gold income and gold prices go to the cash wallet ("RC", type 1), scaled by Cost.scale.
 */
public class ShopPurchaseTest {

    /**
     * The catalogue is JSON in the relaxed style that JsonReader accepts, with unquoted keys. Each
     * "cost" string lists one amount per currency, so "300,0,0" is 300 of currency 0.
     */
    static final String CATALOGUE = "{"
            + "characters: {"
            + "  max: {type: 0, name: Max, cost: \"0,0,0\"},"
            + "  kate: {type: 0, name: Kate, cost: \"300,0,0\"}"
            + "},"
            + "guns: {"
            + "  smg4: {type: 1, name: SMG, cost: \"200,0,0\", restockCost: \"20,0,0\", maxStock: 400, level: 2,"
            + "    ItemInfo: {fireRate: \"1\", stats: [[\"5\"],[\"400\"],[\"1\"],[\"2\"],[\"10\"]]}}"
            + "}}";

    /** Preferences kept in memory, for Storage; PlayerRulesTest uses it too. */
    public static Preferences memoryPreferences() {
        // The map lives inside the returned proxy, so each call to this method makes a separate,
        // empty store.
        HashMap<String, Object> values = new HashMap<>();
        return (Preferences) Proxy.newProxyInstance(Preferences.class.getClassLoader(), new Class[]{Preferences.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.startsWith("put")) {
                        values.put((String) args[0], args[1]);
                        // Returning the proxy lets put calls chain as they do on Preferences.
                        return proxy;
                    }
                    if (name.equals("remove")) {
                        values.remove(args[0]);
                        return null;
                    }
                    if (name.startsWith("get") && args != null) {
                        // A get with a key returns the stored value; for a missing key it returns
                        // the default given as the second argument, or null when there is none.
                        return values.containsKey(args[0]) ? values.get(args[0]) : (args.length > 1 ? args[1] : null);
                    }
                    if (name.equals("contains")) {
                        return values.containsKey(args[0]);
                    }
                    return null;
                });
    }

    @Before
    public void setUp() {
        Storage.localKeys = new java.util.HashSet<>();
        Storage.primaryStore = memoryPreferences();
        Storage.localStore = memoryPreferences();
        Storage.flushPending();
        ItemBuilder.initialize();
        InformationCenter.readCatalogue(new JsonReader().parse(CATALOGUE));
        InformationCenter.loadInformation();
        PlayerWallet.resetCurrency();
        ShopManagerV2.onUserSelectionCancelled();
        PlayerProfile.equipCharacter("max");
    }

    @Test
    public void withEnoughCoinsTheItemIsPaidForAndOwned() {
        PlayerWallet.addCurrency(500, 0);

        // Result code 3 means the item was bought. 50,000 minus 30,000 leaves 20,000 in wallet 1,
        // which Storage also holds under "RC" as the string "20000.0".
        assertEquals(3, ShopManagerV2.buyItem("kate", 101, 0));

        assertTrue(InformationCenter.isAvailable("kate"));
        assertEquals(20000, PlayerWallet.getBalance(1));
        assertEquals("20000.0", Storage.getString("RC", null));
    }

    @Test
    public void withTooFewCoinsNothingIsChargedOrGiven() {
        PlayerWallet.addCurrency(100, 0);

        // Result code 4 means the purchase is refused. The 10,000 on hand is below the 30,000
        // price, so nothing is charged and no "ShopItem_kate" key is written.
        assertEquals(4, InformationCenter.buyItem("kate", 101, 0, 1));

        assertFalse(InformationCenter.isAvailable("kate"));
        assertEquals(10000, PlayerWallet.getBalance(1));
        assertNull(Storage.getString("ShopItem_kate", null));
    }

    @Test
    public void anItemAlreadyOwnedIsNotSoldAgain() {
        PlayerWallet.addCurrency(700, 0);
        ShopManagerV2.buyItem("kate", 101, 0);

        // Both entry points return 10 for an item already owned. Only the first purchase was
        // charged: 70,000 minus 30,000 leaves 40,000.
        assertEquals(10, InformationCenter.buyItem("kate", 101, 0, 1));
        assertEquals(10, ShopManagerV2.buyItem("kate", 101, 0));

        assertEquals(40000, PlayerWallet.getBalance(1));
        assertTrue(InformationCenter.isAvailable("kate"));
    }

    @Test
    public void choosingAnOwnedItemEquipsItAndTheChoiceIsKept() {
        PlayerWallet.addCurrency(300, 0);
        ShopManagerV2.buyItem("kate", 101, 0);
        assertFalse(InformationCenter.getInformation("kate").isEquipped);

        // Buying an item already owned charges nothing more and equips it instead, which also
        // makes it the selected character.
        ShopManagerV2.buyItem("kate", 101, 0);

        assertTrue(InformationCenter.getInformation("kate").isEquipped);
        assertEquals("kate", PlayerProfile.getSelectedCharacter());
        assertEquals(0, PlayerWallet.getBalance(1));

        // A new start reads the catalogue again and restores what was bought and equipped.
        InformationCenter.readCatalogue(new JsonReader().parse(CATALOGUE));
        InformationCenter.loadInformation();
        assertTrue(InformationCenter.isAvailable("kate"));
        assertTrue(InformationCenter.getInformation("kate").isEquipped);
    }

    @Test
    public void aBoughtGunComesFullyStockedAtItsLevelAndRestocksOnceUsed() {
        PlayerWallet.addCurrency(250, 0);

        // The gun's 200 price leaves 25,000 minus 20,000, which is 5,000. It arrives with its
        // maxStock of 400 and level 2, and while full its purchase state reads 6.
        assertEquals(3, ShopManagerV2.buyItem("smg4", 100, 0));
        assertEquals(400, InformationCenter.getQuantity("smg4"), 0.001f);
        assertEquals(2, InformationCenter.getLevel("smg4"));
        assertEquals(6, InformationCenter.getPurchaseState("smg4", 100, 0));

        InformationCenter.getInformation("smg4").quantity = 10;
        // With stock down to 10, buying again returns 2, which is a restock: it refills to 400 for
        // the restockCost of 20, scaled to 2,000, leaving 3,000.
        assertEquals(2, ShopManagerV2.buyItem("smg4", 100, 0));
        assertEquals(400, InformationCenter.getQuantity("smg4"), 0.001f);
        assertEquals(3000, PlayerWallet.getBalance(1));
    }

    @Test
    public void theTenthPlaneSkinEquippedIsKeptOverARestart() {
        // The purchase list is built before saving, so saveAllData has the flags it writes.
        GameData.createPurchaseList();
        GameData.skin10Equipped = true;
        GameData.saveAllData();

        // A new start reads the saved flags back.
        GameData.skin10Equipped = false;
        GameData.loadSavedData();
        assertTrue(GameData.skin10Equipped);
    }
}
