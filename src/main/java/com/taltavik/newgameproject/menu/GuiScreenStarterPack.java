/*
 * A GUI screen offering the starter pack when the catalogue has it and the player does not own it
 * yet. Releasing a tap opens a non-cancelable Buy/Later dialog. The listener receives the answer,
 * starts the purchase on Buy, and closes the screen for either answer, which takes it out of the
 * view's sub-views and hides it. Nothing is drawn while there is no offer.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * The starter pack offer the menu shows over itself once a run (ViewMenu). packInfo.offer is the
 * pack's item while the player can still buy it, else null (no offer). A tap asks to buy it
 * (dialog 2017); the answer comes back through GUIGameView.onCommand to listener: Buy starts the
 * purchase; either answer, like back, closes the offer.
 */
public class GuiScreenStarterPack extends GuiScreens {
    public static final String STARTER_PACK_ITEM = "starterPack";
    public static final int DIALOG_ID = 2017;

    public static class PackInfo {
        public String offer;
    }

    public interface ResultListener {
        void onResult(int option, int dialogId);
    }

    public PackInfo packInfo = new PackInfo();
    public ResultListener listener;

    public GuiScreenStarterPack(int screenId, String[] params, GUIGameView gameView) {
        super(screenId, params, gameView);
        // Both tests must pass: an item missing from the catalogue, or one already owned, leaves
        // offer null.
        if (InformationCenter.containsItem(STARTER_PACK_ITEM) && !InformationCenter.isAvailable(STARTER_PACK_ITEM)) {
            packInfo.offer = STARTER_PACK_ITEM;
        }
        listener = new ResultListener() {
            @Override
            public void onResult(int option, int dialogId) {
                // Option 0 is the first dialog button, Buy. The purchase is tagged with the item
                // name as its source.
                if (option == 0 && packInfo.offer != null) {
                    ShopManagerV2.startPurchase(packInfo.offer, STARTER_PACK_ITEM);
                }
                // Both Buy and Later reach this line, so any answer dismisses the offer.
                close();
            }
        };
    }

    public void close() {
        if (gameView != null) gameView.guiSubViews.remove(this);
        hide();
    }

    @Override
    public boolean pointerReleased(int pointerId, int x, int y) {
        // The dialog opens on release rather than press, even when offer is null, and carries no
        // extra data.
        PlatformService.showDialogNonCancelable(DIALOG_ID, "Starter Pack", "Do you wish to buy the starter pack?", new String[]{"Buy", "Later"}, null);
        return true;
    }

    @Override
    public boolean pointerPressed(int pointerId, int x, int y) {
        // Presses are consumed so they do not reach what lies beneath this screen.
        return true;
    }

    @Override
    public void onBackKey() {
        close();
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        if (packInfo.offer == null) return;
        Bitmap icon = GUIData.getIcon(packInfo.offer);
        // Centres the icon: on each axis, half the screen size minus half the icon size.
        Bitmap.drawBitmap(g, icon, GameManager.screenWidth / 2 - icon.getWidth() / 2, GameManager.screenHeight / 2 - icon.getHeight() / 2);
    }

    @Override
    public void dispose() {
        // The listener reference is cleared before the base class disposes the screen.
        listener = null;
        super.dispose();
    }
}
