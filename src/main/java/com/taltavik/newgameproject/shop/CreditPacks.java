/*
 * Shop entry for a currency pack. The constructor files each pack into a static gold list (type 2)
 * or a cash list, leaving out smallPack and any id containing WatchAd. Buying credits the wallet,
 * then either settles ShopManagerV2's pending callback or buys its pending item.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;

public class CreditPacks extends Information {

    /**
     * These lists are filled in construction order, and findPackNear reads them by index.
     */
    public static ArrayList<CreditPacks> goldPacks = new ArrayList<CreditPacks>();
    public static ArrayList<CreditPacks> cashPacks = new ArrayList<CreditPacks>();

    public CreditPacks(String itemId, int itemType) {
        super(itemId, itemType);
        markAvailable();

        if(!itemId.equals("smallPack") && !itemId.contains("WatchAd"))
            if(itemType==2){
                goldPacks.add(this);
            } else{
                cashPacks.add(this);
            }
    }

    public static String findPackNear(float cost,int currencyType){
        ArrayList<CreditPacks> packs = currencyType==0?goldPacks:cashPacks;
        // Index 0 is never considered, so a list needs at least two packs. A candidate below cost
        // is replaced by the next pack, and a pack cheaper than the candidate but above cost
        // replaces it. Example: values 100, 500, 200 at indices 1 to 3 with cost 150: 100 is below
        // cost so 500 takes over, then 200 replaces it.
        CreditPacks minPack = packs.get(1);
        for(int i = 2; i< packs.size(); i++){
            CreditPacks pack = packs.get(i);
            int value = Integer.parseInt(pack.getValueText(0,0));
            if(Integer.parseInt(minPack.getValueText(0,0))<cost){
                minPack = packs.get(i);
            }
            if(value<Integer.parseInt(minPack.getValueText(0,0)) && value>cost){
                minPack = packs.get(i);
            }
        }
        return minPack.itemId;
    }

    @Override
    public void updateInfo(int buyOption, String screenName) {

    }
    @Override
    public String getDisplayName() {
        GameView currentView = GameManager.currentView;
        if(currentView!=null&&currentView.screenType==Constants.GAMEPLAY_VIEW){
            if(2 ==itemType){
                return "Gold Pack";
            } else {
                return "Cash Pack";
            }
        }
        return super.getDisplayName();
    }

    @Override
    public void onBought() {

        if(itemType == 2)
            PlayerWallet.addCurrency(Integer.parseInt(InformationCenter.getFormattedValue(0,itemId)),0);
        else
            PlayerWallet.addCurrency(Integer.parseInt(InformationCenter.getFormattedValue(0,itemId)),1);

        // With a callback, the pending amount is credited and the callback fired only if the
        // currency-1 balance exceeds it, and the callback is cleared either way.
        if (ShopManagerV2.pendingCallback != null) {
            int balance = PlayerWallet.getBalance(1);
            if (balance > ShopManagerV2.pendingAmount) {
				if(itemType == 2)
					 PlayerWallet.addCurrency(ShopManagerV2.pendingAmount,0);
				else
					PlayerWallet.addCurrency(ShopManagerV2.pendingAmount,1);
                ShopManagerV2.pendingCallback.onPurchased(ShopManagerV2.pendingItemId);

            }
            ShopManagerV2.pendingCallback = null;
        } else {
            if (ShopManagerV2.pendingItemId != null) {
                InformationCenter.buyItem(ShopManagerV2.pendingItemId, 100, 0, 1);
            }
        }

        ShopManagerV2.pendingItemId = null;
    }

    @Override
    public void onRestore() {

    }

}
