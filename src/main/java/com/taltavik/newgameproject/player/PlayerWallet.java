/*
 * Static wallet for two stored currencies, type 0 (PC) and type 1 (RC), plus type 2, which
 * currencyTypeOf and currencySymbol map to USD. Balances and running spend totals are loaded from
 * Storage by init and written back as strings after changes. In free mode, PC amounts are
 * converted with Cost.scale and charged or credited as RC instead. Spending also fires side-pack
 * events once lifetime totals pass fixed thresholds.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Storage;

public class PlayerWallet {
    public static float totalRcSpent = 0;
    public static float totalPcSpent = 0;
    public static float rcBalance;
    public static float pcBalance;
    public boolean initialized = false;

    public static void init() {
        loadBalances();
    }

    /**
     * Deducts without checking the balance, so canAfford is the check. The scaled free-mode amount
     * is truncated: a scale result of 12.7 charges 12. Once totalPcSpent reaches 80 or
     * totalRcSpent reaches 20000, every further spend of that type fires the supply event again.
     * Unknown types change nothing.
     */
    public static void spend(int amount, int type) {
        if (Game.isFreeMode && type == 0) {
            amount = (int) Cost.scale(amount);
            type = 1;
        }
        switch (type) {
            case 0:
                pcBalance -= amount;
                totalPcSpent += amount;
                Storage.putString("SPEND_PC", "" + totalPcSpent);
                Storage.putString("PC", pcBalance + "");

                if (totalPcSpent >= 80) {
                    SidePacksManager.triggerEvent("EVENT_GOLD_SUPPLY");
                }
                break;
            case 1:
                rcBalance -= amount;
                totalRcSpent += amount;
                Storage.putString("SPEND_RC", "" + totalRcSpent);
                // RC spent while the gameplay view is current also counts toward the score
                // manager's spent currency.
                if (GameManager.currentView != null &&
                        GameManager.currentView.screenType == Constants.GAMEPLAY_VIEW) {
                    ScoreManager.addSpentCurrency(amount);
                }

                if (totalRcSpent >= 20000) {
                    SidePacksManager.triggerEvent("EVENT_CASH_SUPPLY");
                }
                Storage.putString("RC", rcBalance + "");
                break;
        }
    }

    public static void resetCurrency() {
        rcBalance = 0;
        pcBalance = 0;
    }

    /**
     * A stored value that is not a number makes parseFloat throw NumberFormatException. Without a
     * saved profile only the balances are zeroed; the spend totals keep their values.
     */
    public static void loadBalances() {
        if (PlayerProfile.hasSavedProfile) {
            pcBalance = Float.parseFloat(Storage.getString("PC", "0"));
            rcBalance = Float.parseFloat(Storage.getString("RC", "0"));

            totalPcSpent = Float.parseFloat(Storage.getString("SPEND_PC", "0"));
            totalRcSpent = Float.parseFloat(Storage.getString("SPEND_RC", "0"));
        } else {
            clearCurrency();
        }
    }

    public static void clearCurrency() {
        pcBalance = 0;
        rcBalance = 0;
    }

    /**
     * Free mode charges PC as scaled RC and prices type 2 in RC with the cost unscaled; outside
     * free mode type 2 is always affordable. Negative costs are refused and zero is allowed. The
     * scaled cost is not truncated here, unlike in spend.
     */
    public static boolean canAfford(float cost, int type) {
        if (Game.isFreeMode && type == 0) {
            cost = Cost.scale(cost);
            type = 1;
        }
        if (Game.isFreeMode && type == 2) {
            type = 1;
        }
        if (cost < 0) {
            return false;
        }
        switch (type) {
            case 1:
                return (cost <= rcBalance);
            case 0:
                return (cost <= pcBalance);
            case 2:
                return true;
        }
        return false;
    }

    /**
     * Non-free PC drops fractions, so 2.9 adds 2, while RC adds the full amount. Spend totals are
     * unchanged, and other types are ignored.
     */
    public static void addCurrency(float amount, int type) {
        switch (type) {
            case 0:
                if(Game.isFreeMode){
                    rcBalance += (int) Cost.scale(amount);
                    Storage.putString("RC", "" + rcBalance);
                } else {
                    pcBalance += (int) amount;
                    Storage.putString("PC", "" + pcBalance);
                }
                break;
            case 1:
                rcBalance += amount;
                Storage.putString("RC", "" + rcBalance);
                break;
        }
    }

    public static String currencySymbol(int type) {
        switch (type) {
            case 0:
                return "|";
            case 1:
                return "`";
            case 2:
                return "USD";
            default:
                return null;
        }
    }

    /**
     * Case-insensitive; anything other than RC or PC, including USD, gives 2. A null argument
     * throws.
     */
    public static int currencyTypeOf(String currency) {
        if (currency.equalsIgnoreCase("RC")) {
            return 1;
        }
        if (currency.equalsIgnoreCase("PC")) {
            return 0;
        }
        return 2;
    }

    /**
     * Any type other than 0 returns the RC balance, truncated to int.
     */
    public static int getBalance(int type) {
        return type == 0 ? (int) pcBalance : (int) rcBalance;
    }


}
