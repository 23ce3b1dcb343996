/*
 * Pause popup shown during a level, with a continue button that spends stamina, a stamina button
 * that offers a rewarded ad, and a close button. The constructor loads the popup bitmaps and
 * builds the three buttons. pointerPressed only highlights; pointerReleased does the work and
 * hands the view on through closeScreen. paint draws only a full-screen transparent layer, and
 * destroy and deallocate both release the bitmaps, destroy also the buttons.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.GameMode;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;

public class ScreenPauseRestart extends GuiSubGameView {
    public boolean isDisposed = false;

    public float buttonScale = 1.5f;

    /**
     * Disposed by both destroy and deallocate.
     */
    public Bitmap rechargePanel;
    public Bitmap pauseBitmap;
    public GameFont font;
    public Bitmap closeBitmap;
    public Bitmap closePressedBitmap;
    public Bitmap energyButtonBitmap;
    public Bitmap energyButtonPressedBitmap;
    public Bitmap adBitmap;

    public GUIObject continueButton;
    public GUIObject closeButton;
    public GUIObject staminaButton;

    public ScreenPauseRestart() {
        rechargePanel = new Bitmap("Images/GUI/gameOverPopUp/rechargePanel");
        // The font is shared with Game, so deallocate only drops the reference and never disposes
        // it.
        font = Game.secondaryFont;
        closeBitmap = new Bitmap("Images/GUI/gameOverPopUp/close");
        closePressedBitmap = new Bitmap("Images/GUI/gameOverPopUp/closePressed");
        energyButtonBitmap = new Bitmap("Images/GUI/gameOverPopUp/energyButton");
        energyButtonPressedBitmap = new Bitmap("Images/GUI/gameOverPopUp/energyButton_Pressed");
        // Promo builds skip the ad bitmap and leave it null; both release paths check for that.
        if(!Game.isPromoBuild) adBitmap = new Bitmap("Images/GUI/gameOverPopUp/ad");

        // The close button sits beside the panel: its first coordinate is half the screen height
        // plus 0.7 of the panel width, its second is half the screen width minus 0.7 of the panel
        // height. All three buttons share id 2223.
        closeButton = GUIObject.createFromBitmaps(2223, (int) ((GameManager.screenHeight/2) + (rechargePanel.getWidth() * 0.7f)), (int) (GameManager.screenWidth/2 - rechargePanel.getHeight() * 0.7f), new Bitmap[]{closeBitmap, closePressedBitmap});
        // Continue and stamina use the same energy bitmaps at 1.5 scale, placed at 40% and 60% of
        // the screen height along the first coordinate.
        continueButton = GUIObject.createScaledBitmaps(2223, (int) (GameManager.screenHeight*0.40f), (int) (GameManager.screenWidth*0.6f), new Bitmap[]{energyButtonBitmap, energyButtonPressedBitmap}, 1.5f );
        staminaButton = GUIObject.createScaledBitmaps(2223, (int) (GameManager.screenHeight*0.6f), (int) (GameManager.screenWidth*0.6f), new Bitmap[]{energyButtonBitmap, energyButtonPressedBitmap}, 1.5f );
    }

    public void closeScreen(){

        // Hands this view to currentView.addSubViewDeferred; the continue and close paths both end
        // here.
        GameManager.currentView.addSubViewDeferred(this);
    }
    @Override
    public void handleStringEvent(int id, String animName) {

    }

    @Override
    public void mouseMoved(int x, int y) {

    }

    @Override
    public void mouseScrolled(int x, int y) {

    }

    @Override
    public void touchHeld(int x, int y) {

    }

    @Override
    public void handleEvents(int id, int frameIndex, String[] events) {

    }

    @Override
    public void touchCancelled(int x, int y) {

    }

    @Override
    public void onEvent(ModelBatch evt) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerMoved(int pointerId, int x, int y) {

    }

    @Override
    public void pointerCancelled(int pointerId, int x, int y) {

    }

    @Override
    public boolean pointerReleased(int pointerId, int x, int y) {

        // Buttons are tested in the order continue, stamina, close, so where hit areas overlap the
        // earlier one wins.
        if(continueButton.contains(x, y)){
            continueButton.select();

            PlayerProfile.setPendingButton((GUIButtonAbstract) null);
            if(LevelInfo.currentGameMode != null){
                if(1001 == LevelInfo.currentGameMode.modeId) {
                        // In mode 1001 the cost comes from the current level, and the popup closes
                        // only if consumeStamina succeeds; otherwise it stays open.
                        if(PlayerProfile.consumeStamina(LevelInfo.getCurrentLevel().getStaminaCost())){
                            closeScreen();
                        }
                 } else if(LevelInfo.currentGameMode.bossMode){

                    // Boss modes take the cost from the level-select area's current level instead.
                    // With any other mode, or no mode, nothing is spent and the popup stays open.
                    if(PlayerProfile.consumeStamina(AreaInfo.levelSelectArea.currentLevel.staminaCost)){
                        closeScreen();
                    }
                }
            }

            // The tap is consumed whether or not stamina was spent.
            return  true;
        }
        else if(staminaButton.contains(x, y)){
            staminaButton.select();
            // The reward type is STAMINA with placement tag "pauseStamina"; the popup stays open.
            Game.showRewardedAd(StoreConstants.RewardsOnAdReturn.STAMINA, "pauseStamina");
            return  true;
        }
        else if(closeButton.contains(x, y)){
            // Closing costs nothing; the close button is not highlighted in pointerPressed.
            closeScreen();
            return true;
        }

        return false;
    }

    @Override
    public void paintWithAlpha(PolygonSpriteBatch g, float alphabit) {

    }

    @Override
    public boolean keyPressed(int keyCode) {
        return false;
    }

    @Override
    public boolean keyReleased(int keyCode) {
        return false;
    }

    @Override
    public void update() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        // isDisposed only blocks re-entry during this call: it is set back to false at the end, so
        // a later call runs again and finds the fields already null.
        if (isDisposed) {return;}
        isDisposed = true;

        if (closeBitmap != null) {
            closeBitmap.dispose();
        }
        closeBitmap = null;

        if (closePressedBitmap != null) {
            closePressedBitmap.dispose();
        }
        closePressedBitmap = null;

        if (energyButtonBitmap != null) {
            energyButtonBitmap.dispose();
        }
        energyButtonBitmap = null;

        if (energyButtonPressedBitmap != null) {
            energyButtonPressedBitmap.dispose();
        }
        energyButtonPressedBitmap = null;

        if (adBitmap != null) {
            adBitmap.dispose();
        }
        adBitmap = null;

        if (pauseBitmap != null) {
            pauseBitmap.dispose();
        }
        pauseBitmap = null;

        if (rechargePanel != null) {
            rechargePanel.dispose();
        }
        rechargePanel = null;

        if (closeButton != null) {
            closeButton.dispose();
        }
        closeButton = null;

        if (continueButton != null) {
            continueButton.dispose();
        }
        continueButton = null;

        if (staminaButton != null) {
            staminaButton.dispose();
        }
        staminaButton = null;

        isDisposed = false;
    }

    @Override
    public void deallocate() {
        // There are no null checks here, so the panel and the four button bitmaps must still be
        // set; destroy leaves them null.
        rechargePanel.dispose();
        font = null;
        closeBitmap.dispose();
        closePressedBitmap.dispose();
        energyButtonBitmap.dispose();
        energyButtonPressedBitmap.dispose();
        rechargePanel = null;
        closeBitmap = null;
        closePressedBitmap = null;
        energyButtonBitmap = null;
        energyButtonPressedBitmap = null;
        if(adBitmap != null){
            adBitmap.dispose();
            adBitmap = null;
        }
    }

    @Override
    public boolean pointerPressed(int pointerId, int x, int y) {
        if(staminaButton.contains(x, y)){
            staminaButton.select();
            return true;
        }
        else if(continueButton.contains(x, y)){
            continueButton.select();
            return true;
        }
        return false;
    }

    @Override
    public void onExit() {

    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        // Stretches the shared transparentScreen bitmap over the whole screen.
        Bitmap.drawBitmapScaled(g, BitmapCacher.transparentScreen, 0f, 0f, 0f, 0f, 0f, GameManager.screenHeight, GameManager.screenWidth);
    }
}
