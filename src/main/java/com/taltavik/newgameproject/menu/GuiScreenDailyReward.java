/*
 * Daily reward screen: a GuiDailyRewardManager handles panel input, update and drawing, while a
 * screen-local ButtonSelector lets keys move between its buttons. A confirm key press or release
 * becomes a pointer press or release at the selected button's centre, which reaches the manager's
 * onPointerDown or onPointerUp. onShow disables the view's own selector and onActivate re-enables
 * it.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.newgameproject.shop.SidePacksManager;

public class GuiScreenDailyReward extends GuiScreens {
    public GuiDailyRewardManager rewardManager;
    public ButtonSelector buttonSelector;
    public boolean disposed = false;

    public GuiScreenDailyReward(int screenType, String[] params, GUIGameView gameView) {
        super(screenType, params, gameView);
        // Static resources are loaded before the manager is built.
        GuiDailyRewardManager.loadResources();
        rewardManager = new GuiDailyRewardManager();
        buttonSelector = new ButtonSelector();
    }

    /**
     * Shows side packs when SidePacksManager.showSidePacks returns true for the current view,
     * otherwise the view's default screen; a non-null currentView must be a GUIGameView for the
     * cast.
     */
    public static void openSidePacksOrGame() {
        if (!SidePacksManager.showSidePacks((GUIGameView) GameManager.currentView)) {
            if (GameManager.currentView != null) {
                ((GUIGameView) GameManager.currentView).showDefaultScreen();
            }
        }
    }

    /**
     * Guard against re-entry, cleared at the end so a later dispose runs again.
     */
    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (rewardManager != null)
            rewardManager.disposeResources();
        rewardManager = null;
        if (buttonSelector != null)
            buttonSelector.dispose();
        buttonSelector = null;
        super.dispose();
        disposed = false;
    }

    @Override
    public void onShow() {
        super.onShow();
        if (rewardManager != null)
            rewardManager.hidePanel();
        if (buttonSelector != null) {
            gameView.buttonSelector.disable();
            // Selection starts on the static collectButton.
            buttonSelector.forceSelect(GuiDailyRewardManager.collectButton);
        }
    }

    @Override
    public boolean keyPressed(int gameKey) {
        if (buttonSelector != null) {
            buttonSelector.handleKeyAction(gameKey);
            // The confirm key becomes a press at the selected button's centre; after it, the
            // panel's collision buttons are added to the selector.
            if (gameKey == MenuLootCrateButtonManager.CONFIRM_KEY) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerPressed(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
                    buttonSelector.addSpineButtons(GuiDailyRewardManager.panelCollision, false);
                }
            }
        }
        return false;
    }

    @Override
    public void onActivate() {
        if (gameView.buttonSelector != null) {
            gameView.buttonSelector.enable();
        }
    }

    @Override
    public boolean pointerPressed(int index, int x, int y) {
        if (rewardManager != null) {
            rewardManager.onPointerDown(x, y);
        }
        return false;
    }

    @Override
    public boolean pointerReleased(int index, int x, int y) {
        if (rewardManager != null) {
            rewardManager.onPointerUp(x, y);
        }
        return false;
    }

    @Override
    public void update() {
        super.update();
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        if (rewardManager != null) {
            rewardManager.update();
        }
    }


    /**
     * Releases use handleNavigation rather than handleKeyAction; a confirm release completes the
     * tap at the selected button's centre.
     */
    @Override
    public boolean keyReleased(int gameKey) {
        if (buttonSelector != null) {
            buttonSelector.handleNavigation(gameKey);
            if (gameKey == MenuLootCrateButtonManager.CONFIRM_KEY) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerReleased(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
                }
            }
        }
        return false;
    }




    @Override
    public void render(PolygonSpriteBatch g) {
        super.render(g);
        if (rewardManager != null) {
            rewardManager.render(g);
        }
        if (buttonSelector != null) {
            buttonSelector.render(g);
        }
    }

    @Override
    public void onDeallocate(boolean manual) {
        // The manager is deallocated before the base screen.
        if (rewardManager != null) {
            rewardManager.deallocate();
        }
        super.onDeallocate(manual);
    }

    /**
     * Int events, animation events and drags are ignored here.
     */
    @Override
    public void handleIntEvent(int gameKey) {

    }

    @Override
    public void handleAnimationEventData(int animIndex, float percentDone, String eventName) {

    }

    @Override
    public void pointerDragged(int buttonsReleased, int x, int y) {

    }

}
