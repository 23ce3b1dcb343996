/*
 * Turns shop choices into calls on InformationCenter and into platform dialogs. buyItem reads the
 * item's purchase state and picks one path: pay and apply, equip an owned item, report the stock
 * limit, or store the item in the pending fields and offer a currency pack. Confirmation dialogs
 * carry the item id in their argument array, and onUserSelectionCancelled clears the pending
 * fields.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;

/**
 * The shop's purchase flow. An item bought with too little currency is kept pending while the
 * player is offered a currency pack (dialog Constants.BUY_ITEM_DIALOG_ID, answered in
 * GameManager); once the pack is bought, CreditPacks completes the pending item or tells the
 * pending listener.
 */
public class ShopManagerV2 {

    public static final int DIALOG_CONFIRM_PURCHASE = 2006;
    public static final int DIALOG_BUY_WITH_CASH = 2007;
    public static final int DIALOG_BUY_WITH_GOLD = 2008;
    public static final int DIALOG_BUY_WITH_MONEY = 2012;

    /**
     * Only one item can be pending at a time; a new setPendingItem overwrites the previous one.
     */
    public static PendingItemListener pendingCallback;
    public static int pendingAmount;
    public static String pendingItemId;

    public static void setPendingItem(String itemId, int amount, PendingItemListener callback) {
        pendingItemId = itemId;
        pendingAmount = amount;
        pendingCallback = callback;
    }

    public static void addPendingItem(String itemId, int amount, PendingItemListener callback) {
        setPendingItem(itemId, amount, callback);
    }

    /**
     * Buys an item through its purchase state: paid when affordable, equipped when already owned,
     * and kept pending with a currency pack offered when there is too little currency. Returns the
     * state.
     */
    public static int buyItem(String itemId, int option, int currencyType) {
        int state = InformationCenter.getPurchaseState(itemId, option, currencyType);
        // States not listed here, such as -1 for an unknown id, do nothing but are still returned
        // to the caller.
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 11:
                // This path always buys exactly one unit.
                InformationCenter.buyItem(itemId, option, currencyType, 1);
                break;
            case 4:
                // The pending amount is the price truncated to an int, and no listener is set on
                // this path.
                setPendingItem(itemId, (int) InformationCenter.getPrice(itemId, option, currencyType), null);
                openCurrencyShop(currencyType, pendingAmount);
                break;
            case 10:
                InformationCenter.selectItem(itemId);
                break;
            case 6:
                // Reads, for example, "Maximum 5 grenades allowed." using the item's maxStock and
                // plural name.
                PlatformService.showMessageDialog("Sorry.", "Maximum " + InformationCenter.getValue(itemId) + " " + InformationCenter.getPluralName(itemId) + " allowed.");
                break;
        }
        return state;
    }

    /** A purchase the player confirmed in a dialog. */
    public static int processItem(String itemId, int option, int currencyType) {
        return buyItem(itemId, option, currencyType);
    }

    /** Asks before buying a shop item behind a toggle button; answered in onUserSelection. */
    public static void startPurchase(String itemId, String buttonName) {
        // Option 100 is used both for the price shown here and in onUserSelection, so the price
        // displayed is the one the purchase is checked against.
        int currencyType = InformationCenter.getInformation(itemId).getCurrencyType();
        PlatformService.createDialogWithOptions(DIALOG_CONFIRM_PURCHASE, "Purchase",
                "Buy " + InformationCenter.getDisplayName(itemId) + " for " + PlayerWallet.currencySymbol(currencyType) + " " + (int) InformationCenter.getPrice(itemId, 100, currencyType) + "?",
                new String[]{"Buy", "Cancel"}, new String[]{buttonName, itemId});
    }

    public static void onUserSelection(int dialogId, String[] args) {
        if (dialogId == DIALOG_CONFIRM_PURCHASE) {
            // args[1] is the item id, which startPurchase put second in the argument array.
            buyItem(args[1], 100, InformationCenter.getInformation(args[1]).getCurrencyType());
        }
    }

    /** The offered currency pack was declined: nothing stays pending. */
    public static void onUserSelectionCancelled() {
        pendingItemId = null;
        pendingCallback = null;
        pendingAmount = 0;
    }

    /** Offers to buy an item in play, e.g. a gadget that ran out; the view answers the dialog. */
    public static void openShop(String itemId, int option, int currencyType) {
        // Currency 0 picks the gold dialog, 1 the cash dialog, and any other value the money
        // dialog.
        int dialogId = currencyType == 0 ? DIALOG_BUY_WITH_GOLD : currencyType == 1 ? DIALOG_BUY_WITH_CASH : DIALOG_BUY_WITH_MONEY;
        PlatformService.createDialogWithOptions(dialogId, InformationCenter.getDisplayName(itemId),
                "Buy " + InformationCenter.getDisplayName(itemId) + " for " + PlayerWallet.currencySymbol(currencyType) + " " + (int) InformationCenter.getPrice(itemId, option, currencyType) + "?",
                new String[]{"Buy", "Cancel"}, new String[]{itemId, ""});
    }

    public static void openShop(int currencyType, int cost) {
        openCurrencyShop(currencyType, cost);
    }

    /** Offers the currency pack nearest to what is missing for the cost. */
    public static void openCurrencyShop(int currencyType, int cost) {
        // Looks for a pack near the shortfall, not the full cost. For example, a cost of 500 with
        // 120 in the wallet searches for a pack near 380. The pack's price is read with option 100
        // and currency 2, so it is shown in money.
        String packId = CreditPacks.findPackNear(cost - PlayerWallet.getBalance(currencyType), currencyType);
        PlatformService.createDialogWithOptions(Constants.BUY_ITEM_DIALOG_ID, "Not enough " + (currencyType == 0 ? "gold" : "cash"),
                "Buy " + InformationCenter.getDisplayName(packId) + " for " + InformationCenter.getPrice(packId, 100, 2) + " " + PlayerWallet.currencySymbol(2) + "?",
                new String[]{"Buy", "Cancel"}, new String[]{packId});
    }

    /** Gives the item once a rewarded ad has been watched to the end. */
    public static void rewardAfterAd(final String itemId, final int option, int currencyType) {
        // The item is given only in onAdReady; a failed or dismissed ad gives nothing.
        Game.showRewardedAdWithListener(itemId, new AdEventListener() {
            @Override
            public void onAdFailed() {
            }

            @Override
            public void onAdDismissed() {
            }

            @Override
            public void onAdReady() {
                InformationCenter.giveItem(itemId, option);
            }
        }, "ShopItem");
    }
}
