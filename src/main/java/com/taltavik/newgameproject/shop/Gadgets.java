/*
 * Shop entry for gadgets whose id may end in X plus a count, as in airstrikeX5. Splitting on X
 * gives the base name, used for display, JSON lookup and stock, and the count added on purchase.
 * getPurchaseState turns ownership, the option and affordability into state codes. onBought grants
 * the gadget, and during gameplay outside mode 1001 and boss mode it calls updateInGame.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.GameMode;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.views.ViewGameplay;

public class Gadgets extends Information
{


    public Gadgets(String itemId, int itemType) {
        super(itemId, itemType);
        markAvailable();
    }

    @Override
    public void updateInfo(int currencyType, String currencyName) {
        // Passes the base name instead of the given currency name.
        super.updateInfo(currencyType, getItemName());
    }

    @Override
    public int getPurchaseState(int currencyType, int cost, int activeAreaLevel) {

        // Blocked items return 9 before any other check.
        if (ItemBuilder.isBlocked(itemId,currencyType))
            return 9;

        // The parameter named cost is used as a currency index. If not purchased, option 101 gives
        // 15 for an empty cost, 11 if free, and otherwise 3 or 4 by affordability, while any other
        // option gives 8. Once purchased, 101 gives 10, 100 weighs the restock price (2 or 4), an
        // upgradable option weighs the next level's price (1 or 4), and anything else gives 12.
        if(!isPurchased){
            if(currencyType==101){
               if(purchaseCost.isEmpty())
                   return 15;
               else if(purchaseCost.isFreeAt(cost))
                   return 11;
                else
                   return PlayerWallet.canAfford(purchaseCost.valueAt(cost),cost)?3:4;
            } else
                return 8;
        }
        else if(currencyType == 101)
            return 10;

        else if(currencyType == 100)
            return PlayerWallet.canAfford(restockCost.valueAt(cost),cost)?2:4;

        else if (canUpgrade(currencyType)) {
            return PlayerWallet.canAfford(upgradeCosts[currencyType][upgradeLevels[currencyType]+1].getPrice(cost),cost)?1:4;
        } else
            return 12;
    }

    @Override
    public float getMaxStatValue(int statIndex) {
        String id = itemId;
        if (id == "adrenaline") {
            if (statIndex == 0)
                return 20;
            return super.getMaxStatValue(statIndex);
        }
        if (id == "airstrike") {
            if (statIndex == 0)
                return 20;
            else if (statIndex == 1)
                return 50;
            else if (statIndex == 2)
                return 300;
            return super.getMaxStatValue(statIndex);
        }
        return super.getMaxStatValue(statIndex);
    }

    @Override
    public void onBought() {
        // contains lets counted ids such as airstrikeX5 match, and the first matching branch wins.
        if(itemId.contains("airstrike")){
            PlayerInventory.addAirstrike(getCount(),true,null);
        } else if(itemId.contains(StoreConstants.Gadgets.LIFE)){
            PlayerProfile.addLives(getCount());
        } else if(itemId.contains("adrenaline")){
            PlayerInventory.addAdrenaline(getCount(),true,null);
        } else if(itemId.contains(StoreConstants.Gadgets.RELOAD_GUN)){
            // Reloads the gun held on the pause screen once, then clears it.
            if(ScreenPause.heldGun!=null){
                ScreenPause.heldGun.reload();
                ScreenPause.heldGun = null;
            }
        } else if(itemId.contains(StoreConstants.Gadgets.GHOST_MODE)){
            // Always adds one ghost mode, whatever the count. In gameplay it then resumes from
            // screen 405 or activates ghost mode on screen 401.
            PlayerProfile.addGhostModes(1);
            GameView view = GameManager.currentView;
            if (null != view && view.screenType == Constants.GAMEPLAY_VIEW){
                int id = ViewGameplay.currentScreen.screenId;
                if(id == 405){
                    ScreenGameOver.onResume();
                } else if(id == 401)
                    PlayerProfile.activateGhostMode((GUIButtonAbstract) null);
            }
        } else if(itemId.contains("chaserDrones")){
            PlayerInventory.addChaserDrone(getCount(),true,null);
        }  else if(itemId.contains("machineGunDrone")){
            PlayerInventory.addMachineGunDrone(getCount(),true,null);
        } else if(itemId.contains("heavyDrone")){
            PlayerInventory.addHeavyDrone(getCount(),true,null);
        }

        if(null!= LevelInfo.currentGameMode){
            GameView view = GameManager.currentView;
            if (null != view && view.screenType == Constants.GAMEPLAY_VIEW) {
                GameMode gms = LevelInfo.currentGameMode;
                if(1001!=gms.modeId&&!gms.bossMode)
                    updateInGame();

                if(itemId.contains("adrenaline")){
                    PlayerInventory.getGadgetCountByName(StoreConstants.Gadgets.Adrenaline.ID,null);
                } else if(itemId.contains("airstrike")){
                    PlayerInventory.getGadgetCountByName(StoreConstants.Gadgets.AirStrike.ID,null);
                } else if(itemId.contains("heavyDrone")){
                    PlayerInventory.getGadgetCountByName(StoreConstants.Gadgets.HeavyDrone.ID,null);
                } else if(itemId.contains("chaserDrones")){
                    PlayerInventory.getGadgetCountByName(StoreConstants.Gadgets.ChaserDrone.ID,null);
                } else if(itemId.contains("machineGunDrone")){
                    PlayerInventory.getGadgetCountByName(StoreConstants.Gadgets.MachineGunDrone.ID,null);
                }
            }
        }
    }

    @Override
    public void onRestore() {

    }



    /*---------------------------- Unique functions for Gadgets-----------------------------------*/


    public String getItemName(){
        // "airstrikeX5" gives "airstrike", and an id without X comes back whole.
        return Utility.splitByRegex(itemId,"X")[0];
    }

    public int getCount(){
        String[] split = Utility.splitByRegex(itemId,"X");

        // "airstrikeX5" gives 5, and no suffix gives 1. A non-numeric suffix throws
        // NumberFormatException.
        return split.length>1?Integer.parseInt(split[1]):1;
    }

    public int getStock(String otherItem){
        // Every item except "life" is counted in the inventory by this gadget's base name, not by
        // the argument.
        return otherItem.equals("life")?PlayerProfile.getLives()
                :
                PlayerInventory.getGadgetCountByName(getItemName(),null);
    }

    @Override
    public void readJson(JsonValue stocksJSON, int index, JsonValue mainJSON) {
        String[] split = Utility.splitByRegex(itemId,"X");
        // A counted variant reads its data from the previous JSON sibling's child named after the
        // base name. Both paths pass the given node's ItemInfo.
        if(split.length>1)
            super.readJson(stocksJSON.prev.get(split[0]), index, stocksJSON.get("ItemInfo"));
        else
            super.readJson(stocksJSON, index, stocksJSON.get("ItemInfo"));
    }

    @Override
    public boolean isStockFull() {
        // Example: maxStock 10 with 8 held makes an X3 pack full, since 11 > 10.
        return maxStock<getStock(getItemName())+getCount() || super.isStockFull();
    }
    /*---------------------------- Unique functions for Gadgets-----------------------------------*/
}
