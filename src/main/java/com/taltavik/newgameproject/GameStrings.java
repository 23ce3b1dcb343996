/*
 * Holds shared display strings as static fields; four are passed through
 * LocalizationManager.localize once, when the class initializes, and the two count labels end in a
 * space so text can follow.
 */
package com.taltavik.newgameproject;

import com.taltavik.localization.LocalizationManager;

public class GameStrings {
    public  static String victoryText = LocalizationManager.localize("VICTORY");
    public static  String coinsCollectedText = LocalizationManager.localize("Coins Collected") + " ";
    public static  String defeatedText = LocalizationManager.localize("DEFEATED");
    public  static String purchasedText = "Purchased";
    public static   String equippedText = "Equipped";
    public static   String skinNamePrefix = "";
    public static String enemiesKilledText = LocalizationManager.localize("Enemies Killed") + " ";

}
