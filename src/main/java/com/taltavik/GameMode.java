package com.taltavik;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.shop.InformationCenter;

public class GameMode {

    public int modeId;
    public String name;
    public static int lives;


    public boolean bossMode = false;
    public boolean enabled=false;


    public int stage,
    targetScore,
    bonusAmount,
            bonusCount;

    public String   stageLabel,
             targetLabel,
             targetDetail,
             bonusLabel, primaryWeapon, secondaryWeapon, meleeWeapon,defaultName;

    public GameMode(int mode)
    {
        modeId=mode;
        applyModeSettings();
    }

    public void refreshLabels() {
        stageLabel = InformationCenter.findNameByValue(stage);

        if (stageLabel == null) {
            stageLabel = defaultName;
        }

        targetLabel = InformationCenter.findFirstNameByValue(targetScore);

        if (targetLabel == null) {
            targetLabel = primaryWeapon;
        }

        targetDetail = InformationCenter.findSecondNameByValue(targetScore);

        if (targetDetail == null) {
            targetDetail = secondaryWeapon;
        }

        bonusLabel = InformationCenter.findItemNameByRank(bonusAmount);

        if (bonusLabel == null) {
            bonusLabel = meleeWeapon;
        }
    }

    public void applyModeSettings() {
        switch (modeId) {
            case 1001:                 // Story
                name="Story";
                break;
            case ViewSurvival.SURVIVAL_MODE:            // Saviour
                name = "Saviour";
                meleeWeapon = "bat";
                primaryWeapon = "laserGun";
                secondaryWeapon = "plasmaGun";
                break;

            case 1005:
                name="BOSS FIGHT";
                targetScore = 7000;
                stage = 0;
                bonusAmount = 0;
                bossMode = true;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondaryWeapon = "machineGun5";
                break;
            case 1006:
                name="SURVIVE WAVE";
                targetScore = 7000;
                stage = 0;
                bonusAmount = 0;
                bossMode = true;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondaryWeapon = "machineGun5";
                break;
            case 1007:
                name="TIME ATTACK";
                targetScore = 7000;
                stage = 0;
                bonusAmount = 0;
                bossMode = true;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondaryWeapon = "machineGun5";
                break;
            case 1004:
                name = "Mercenary";
                targetScore = 7000;
                stage = 0;
                bonusAmount = 0;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondaryWeapon = "machineGun5";
                break;

            case 1008:
                name="BossRush";
                targetScore = 7000;
                stage = 0;
                bonusAmount = 0;
                bossMode = false;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondaryWeapon = "machineGun5";
                break;
            case 1009:
                name="TimeAttack";
                targetScore = 7000;
                stage = 0;
                bonusAmount = 0;
                meleeWeapon = "bat";
                primaryWeapon = "wideGun";
                secondaryWeapon = "machineGun5";
                break;
        }
    }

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
        lives = 99999;
        if(Game.isPromoBuild)
        {
            lives=3;
        }
    }

    @Override
    public String toString() {
        return name;
    }

    public static void reset() {
    }




}
