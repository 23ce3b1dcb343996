/*
 * Hosts one RankUpObject, forwarding paint, update and pointer input to it and adding key
 * navigation through its own ButtonSelector, built from the panel's spine bounding boxes. show
 * restarts the rank-up sequence and takes navigation from the parent view's selector; hide gives
 * it back along with the previously selected button.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;

public class ScreenRankUp extends GuiScreens {
    public RankUpObject rankUp;

    public ButtonSelector buttonSelector;

    public boolean disposing = false;


    public ScreenRankUp(int screenID, String[] str, GUIGameView view) {
        super(screenID, str, view);

        // Built once here, which loads the shared skeletons and fonts; each show then restarts it
        // for the stored pending ranks.
        this.rankUp = new RankUpObject(view);

        buttonSelector = new ButtonSelector();


    }

    @Override
    public void dispose() {
        // The disposing flag blocks re-entry while this screen is being disposed, for example when
        // rankUp.disposeFields leads back into this screen.
        if (disposing)
            return;
        disposing = true;

        if (rankUp != null)
            rankUp.disposeFields();
        rankUp = null;

        if (buttonSelector != null)
            buttonSelector.dispose();
        buttonSelector = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void show() {
        super.show();

        // gameView is assigned again on every show because disposeFields nulls it.
        rankUp.gameView = gameView;
        rankUp.loadPendingRanks();

        if (buttonSelector != null) {
            // The parent's selector is disabled while this screen owns key navigation. hide
            // enables it again and restores the saved button, saved here before it is disabled.
            savedButton = gameView.buttonSelector.getSelectedButton();
            gameView.buttonSelector.disable();
            // The selectable buttons are the spine bounding boxes of the panel's collision.
            buttonSelector.addSpineButtons(rankUp.collision, true);
            selectionPending = true;
        }
    }

    public boolean selectionPending;

    @Override
    public boolean keyReleased(int keyCode) {
        if (buttonSelector != null) {
            // Releasing the confirm key acts as a pointer release at the selected button's centre,
            // which reaches onBoundingBoxEvent and starts the claim press.
            buttonSelector.handleKeyAction(keyCode);

            if (keyCode == MenuLootCrateButtonManager.CONFIRM_KEY) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerReleased(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
                }
            }
        }
        return false;
    }


    @Override
    public void handleAnimationEventData(int aniID, float trackTime, String eventData) {

    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        super.paint(g);
        this.rankUp.onRenderDebug(g);
        if (buttonSelector != null) {
            // The selector highlight is drawn only during claim idle or claim press, the only
            // times a confirm can take effect.
            if (RankUpObject.mainSkeleton.animation == RankUpObject.ANIM_CLAIM_IDLE || RankUpObject.mainSkeleton.animation == RankUpObject.ANIM_CLAIM_PRESS) {
                buttonSelector.render(g);
            }
        }
    }


    @Override
    public boolean pointerReleased(int id, int x, int y) {
        this.rankUp.onBoundingBoxEvent(x, y);
        return false;
    }


    @Override
    public void pointerDragged(int id, int x, int y) {

    }


    public SelectableButton savedButton;

    @Override
    public boolean pointerPressed(int id, int x, int y) {
        this.rankUp.onPointerPressed(x, y);
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.handleNavigation(keyCode);
            if (keyCode == MenuLootCrateButtonManager.CONFIRM_KEY) {
                if (buttonSelector.getSelectedButton() != null) {
                    // Forwards to rankUp.onPointerPressed, which does nothing; the claim fires on
                    // key release.
                    pointerPressed(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
                }
            }
        }
        return false;
    }

    @Override
    public void pointerMoved(int keyCode, int pointerId) {
        if (buttonSelector != null) {
            buttonSelector.deselectIfExpired(keyCode, pointerId);
        }
    }


    @Override
    public void update() {
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        super.update();
        // Selection is deferred to the first update after show.
        if (selectionPending) {
            buttonSelector.selectByName("boundingbox");
            selectionPending = false;
        }
        // rankUp advances after the selector and the base screen have updated.
        rankUp.updateMovement();
    }

    @Override
    public void deallocate(boolean x) {
        rankUp.deallocate();
        super.deallocate(x);
    }

    @Override
    public void handleIntEvent(int eventID) {
    }

    @Override
    public void hide() {
        // Re-enables the parent's selector and restores the button saved in show.
        ButtonSelector bs = gameView.buttonSelector;
        if (bs != null) {
            bs.enable();
            gameView.buttonSelector.forceSelect(savedButton);
        }
    }
}
