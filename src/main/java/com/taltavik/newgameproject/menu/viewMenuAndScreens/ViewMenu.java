/*
 * Builds and drives the main menu view. The constructor resets menu-wide state: disposal lists,
 * previous view, view stack, quit flag and last selection. It also queues the daily reward and
 * starter pack popups. Quitting runs through static state: onUpdate raises dialog 2011, and
 * onCommand sets quitConfirmed on "Yes". Both render methods then stop drawing, and the next
 * onShow calls exitGame to dispose everything and clear game data. Pointer input is first handled
 * by the base view. It is then forwarded to the side packs, the loot crate buttons and the daily
 * pack display.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.DailyPackDisplay;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GuiScreenDailyReward;
import com.taltavik.newgameproject.menu.GuiScreenStarterPack;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class ViewMenu extends GUIGameView {
    /**
     * Static, so it outlives each ViewMenu instance; nothing in this class sets it back to false,
     * so at most one constructor call adds the starter pack popup while it stays true.
     */
    public static boolean starterPackShown = false;
    public static String pendingRewardKey = null;
    /**
     * Set by onCommand when the quit dialog is answered with its first option; while true, both
     * render methods draw nothing and onShow exits instead of showing.
     */
    public static boolean quitConfirmed = false;
    public static boolean menuActive = false;

    /**
     * Guards updateSubViews against re-entrant calls made while the subviews are being updated.
     */
    public boolean updating = false;

    public ViewMenu() {
        super(508);
        ListsToDisposeLists.setEnabled(true);
        Game.previousView = null;
        ViewMenu.menuActive = true;
        if (!Game.isPromoBuild) {
            SidePacksManager.initialize();
        }

        SoundManager.loadMenuSounds();
        // Initial actions come from the settings for this screen type and are parsed with no
        // owning button.
        this.pendingActions = Utility.parseButtonActions(Constants.GUI_VIEW_INITIAL_SETTINGS.getInitialActions(screenType), (GUIButtonAbstract) null);

        currentMenuName = "characterAnim_Cinematic_Node.027";

        // Entering the menu starts a fresh navigation history.
        StackOfViewsEntered.clear();

        quitConfirmed = false;

        GUIData.setLastSelected(null);
        GUIData.setLastSelectedIndex(-999);

        //Daily Reward
        if (DailyRewards.isRewardAvailable) {
            addSubView(new GuiScreenDailyReward(20000, null, this));
        }
        // The starter pack screen is rebuilt on every menu construction, even when it is not
        // shown, because its packInfo.offer decides the branch below.
        GUIGameView.starterPack = new GuiScreenStarterPack(2010, null, this);

        SidePacksManager.setPosition((int) (GameManager.screenHeight * 0.1f), (int) (GameManager.screenWidth * 0.75f));
        // Example: the first menu built while an offer exists adds the popup and sets the flag;
        // any later menu, or one with no offer, attaches the side packs only if the current screen
        // defines a side-packs area.
        if (!starterPackShown && GUIGameView.starterPack.packInfo.offer != null) {
            starterPackShown = true;
            SidePacksManager.onStarterPackShown();
            addSubView(GUIGameView.starterPack);
        } else if (currentScreen.sidePacksArea != null) {
            SidePacksManager.attachTo(this);
        }

        // Both lookups are dereferenced directly, so these entities must exist in the loaded map
        // or construction throws.
        PolygonMap.entitiesByName.get("menu_GUI_Button.004").hidden = true;
        PolygonMap.entitiesByName.get("menu_new.001").hidden = true;

        GameGDX.instance.notifyPlatformStop();
    }

    public static void resetStatics() {
        quitConfirmed = false;
    }

    public static void disposeStatics() {
    }

    @Override
    public void updateScreens() {
    }

    @Override
    public void onShow() {
        // Once quit was confirmed, coming back to this view tears the game down instead of showing
        // the menu.
        if (quitConfirmed) {
            exitGame();
        } else {
            super.onShow();
        }
    }


    @Override
    public void createScreens() {
        defaultScreen = new GuiScreens(2001, Constants.GUI_VIEW_INITIAL_SETTINGS.getScreenSettings(screenType), this);
        selectedButtonName = "menu_GUI_Button.001";
        unselectableButtonNames.add("setting_GUI_Button.004");
        unselectableButtonNames.add("upperPanel_GUI_Button.008");
    }

    @Override
    public void initScreens() {
        super.initScreens();
        // Set after super.initScreens so the map offset takes the camera's left and top edges as
        // they are at that point.
        PolygonMap.cameraOffset = new Point(CameraController.getLeft(), CameraController.getTopEdge());
    }

    @Override
    public void onScreensCreated() {
        super.onScreensCreated();
        // Looked up after super.onScreensCreated so the map entities exist; the cast requires that
        // entity to be a DailyPackDisplay.
        dailyPackDisplay = (DailyPackDisplay) PolygonMap.entitiesByName.get("menu_dailyPackDisplay");
    }

    public final void exitGame() {

        try {
            // Disposal errors are printed and swallowed so PlatformService.clearGameData still
            // runs; disabling the lists afterwards undoes what the constructor enabled.
            ListsToDisposeLists.disposeAll();
            GameManager.currentView.deallocate();
            ListsToDisposeLists.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlatformService.clearGameData();
    }

    @Override
    public void updateSubViews() {
        if (updating) {
            return;
        }
        updating = true;

        super.updateSubViews();
        updating = false;
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        super.onPointerPressed(pointerId, x, y);
        SidePacksManager.onTouchReleased(x, y);

        // Copied to a local for the null check; it stays null until onScreensCreated finds the
        // entity.
        DailyPackDisplay dailyPackDisplay = this.dailyPackDisplay;
        if(dailyPackDisplay != null) {
            dailyPackDisplay.handleClick(x, y);
        }

    }



    @Override
    public void onPointerReleased(int pointerId, int mouseX, int mouseY) {
        super.onPointerReleased(pointerId, mouseX, mouseY);
        SidePacksManager.onKeyDown(mouseX, mouseY);
        MenuLootCrateButtonManager.onKeyDown(pointerId, mouseX, mouseY);
    }

    @Override
    public void deallocate() {
        // Loot crate buttons are released before the base view deallocates.
        MenuLootCrateButtonManager.deallocate();
        super.deallocate();
    }

    @Override
    public void onUpdate() {
        try {
           // The quit dialog is only shown when nothing is found at (74, 679)
           if (PolygonMap.getInstance().getButtonAt(74, 679) == null) {
               // Id 2011 is matched in onCommand, where the "Yes" entry arrives as value 0.
               PlatformService.showDialog(2011, "Quit?", "Do you want to quit?", new String[]{"Yes", "No"});
           }
           else {
               super.onUpdate();
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBlur() {
        super.onBlur();
    }

    @Override
    public void onReset() {
        // A pending reward key is consumed once: the sound plays, the key is stored as "done" and
        // the profile is told. Nulling it keeps the next reset from repeating this.
        if (pendingRewardKey != null) {
            SoundManager.playSound(153, false);
            Storage.putString(pendingRewardKey, "done");
            PlayerProfile.onRewardCollected(pendingRewardKey);
            pendingRewardKey = null;
        }
        super.onReset();
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float backBufferAlpha) {
        if (quitConfirmed)
            return;
        super.onRenderAlpha(g, backBufferAlpha);
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
        if (quitConfirmed)
            return;
        super.onRender(g);
        // Side packs draw only when the current screen has a side-packs area, the same condition
        // the constructor uses to attach them.
        if (currentScreen.sidePacksArea != null) {
            SidePacksManager.render(g);
        }
    }

    @Override
    public void onCommand(int commandId, int value, String[] args) {
        // Answers to dialog 2011 never reach the base class: value 0 marks the quit and any other
        // value is ignored.
        if (commandId == 2011) {
            if (value == 0) {
                quitConfirmed = true;
            }
        } else {
            super.onCommand(commandId, value, args);
        }
    }

    @Override
    public int getForwardState() {
        return -1;
    }

}
