/*
 * Shows the currency convertor as a GUI screen with its own ButtonSelector for key control. update
 * initializes the convertor and moves key focus from the game view's selector to this one, filling
 * it with the panel's bounding boxes; updateFrame then moves the panel and pulses the highlight,
 * and render draws both. A confirm key becomes pointer calls at the selected box's centre, so keys
 * and touch reach the convertor the same way; onHide and onDestroy deallocate the panel, and
 * onHide hands focus back.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;

public class CurrencyConvertorScreen extends GuiScreens {
    public boolean disposing = false;
    public CurrencyConvertorObject convertor;
    public ButtonSelector buttonSelector;
    public CurrencyConvertorScreen(int width, String[] platformPaymentInfo, GUIGameView gameView) {
        super(width, platformPaymentInfo, gameView);
        convertor = new CurrencyConvertorObject();
        buttonSelector = new ButtonSelector();
    }

    @Override
    public void dispose() {

        if (disposing) {
            return;
        }
        disposing = true;
        if (convertor != null) convertor.disposeFields();
        convertor = null;
        if (buttonSelector != null) buttonSelector.dispose();
        buttonSelector = null;
        super.dispose();

        disposing = false;
    }

    @Override
    public void onEvent(int boneNameID, float value, String event) {

    }

    @Override
    public void onDestroy(boolean isLongDestroy) {
        convertor.deallocate();
    }

    @Override
    public void onHide() {
        // Re-enables the game view's selector, which update disabled.
        convertor.deallocate();
        if (gameView.buttonSelector != null) gameView.buttonSelector.enable();
    }

    @Override
    public void onKeyEvent(int keyEvent) {
        // Key events go unchanged to the convertor's handleIntEvent, so only values equal to one
        // of its animation ids have an effect.
        convertor.handleIntEvent(keyEvent);
    }

    @Override
    public void update() {
        super.update();
        // Runs on every call: rebuilds the convertor, resetting its count to 0, and appends the
        // panel's boxes to this selector while the game view's selector is disabled.
        convertor.initialize(gameView);
        if (buttonSelector != null) {
            gameView.buttonSelector.disable();
            buttonSelector.addSpineButtons(convertor.collisionSpine, true);
        }
    }

    @Override
    public void render(PolygonSpriteBatch g) {
        super.render(g);
        convertor.onRenderDebug(g);
        if (buttonSelector != null)
            buttonSelector.render(g);
    }

    @Override
    public void onPointerDown(int button, int arg1, int arg2) {
        // Pointer down reaches only the convertor's empty onPointerReleased; presses act on
        // pointer up.
        convertor.onPointerReleased(arg1, arg2);
    }

    @Override
    public boolean onPointerUp(int button, int arg1, int arg2) {
        // Touch handling runs on release, and false is returned in every case.
        convertor.onBoundingBoxTouched(arg1, arg2);
        return false;
    }

    @Override
    public boolean onKeyAction(int key) {
        if (buttonSelector != null) {
            // For the confirm key handleKeyAction first calls onClick, which is empty for spine
            // boxes, and the pointer-down call after it only reaches onPointerReleased.
            buttonSelector.handleKeyAction(key);
            if (key == MenuLootCrateButtonManager.CONFIRM_KEY) {
                if (buttonSelector.getSelectedButton() != null)
                    onPointerDown(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
            }
        }
        return false;
    }

    @Override
    public boolean onKeyNavigate(int keyAction) {
        if (buttonSelector != null) {
            // Confirm through navigation is what presses a box: the selected centre, cut to int,
            // goes through onPointerUp to onBoundingBoxTouched.
            buttonSelector.handleNavigation(keyAction);
            if (keyAction == MenuLootCrateButtonManager.CONFIRM_KEY) {
                if (buttonSelector.getSelectedButton() != null)
                    onPointerUp(0, (int) buttonSelector.getSelectedButton().getCenterX(), (int) buttonSelector.getSelectedButton().getCenterY());
            }
        }
        return false;
    }

    @Override
    public void onPointerDrag(int pointerId, int arg1, int arg2) {

    }

    @Override
    public void updateFrame() {
        super.updateFrame();
        convertor.updateMovement();
        if (buttonSelector != null) buttonSelector.update();
    }
}
