/*
 * In-game quick shop driven by a Spine skeleton. The constructor builds the skeleton and its Spine
 * collision, finds the cash and gold bones, creates seven items tied to name, price and button
 * bones, and advances the animation. As an animation listener, the shop closes when any animation
 * other than shop, shop_in or shop_press completes, and event 111 sets pressEventReceived. As an
 * ad listener, onAdReady raises purchaseCount on items whose inventoryKey equals the static
 * selectedItemKey.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.hud.HUDSlots;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class QuickShop implements AnimationEventListener, AdEventListener {
    /**
     * These animation ids are hashed from the Spine animation names with stringToId.
     */
    public static final int ANIM_ADRENALINE_PRESS = PlatformService.stringToId("_adrenaline_press");
    public static final int ANIM_AIRSTRIKE_PRESS = PlatformService.stringToId("_airstrike_press");
    public static final int ANIM_BULLETS_PRESS = PlatformService.stringToId("_bullets_press");
    public static final int ANIM_LIFE_PRESS = PlatformService.stringToId("_life_Press");
    public static final int ANIM_SHOP = PlatformService.stringToId("shop");
    public static final int ANIM_SHOP_IN = PlatformService.stringToId("_shop_in");
    public static final int ANIM_SHOP_PRESS = PlatformService.stringToId("_shop_press");
    public static final int ANIM_MG_DRONE_PRESS = PlatformService.stringToId("_MGDrone_press");
    public static final int ANIM_CHASER_DRONE_PRESS = PlatformService.stringToId("_chaserDrone_press");
    public static final int ANIM_HEAVY_DRONE_PRESS = PlatformService.stringToId("_heavyDrone_press");
    public static GameFont font;
    public DictionaryKeyValue<String, ItemsBonePositionPrice> itemsByKey = new DictionaryKeyValue();
    public SpineSkeleton shopSkeleton;
    public Bone cashBone;
    public Bone goldBone;
    public CollisionSpine shopCollision;
    public boolean isBusy = false;
    public boolean isActive;
    public boolean pressEventReceived;
    /**
     * Shared across instances. purchaseSelectedItem compares it against each item's inventoryKey,
     * which in mode 1001 or boss mode carries an "InGame" suffix.
     */
    public static String selectedItemKey;

    /**
     * Does nothing.
     */
    public static void clearState() {
    }

    /**
     * createItems must follow the skeleton's creation, because each item looks up its bones in
     * shopSkeleton.
     */
    public QuickShop() {
        BitmapCacher.loadQuickShop();
        this.shopSkeleton = new SpineSkeleton(this, BitmapCacher.quickShopSkeleton);
        this.shopCollision = new CollisionSpine(this.shopSkeleton.skeleton);
        this.cashBone = this.shopSkeleton.skeleton.findBone("cash");
        this.goldBone = this.shopSkeleton.skeleton.findBone("gold");
        createItems();
        shopSkeleton.setLooping(ANIM_SHOP, false);
        shopSkeleton.update();
        shopSkeleton.update();
        shopSkeleton.update();
        shopCollision.updateFromSprite();
        shopSkeleton.skeleton.setPosition(GameManager.screenHeight * 0.95f, (GameManager.screenWidth * 0.5f));
        shopSkeleton.skeleton.setPosition(GameManager.screenHeight * 0.5f, (GameManager.screenWidth * 0.5f));
    }

    @Override
    public void onAnimationComplete(int animationId) {
        if (animationId == ANIM_SHOP_PRESS || animationId == ANIM_SHOP_IN || animationId == ANIM_SHOP)
            return;
        closeShop();
    }

    /**
     * Clears the pending screen, marks the HUD slots for reload, resets the active and press
     * flags, and plays shop_in once.
     */
    public final void closeShop() {
        ViewGameplay.setPendingScreen((Screen) null);
        HUDSlots.isLoaded = false;
        this.isActive = false;
        pressEventReceived = false;
        shopSkeleton.setLooping(ANIM_SHOP_IN, false);
        if (Game.isNoInternetWarning) {
            ViewGameplay.setPendingScreen((Screen) null);

        }

    }

    /**
     * Arguments are: key, name bone, price bone, inventory key, price, purchasable, button bone
     * and slot. Bullets and life use price -999 and are not purchasable. The keys differ from the
     * bone names in places, such as "mgDrone" against "MGDrone".
     */
    public final void createItems() {
        ItemsBonePositionPrice item;
        item = new ItemsBonePositionPrice("adrenaline", "adrenaline", "bone5", "adrenaline", StoreConstants.Gadgets.Adrenaline.price, true, "bone6", 2);
        itemsByKey.put(item.itemKey, item);
        item = new ItemsBonePositionPrice("airstrike", "airstrike", "bone4", "airstrike", StoreConstants.Gadgets.AirStrike.price, true, "bone9", 2);
        itemsByKey.put(item.itemKey, item);
        item = new ItemsBonePositionPrice("bullets", "bullets", "bone3", StoreConstants.Gadgets.bulletsKey, -999, false, "bone10", 2);
        itemsByKey.put(item.itemKey, item);
        item = new ItemsBonePositionPrice("life", "life", "bone2", StoreConstants.Gadgets.lifeKey, -999, false, "bone15", 0);
        itemsByKey.put(item.itemKey, item);
        item = new ItemsBonePositionPrice("mgDrone", "MGDrone", "bone12", "machineGunDrone", StoreConstants.Gadgets.MachineGunDrone.price, true, "bone13", 2);
        itemsByKey.put(item.itemKey, item);
        item = new ItemsBonePositionPrice("chaserdrone", "chaserDrone", "bone7", "chaserDrones", StoreConstants.Gadgets.ChaserDrone.price, true, "bone11", 2);
        itemsByKey.put(item.itemKey, item);
        item = new ItemsBonePositionPrice("energydrone", "heavyDrone", "bone8", "heavyDrone", StoreConstants.Gadgets.HeavyDrone.price, true, "bone14", 2);
        itemsByKey.put(item.itemKey, item);
    }

    /**
     * Matches on inventoryKey, not itemKey, so selectedItemKey must include any "InGame" suffix.
     */
    public void purchaseSelectedItem() {

        Iterator<String> keyIterator = itemsByKey.keys();
        while (keyIterator.hasNext()) {

            if (selectedItemKey.equals(itemsByKey.get(keyIterator.current()).inventoryKey)) {
                itemsByKey.get(keyIterator.current()).purchaseCount++;
            }
        }
    }

    /**
     * Releases the skeleton and collision when they exist.
     */
    public void deallocate() {
        if (shopSkeleton != null) {
            shopSkeleton.dispose();
        }
        if (shopCollision != null)
            shopCollision.deallocate();
    }

    @Override
    public void onAnimationStateChange(int eventCode, int songId) {

    }

    @Override
    public void onAnimationEvent(int eventCode, float value, String message) {
        if (eventCode == 111) {
            pressEventReceived = true;
        }
    }

    @Override
    public void onAdReady() {
        purchaseSelectedItem();
    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdDismissed() {

    }

    /**
     * This is an inner class, so its constructor reads the enclosing shop's skeleton.
     */
    public class ItemsBonePositionPrice {
        public Bone nameBone;
        public Bone priceBone;
        public Bone buttonBone;
        /**
         * In mode 1001 or boss mode, this slot value also becomes the starting purchaseCount.
         */
        public final int slotIndex;
        public String itemKey;
        public String inventoryKey;
        public String baseKey;
        public int priceValue;
        public String priceText;
        public String priceLabel = "";
        public boolean isPurchasable;
        public int ownedCount;
        public int purchaseCount;
        /**
         * Passed as the third argument to InformationCenter.getPrice.
         */
        public int useDiscount         = 0;

        /**
         * In mode 1001 or boss mode, inventoryKey gets an "InGame" suffix, so "airstrike" becomes
         * "airstrikeInGame", while baseKey keeps the plain key for inventory counts. In those
         * modes only adrenaline and bullets get useDiscount 1, while other modes give 1 to all
         * items. A promo build forces 1.
         */
        public ItemsBonePositionPrice(String key, String name, String price, String invKey, int value, boolean purchasable, String button, int slot) {
            itemKey = key;
            nameBone = shopSkeleton.skeleton.findBone(name);
            priceBone = shopSkeleton.skeleton.findBone(price);
            buttonBone = shopSkeleton.skeleton.findBone(button);
            inventoryKey = invKey;
            baseKey = invKey;
            if (LevelInfo.currentGameMode.modeId == 1001 || LevelInfo.currentGameMode.bossMode)
                inventoryKey += "InGame";
            priceValue = value;
            updatePriceText();
            updateOwnedCount();
            isPurchasable = purchasable;
            slotIndex = slot;
            if (1001 == LevelInfo.currentGameMode.modeId || LevelInfo.currentGameMode.bossMode) {
                if (baseKey.equals("adrenaline") || baseKey.equals(StoreConstants.Gadgets.bulletsKey))
                    useDiscount = 1;

            } else {
                useDiscount = 1;
            }
            if (inventoryKey == "chaserDrones" || inventoryKey == "heavyDrone")
                useDiscount = 0;
            if (Game.isPromoBuild)
                useDiscount = 1;
            if (1001 == LevelInfo.currentGameMode.modeId || LevelInfo.currentGameMode.bossMode)
                purchaseCount = slotIndex;
        }

        /**
         * The price is truncated to int, and priceLabel holds the compact form. If the player owns
         * any of the item, priceText becomes "Free" while priceLabel keeps the number.
         */
        public final void updatePriceText() {
            priceText = (int) InformationCenter.getPrice(inventoryKey, 100, (useDiscount)) + "";
            priceLabel = Utility.formatCompactInt(Integer.parseInt(priceText));
            if (ownedCount > 0)
                priceText = "Free";
        }

        /**
         * Uses baseKey, so the "InGame" suffix never affects the owned count.
         */
        public final void updateOwnedCount() {
            ownedCount = PlayerInventory.getGadgetCountByName(baseKey, ViewGameplay.instance.getPlayer());
        }
    }
}
