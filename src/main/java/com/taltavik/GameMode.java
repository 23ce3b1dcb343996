/*
 * Holds the configuration for one game mode chosen by a numeric id. The constructor stores the id
 * and immediately runs applyModeSettings. That method fills in the display name, the boss flag,
 * the weapon levels and the fallback weapon names for that id. Unknown ids leave every field at
 * its default, so name stays null. start() then resolves weapon labels through refreshLabels and
 * resets the shared lives counter, so levels and fallback names must be set before start() is
 * called.
 */
package com.taltavik;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.shop.InformationCenter;

public class GameMode {

    public int modeId;
    public String name;
    /**
     * Static, so every GameMode instance shares one counter, and each call to start() overwrites
     * it.
     */
    public static int lives;


    /**
     * Modes 1005, 1006 and 1007 set this true, and mode 1008 sets it false explicitly. All other
     * modes keep the false default.
     */
    public boolean bossMode = false;
    public boolean enabled=false;


    /**
     * refreshLabels uses these levels as lookup keys into InformationCenter. Modes that do not
     * assign them, such as Story and Saviour, leave them at 0.
     */
    public int pistolLevel,
    primaryGunLevel,
    meleeLevel,
            bonusCount;

    public String   pistolName,
             primaryGunName,
             secondPrimaryGunName,
             meleeName, primaryWeapon, secondPrimaryWeapon, meleeWeapon,defaultPistol;

    public GameMode(int mode)
    {
        modeId=mode;
        applyModeSettings();
    }

    /**
     * Each label is first looked up by its level. A null lookup result falls back to the mode's
     * default weapon name, which may itself be null when applyModeSettings did not set it. Both
     * primary labels come from the same primaryGunLevel, through two different lookups.
     */
    public void refreshLabels() {
        pistolName = InformationCenter.findNameByValue(pistolLevel);

        if (pistolName == null) {
            pistolName = defaultPistol;
        }

        primaryGunName = InformationCenter.findFirstNameByValue(primaryGunLevel);

        if (primaryGunName == null) {
            primaryGunName = primaryWeapon;
        }

        secondPrimaryGunName = InformationCenter.findSecondNameByValue(primaryGunLevel);

        if (secondPrimaryGunName == null) {
            secondPrimaryGunName = secondPrimaryWeapon;
        }

        meleeName = InformationCenter.findItemNameByRank(meleeLevel);

        if (meleeName == null) {
            meleeName = meleeWeapon;
        }
    }

    /**
     * Only the listed ids assign fields, and any other id falls through the switch and changes
     * nothing. Example: mode 1004 gets primaryGunLevel 7000, pistol and melee levels 0, and bat,
     * wideGun and machineGun5 as fallback names, while bossMode stays false.
     */
    public void applyModeSettings() {
        switch (modeId) {
            case 1001:                 // Story
                name="Story";
                break;
            case ViewSurvival.SURVIVAL_MODE:            // Saviour
                name = "Saviour";
                meleeWeapon = "bat";
                primaryWeapon = "laserGun";
                secondPrimaryWeapon = "plasmaGun";
                break;

            case 1005:
                name="BOSS FIGHT";
                primaryGunLevel = 7000;
                pistolLevel = 0;
                meleeLevel = 0;
                bossMode = true;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondPrimaryWeapon = "machineGun5";
                break;
            case 1006:
                name="SURVIVE WAVE";
                primaryGunLevel = 7000;
                pistolLevel = 0;
                meleeLevel = 0;
                bossMode = true;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondPrimaryWeapon = "machineGun5";
                break;
            case 1007:
                name="TIME ATTACK";
                primaryGunLevel = 7000;
                pistolLevel = 0;
                meleeLevel = 0;
                bossMode = true;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondPrimaryWeapon = "machineGun5";
                break;
            case 1004:
                name = "Mercenary";
                primaryGunLevel = 7000;
                pistolLevel = 0;
                meleeLevel = 0;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondPrimaryWeapon = "machineGun5";
                break;

            case 1008:
                name="BossRush";
                primaryGunLevel = 7000;
                pistolLevel = 0;
                meleeLevel = 0;
                bossMode = false;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondPrimaryWeapon = "machineGun5";
                break;
            case 1009:
                name="TimeAttack";
                primaryGunLevel = 7000;
                pistolLevel = 0;
                meleeLevel = 0;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondPrimaryWeapon = "machineGun5";
                break;
        }
    }

    /**
     * Every listed branch calls refreshLabels, so Story (1001) and any unlisted id keep unresolved
     * labels. Lives are reset for every id, listed or not.
     */
    public void start() {
        switch (modeId) {
            case ViewSurvival.SURVIVAL_MODE:
                refreshLabels();
                break;
            case 1004:
            case 1009:
            case 1008:
                refreshLabels();
                break;
            case 1005:
            case 1006:
            case 1007:
                refreshLabels();
                break;

        }
        // A promo build caps lives at 3; otherwise the count is 99999.
        lives = 99999;
        if(Game.isPromoBuild)
        {
            lives=3;
        }
    }

    /**
     * Returns null for an id that applyModeSettings does not handle.
     */
    @Override
    public String toString() {
        return name;
    }

    public static void reset() {
    }




}
