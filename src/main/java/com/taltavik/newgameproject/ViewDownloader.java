/*
 * Shows a download screen: the title image centred on screen, with a localized "Downloading:" line
 * that names the current level. Screen type 999 marks this view, and the static network check
 * shows its dialog only while such a view is current. deallocate refreshes subviews, resets
 * GameView statics and disposes bitmap packages, and inRefresh makes nested updateSubViews calls
 * return at once.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class ViewDownloader extends GameView {

    public Bitmap titleImage;
    /**
     * Stays true only while super.updateSubViews runs, so a nested call returns without doing
     * anything.
     */
    public boolean inRefresh = false;

    public ViewDownloader() {
        super("ViewDownloader");
        // checkInternetConnection compares against this 999 to decide whether to show its dialog.
        screenType =999;
        try {
            titleImage = new Bitmap("Images/GUI/Title/TitleScreen.png");
        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when the platform reports no network. The dialog appears only if the current
     * view is of type 999; from other views the failure is silent.
     */
    public static boolean checkInternetConnection(){
        if (!GameGDX.instance.platform.isNetworkConnected()) {
            if (GameManager.currentView != null && GameManager.currentView.screenType == 999) {
                PlatformService.showMessageDialog("No Internet Connection", "Please check your internet connection and try again later. ");
            }
            return false;
        }
        return true;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void onCommand(int command, int param, String[] args) { }

    @Override
    public void onTextMessage(int id, String message) { }

    @Override
    public void onRender(PolygonSpriteBatch g) {
        // Centres the image: with a screen width of 1280 and an image width of 400, x = 640 - 200
        // = 440.
        Bitmap.drawBitmapUniform(g, titleImage,GameManager.screenWidth/2.0F - titleImage.getWidth()/2.0F,GameManager.screenHeight/2.0F - titleImage.getHeight()/2.0F , 1);
        // The text is centred at half the screen width, and its y is 5% of the screen width.
        drawCenteredText(g, LocalizationManager.localize("Downloading:") + " " + LevelInfo.getCurrentLevel().getDisplayName(), GameManager.screenWidth/2, GameManager.screenWidth*0.05f, Game.whiteFont, 1f);
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) { }

    @Override
    public void onRender3D(ModelBatch event) { }

    @Override
    public void onTouchMoved(int x, int y) { }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) { }

    @Override
    public void onTextInput(String newString) { }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) { }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) { }

    @Override
    public void onTextEvent(String newString) { }

    @Override
    public void onKeyUp(int keyCode, int extendedKeyCode) { }

    @Override
    public void deallocate() {
        // Subviews are refreshed before the statics are reset and the bitmap packages disposed.
        updateSubViews();
        GameView.initStatics();
        Bitmap.disposePackages();
    }
    @Override
    public void onDestroy() { }
    /**
     * Centres the text on (x, y) with the scaled measured width and line height. For text 200 wide
     * at scale 1 and x 640, drawing starts at 540.
     */
    public final void drawCenteredText(PolygonSpriteBatch g, String text, float x, float y, GameFont font, float scale) {
        font.drawString(text, g, x - font.measureWidth(text)/2 * scale, y - font.getLineHeight() / 2 * scale, 255, 255, 255, 255, scale);
    }

    public static void updateTiming(float timing){

    }


    @Override
    public void updateSubViews(){
        if(inRefresh){
            return;
        }
        inRefresh = true;
        super.updateSubViews();
        inRefresh = false;
    }
    @Override
    public void onUpdate() {
    }
}
