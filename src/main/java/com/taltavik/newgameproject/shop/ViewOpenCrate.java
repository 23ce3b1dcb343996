/*
 * The constructor opens a crate at once, so building the view spends one crate, and crateType must
 * be set first, as CrateSelectScreen does. openCrate checks the count held under "item_" plus the
 * crate name, takes one crate away, picks a random id from the crate's item list and gives that
 * item. onRender then shows the result centred on screen.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.PlatformService;

/**
 * Screen 525: opens one crate of crateType (a crate the player holds, counted by PlayerProfile)
 * and gives one item drawn from the catalogue list of the same name.
 */
public class ViewOpenCrate extends GUIGameView {

    /**
     * Static so that the selecting screen can set it before the view exists; it keeps its last
     * value between openings.
     */
    public static String crateType = "commonCrate";
    public String openedItem;

    public ViewOpenCrate() {
        super(525);
        openedItem = openCrate(crateType);
    }

    /** Returns the item given, or null when no such crate is held or its list is empty. */
    public static String openCrate(String crate) {
        String[] loot = StoreConstants.itemLists.get(crate);
        if (PlayerProfile.getInt("item_" + crate, 0) <= 0 || loot == null || loot.length == 0) {
            return null;
        }
        PlayerProfile.addItem(crate, "-1");
        // The index comes from randomInt over the list length, so an id listed twice has two slots
        // to be drawn from.
        String itemId = loot[PlatformService.randomInt(loot.length)];
        InformationCenter.giveItem(itemId, 100);
        return itemId;
    }

    @Override
    public void createScreens() {
        defaultScreen = new GuiScreens(2015, Constants.GUI_VIEW_INITIAL_SETTINGS.getScreenSettings(screenType), this);
    }

    @Override
    public void updateScreens() {
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
        super.onRender(g);
        if (Game.primaryFont != null) {
            String text = openedItem == null ? "No crate to open" : "You got " + InformationCenter.getDisplayName(openedItem) + "!";
            // The text is drawn at scale 0.5, so a quarter of the measured width is half the drawn
            // width; e.g. a measured width of 200 starts the text 50 pixels left of centre.
            Game.primaryFont.drawStringScaled(g, text, GameManager.screenWidth / 2 - Game.primaryFont.measureWidth(text) / 4, GameManager.screenHeight / 2, 0.5f);
        }
    }
}
