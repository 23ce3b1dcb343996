/*
 * Extends the dialog with a picture. The constructor builds the parent layout, places the button
 * labels, keeps the first button id as a pack name and turns the close icon on. Rendering replaces
 * the parent's: it draws the box, title, buttons, close icon and countdown, then the image with
 * the body text below it, without the screen dimmer. Dismissing also updates a stored counter for
 * certain packs on screen 500, and updateSubViews additionally disposes the image.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class DialogueBoxWidImage extends  DialogBoxView{
    public DialogueBoxWidImage(int screenType, String title, String body, String[] buttonTexts,String [] buttonIds, boolean[] isButtonDefault,Bitmap image) {
        super(screenType, title, body, buttonTexts, buttonIds, isButtonDefault);
        this.image = image;
        // Only the first id is kept; with null or empty ids, packName stays null and dismiss skips
        // the counter.
        if(buttonIds!=null && buttonIds.length>0 )    packName=buttonIds[0];
        for (DialogBoxButton button:super.buttons)
            button.placeLabel();
        // The parent builds the close icon inactive; this dialog enables it.
        super.closeButton.active=true;
    }

    public Bitmap image;
    public String packName;

    /**
     * After the normal close, a dismissal on screen 500 of one of the listed small packs
     * increments a stored counter. When the count reaches exactly 3 while Game.isFeatureFlagEnabled, it
     * activates the supply pack once. The stored value must parse as an integer.
     */
    @Override
    public void dismiss() {
        // The parent's dispatch and selection restore run first, so the screen 500 check sees
        // whichever view is current after that.
        super.dismiss();
        // 500: shop screen
        if(packName!=null && GameManager.currentView!=null) if(GameManager.currentView.screenType==500){
            if(packName.equalsIgnoreCase("smallPack")  || packName.equalsIgnoreCase("GoldPack1") || packName.equalsIgnoreCase("smallPackGold") || packName.equalsIgnoreCase("smallPack") || packName.equalsIgnoreCase("smallPack") || packName.equalsIgnoreCase("CashPack1")){
                    String  countString=Storage.getString("key_cancelled_gold_cash_small_pack","0");
                    // A stored "2" becomes 3, is saved as "3" and can trigger the pack; later
                    // dismissals store 4, 5 and so on and never match again.
                    int count = Integer.parseInt(countString);
                    count++;
                    countString=""+count;
                    Storage.putString("key_cancelled_gold_cash_small_pack",countString);
                    if(count==3 && Game.isFeatureFlagEnabled){
                        SidePacksManager.activatePack("SUPPLY_PACK");
                    }
                }
        }
    }
    /**
     * A guard separate from the parent's isDisposed, so this override and super.updateSubViews
     * each block their own re-entry.
     */
    public boolean isDisposing=false;

    @Override
    public void updateSubViews() {
        if (isDisposing) {
            return;
        }
        isDisposing = true;
        // The image is disposed before the parent releases the rest of the dialog.
        if (image != null) {
            image.dispose();
        }
        image = null;
        super.updateSubViews();
        isDisposing = false;

    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
        overlayTint.a=alpha/255;
        boxSkin.tint(overlayTint).draw(g, GameManager.screenHeight / 2 - boxWidth / 2, GameManager.screenWidth/2 -boxHeight/2, boxWidth, boxHeight);

        titleText.drawWithColor(g, GameManager.screenHeight / 2, GameManager.screenWidth / 2 - boxHeight / 2 + paddingTop + titleText.height / 2, 1, 255, 201, 14, (int) alpha);

        for (DialogBoxButton button : buttons)
            button.render(g);

        if (Debug.debugMode) {
            Bitmap.drawRect(g, GameManager.screenHeight / 2 - boxWidth / 2, GameManager.screenWidth / 2 - boxHeight / 2, boxWidth, boxHeight, 0xc3, 0x00, 0xc3, 150);
            Bitmap.drawText(g, "DialogBoxView", GameManager.screenHeight / 2 - boxWidth / 2, GameManager.screenWidth / 2 - boxHeight / 2);
        }

        if (closeButton != null)
            closeButton.render(g);

        if (closeTimer != null) {
            String text = "Close in: " + (int) (closeTimer.getDurationSeconds() - closeTimer.getElapsedWholeSeconds()) + " seconds";
            GuiViewAssetCacher.font.drawText(text, g
                    , GameManager.screenHeight * 0.5f - GuiViewAssetCacher.font.measureWidth(text) / 2
                    , GameManager.screenWidth * 0.5f + boxHeight * 0.38f);
        }
        // The image is drawn after the box and countdown, offset by half its size so the given
        // point is its center; image must be non-null here.
        Bitmap.drawBitmapAt(g, image,GameManager.screenHeight / 2-image.getWidth()/2,GameManager.screenWidth / 2-image.getHeight()/2 );

        // The body text is drawn last, 0.7 of the image height below the image's center point, so
        // it lies over everything drawn earlier.
        bodyText.drawWithColor(g, GameManager.screenHeight / 2, GameManager.screenWidth / 2+ image.getHeight()*0.7f, 1, 255, 255, 255, (int) alpha);
    }
}
