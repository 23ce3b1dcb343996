/*
 * Holds a purchased flag and a button built from the current level's gun icon, placed at 10% of
 * the screen width and half the screen height.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;

public class PurchaseOrEquipGun {
    public boolean isPurchased = false;
    public GUIObject purchaseButton ;
    public PurchaseOrEquipGun() {
        this.purchaseButton = GUIObject.createFromBitmap(1000 , GameManager.screenWidth * 0.1f , GameManager.screenHeight * 0.5f, GUIData.getGunIcon(LevelInfo.getCurrentLevel().iconName));
    }
}
