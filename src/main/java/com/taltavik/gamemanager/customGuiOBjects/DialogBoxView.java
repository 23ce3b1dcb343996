/*
 * Builds and runs a modal dialog. The constructor measures the body text to pick a box width and
 * wraps the title and body into TextBox objects. It then derives the box height from them, lays
 * out a centered row of buttons and a close icon, and registers them with a ButtonSelector. Each
 * frame, onShow fades the box in, advances the optional close timer and updates the selector,
 * while onRender draws a screen dimmer, the tinted box skin, the texts, buttons, close icon and
 * countdown. Touch, key and back input can end in dismiss, which reports -111 through GameGDX;
 * updateSubViews releases the held resources. Layout reads the static skins, font and close bitmap
 * from GuiViewAssetCacher, so those must be loaded before any dialog is built.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

/**
 * Dialog box drawn over a dimmed background
 * Reports the chosen button through GameGDX.dispatchMessage
 * -111(no input)=> close button
 * 0,1,2.. => button index based
 */

public class DialogBoxView extends GuiSubGameView {




    public TextBox titleText, bodyText;

    public DialogBoxButton[] buttons;

    public int boxWidth;

    /**
     * Grows by a fixed step on each onShow call and is used as the close icon's horizontal scale,
     * so the icon widens in as the dialog appears.
     */
    public float appearProgress = 0;
    /**
     * Optional countdown: when set, onShow ticks it every frame and closes the dialog once it
     * fires, and onRender shows the seconds left.
     */
    public Timer closeTimer;

    // Layout constants
    public final int minBoxWidth =(int)( GameManager.screenWidth * 0.8f);
    public final int maxBoxWidth =(int)( GameManager.screenWidth * 0.9f);
    public final int buttonHeight = 70;
    public final int buttonWidth = 180;
    public final int buttonSpacing = 50;
    public final int paddingTop = 40;       // top padding between box top and title
    public final int sectionGap = 50;       // vertical gap between title and body
    public final int paddingSide = 40;
    public final int paddingBottom = 40;    // bottom padding after body and after buttons

    public final float textWidthRatio = 0.85f; // body text width relative to the box width
    public final int maxLines = 8;             // max lines of the body text
    public final float titleScale = 1.5f;
    public final float bodyScale = 1.2f;

    /**
     * Sizes the box width from the body text (clamped to min/max width),
     * sizes the box height to fit title, body and buttons,
     * then creates the buttons and the close button.
     */
    public DialogBoxView(int screenType,String title,String body,String [] buttonTexts, String [] buttonIds,boolean[] isButtonDefault) {
        super();
        this.screenType = screenType;
        this.buttonTexts=buttonTexts;
        this.buttonIds=buttonIds;
        // A private copy of gray, because onRender overwrites its alpha every frame; tinting with
        // Color.GRAY itself would change the shared constant.
        this.overlayTint = new Color(Color.GRAY);
        // Skins come from the static cache and must be assigned before createButtons, which picks
        // one of them per button.
        this.boxSkin=GuiViewAssetCacher.boxSkin;
        this.buttonSkin=GuiViewAssetCacher.buttonSkin;
        this.selectedButtonSkin=GuiViewAssetCacher.selectedButtonSkin;

        // box width follows the body text width, clamped to the min/max box width
        boxWidth = (int) Utility.clamp(minBoxWidth, maxBoxWidth, GuiViewAssetCacher.font.measureWidth(body));

        // title and body
        titleText = new TextBox( GuiViewAssetCacher.font, boxWidth, title, 1, 1, 1.5f, 5, null, null);

        // The body wraps to 85% of the box width, so a 900 px box gives a 765 px wrap width,
        // leaving margin on both sides; maxLines is passed as the line limit.
        int bodyTargetWidth = (int) (boxWidth * textWidthRatio);
        bodyText = new TextBox( GuiViewAssetCacher.font, bodyTargetWidth, body, 1, 1, 1.2f, maxLines, null, null);

        // compute total boxHeight using constants:
        // paddingTop + title.height + sectionGap + body.height + paddingBottom + buttonHeight + paddingBottom
        boxHeight =  paddingTop+titleText.height+sectionGap+bodyText.height+paddingBottom + buttonHeight + paddingBottom;

        // create buttons using constants (buttonWidth / buttonHeight / buttonSpacing)
        createButtons(buttonTexts,isButtonDefault);

        // close button near the top right corner of the box
        closeButton = GUIObject.createFromBitmap(444, GameManager.screenWidth / 2 + boxWidth / 2 - GuiViewAssetCacher.closeBitmap.getWidth() * 0.65f,GameManager.screenHeight/2 -boxHeight/2 +GuiViewAssetCacher.closeBitmap.getHeight()*0.6f, GuiViewAssetCacher.closeBitmap);
        // The close icon is positioned from boxHeight, so it must come after the height sum. For
        // example, a 40 px title and a 120 px body give 40+40+50+120+40+70+40 = 400 px. It starts
        // inactive; subclasses or recreateCloseButton switch it on.
        closeButton.active = false;

        selector=new ButtonSelector();
        // Captured before any button is added, so it is whatever the fresh selector reports as
        // selected at that point; restoreSelection forces the selector back to it.
        defaultButton=selector.getSelectedButton();
        selector.addDialogButtons(buttons);
        selector.addGUIObject(closeButton);
    }

    @Override
    public void onShow() {
        // Adds the same step each call while below 1, so the final step may push the value
        // slightly past 1.
        if (appearProgress<1)
            appearProgress += Utility.lerp(0, 0.95f, 0.09f);

        if (closeButton!=null)
            closeButton.scaleX=appearProgress;

        // Fades in by 15 per call: 0, 15, 30 and so on reach exactly 255 after 17 calls, which
        // onRender turns into the box tint alpha and text alpha.
        if (alpha<255)
            alpha+=15;

        // On the frame the timer reports expiry, it is stopped and the dialog closes through
        // closeOnTimeout, the same path as dismiss.
        if(closeTimer!=null && closeTimer.tickFrame()){
            closeTimer.stop();
            closeOnTimeout();
        }

        if (selector!=null)
            selector.update();
    }
    /**
     * Full box height in pixels, set once in the constructor; layout, rendering and the close icon
     * all measure from screenHeight/2 - boxHeight/2 as the box top.
     */
    public int boxHeight;
    public GUIObject closeButton;
    /**
     * Re-entry guard for updateSubViews; it is true only while that method is releasing resources.
     */
    public boolean isDisposed=false;
    public float alpha=0;


    /**
     * The ids are passed unchanged to the dispatchMessage call in dismiss; the texts are the
     * labels the buttons were built from.
     */
    public String [] buttonTexts;public String [] buttonIds;

    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {

    }


    /**
     * Builds a fresh close icon at the same spot as the constructor's, this time active, and
     * replaces the current reference.
     */
    public void recreateCloseButton() {
        closeButton = GUIObject.createFromBitmap(444, GameManager.screenWidth / 2 + boxWidth / 2 - GuiViewAssetCacher.closeBitmap.getWidth() * 0.65f,GameManager.screenHeight/2 -boxHeight/2 +GuiViewAssetCacher.closeBitmap.getHeight()*0.6f, GuiViewAssetCacher.closeBitmap);
        closeButton.active = true;
    }
    public void closeOnTimeout() {
        dismiss();
    }
    /**
     * Sends the -111 close code with the button ids for this screenType, passes this view to the
     * current view's addSubViewDeferred, then restores the default selection;
     * GameManager.currentView is dereferenced here without a check.
     */
    public void dismiss() {
        GameGDX.instance.dispatchMessage(screenType, -111,buttonIds);
        GameManager.currentView.addSubViewDeferred(this);
        restoreSelection();
    }
    public SelectableButton defaultButton;
    public void restoreSelection() {
        if(GameManager.currentView!=null)
            selector.forceSelect(defaultButton);
    }
    /**
     * Matches by screenType rather than identity, so any sub view with the same screen type counts
     * as this dialog being open. With no current view it returns true, which keeps show from
     * touching a null view.
     */
    public boolean isOpenInView() {
        GameView gv = GameManager.currentView;
        if (gv == null) return true;

        ArrayList<GuiSubGameView> subViews = gv.getSubViews();
        boolean isOpen = false;
        for (int i = 0; i < subViews.size(); i++) {
            if (subViews.get(i).screenType == this.screenType) {
                isOpen = true;
                break;
            }
        }
        return isOpen;
    }
    /**
     * Adding only when no sub view of this screenType is present keeps the same dialog from being
     * stacked twice.
     */
    public void show() {
        if (!isOpenInView())
            GameManager.currentView.addSubView(this);
    }
    public ButtonSelector selector;

    /**
     * Releases the dialog's resources: it disposes the close icon, releases both TextBoxes, pulses
     * the timer, disposes the selector and drops each reference. The shared skins are only
     * unlinked, not disposed.
     */
    @Override
    public void updateSubViews() {
        if (isDisposed) {
            return;
        }

        isDisposed = true;

        if(closeButton!=null)closeButton.disposeFields();
        closeButton = null;
        buttonTexts = null;
        buttonIds = null;


        if (buttons != null) {
            buttons = null;
        }

        // free references
        buttonSkin = null;
        selectedButtonSkin = null;
        boxSkin = null;


        if(titleText !=null){titleText.release();}
        titleText =null;
       if(bodyText !=null){bodyText.release();}
        bodyText = null;

        overlayTint = null;
        if(closeTimer!=null)closeTimer.pulse();
        closeTimer = null;

        // Only the dispose call is guarded; selector is set to null in every case.
        if(selector!=null)selector.dispose();selector=null;

        // Clearing the flag lets a later call run the release again.
        isDisposed = false;
    }


    ////////****CALL BACKS***///////////////////////////////////////
    @Override
    public boolean onKeyAction(int unicode) {
        // Returns false even after the selector has handled the key, so the key is never reported
        // as consumed.
        if (selector != null)
            selector.handleKeyAction(unicode);
        return false;
    }

    @Override
    public boolean onTouchDown(int touchID, int x, int y) {
        // A press on a button plays sound 157 (loaded by GuiViewAssetCacher) and starts that
        // button's closing; the first hit button wins and the event is consumed.
        for(DialogBoxButton button : buttons){
            if(button.guiObject.isHit(x,y)){
                SoundManager.playSound(157, false);
                button.startClosing();
                return true;
            }
        }

        return false;
    }
    @Override
    public boolean onTouchUp(int touchID, int x, int y) {
       // The close icon is tested on release, before the buttons, and dismisses the dialog.
       if(closeButton!=null)
           if(closeButton.isHit(x,y)){
               Game.playClickSound();
               dismiss();
               return true;
           }

        // A release over a button is consumed without further action, since that button's work
        // already began in onTouchDown.
        for(DialogBoxButton button : buttons){
            if(button.guiObject.isHit(x,y)){
                return true;
            }
        }

        return false;
    }

    @Override
    public void onTouchIdle(int x, int y) {
        if (selector != null) selector.deselectIfExpired(x, y);
    }

    /** The back key closes the dialog as its close button does. */
    @Override
    public void onBackKey() {
        dismiss();
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void onKeyUp(int unicode, int key) {

    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onUpdate() {
        // Every update passes this view to the current view's addSubViewDeferred, the same call
        // dismiss makes.
        GameView gv = GameManager.currentView;
        if (gv != null)
            gv.addSubViewDeferred(this);
    }

    @Override
    public boolean onKeyNavigate(int keycode) {
        if (selector != null){
            selector.handleNavigation(keycode);
            // After the selector handles navigation, only one case is handled here: the confirm
            // key while the close icon is selected dismisses the dialog.
            if(keycode==MenuLootCrateButtonManager.CONFIRM_KEY && selector.getSelectedButton()==closeButton) dismiss();
        }
        return false;
    }

    @Override
    public void onTouchMoved(int x, int y) {

    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) {

    }

    @Override
    public void onRender3D(ModelBatch event) {

    }


    public Color overlayTint;
    public NinePatchDrawable boxSkin;
    public NinePatchDrawable buttonSkin,selectedButtonSkin;

    public final void createButtons(String [] buttonText,boolean [] isButtonDefault ) {
        // The row width is n*180 + (n-1)*50, so two buttons give 410 and startX = screenWidth/2 -
        // 205 centers the row.
        int buttonTotalWidth = (buttonText.length * buttonWidth) + ((buttonText.length - 1) * buttonSpacing);
        int startX = GameManager.screenWidth / 2 - buttonTotalWidth / 2;

        buttons=new DialogBoxButton[buttonText.length];
        for (int i = 0; i < buttonText.length; i++) {
            NinePatchDrawable currentButtonSkin;
            // A null isButtonDefault gives every button the plain skin; otherwise the array needs
            // an entry per button, and true picks the selected skin.
            if(isButtonDefault==null)   currentButtonSkin = buttonSkin;
            else                        currentButtonSkin = isButtonDefault[i] ? selectedButtonSkin : buttonSkin;
            // Each GUIObject is placed by its center: x = startX + i*230 + 90 and y = box top + 40
            // + title height + 50 + body height + 40 + 35, with paddingTop reused as the gap under
            // the body. This needs boxHeight and both TextBoxes already set.
            buttons[i] = new DialogBoxButton(
                    i,  buttonText[i],
                    GUIObject.create(i, buttonText[i], startX + i * (buttonWidth + buttonSpacing)+buttonWidth/2, GameManager.screenHeight / 2 - boxHeight / 2 + paddingTop + titleText.height + sectionGap + bodyText.height + paddingTop + buttonHeight/2, buttonWidth, buttonHeight),
                    currentButtonSkin
                    ,this);
        }
    }

    @Override
    public void onRender(PolygonSpriteBatch g) {
        // Dims the screen with black at alpha 130; the rect starts 150 px above the top and is 300
        // px taller than the screen, so it reaches past both edges.
        Bitmap.drawRect(g, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0x00, 0x00, 0x00, 130);

        // Maps the 0–255 fade onto the 0–1 color alpha by mutating overlayTint, which is why the
        // constructor copies the gray constant.
        overlayTint.a=alpha/255f;
        boxSkin.tint(overlayTint).draw(g, GameManager.screenWidth / 2 - boxWidth / 2, GameManager.screenHeight/2 -boxHeight/2, boxWidth, boxHeight);

        // The title is horizontally centered, with its center paddingTop plus half its height
        // below the box top, and is drawn at the current fade alpha.
        titleText.drawWithColor(g, GameManager.screenWidth/2,titleText.height/2f+(GameManager.screenHeight/2f -boxHeight/2f+paddingTop),1,255,201,14,(int)alpha);
        // The body sits sectionGap below the title, drawn in white at the same fade alpha.
        bodyText.drawWithColor(g, GameManager.screenWidth / 2,bodyText.height/2f+(GameManager.screenHeight/2f -boxHeight/2f+paddingTop +titleText.height+sectionGap),1,255,255,255,(int)alpha);

        for (DialogBoxButton button:buttons)
            button.render(g);

        if (Debug.debugMode) {
            Bitmap.drawRect(g, GameManager.screenHeight / 2 - boxWidth / 2,GameManager.screenWidth/2 -boxHeight/2, boxWidth, boxHeight, 0xc3, 0x00, 0xc3, 150);
            Bitmap.drawText(g, "DialogBoxView", GameManager.screenHeight / 2 - boxWidth / 2, GameManager.screenWidth/2 -boxHeight/2);
        }

        if(closeButton!=null)
            closeButton.render(g);

        if(closeTimer!=null) {
            // Shows whole seconds remaining; a 10 s timer with 3 whole seconds elapsed reads
            // "Close in: 7 seconds". The text is centered and drawn 38% of the box height below
            // screen center.
            String text="Close in: "+(int)(closeTimer.getDurationSeconds()-closeTimer.getElapsedWholeSeconds())+" seconds";
            GuiViewAssetCacher.font.drawText(text,g
                    ,GameManager.screenWidth*0.5f-GuiViewAssetCacher.font.measureWidth(text)/2
                    ,GameManager.screenHeight*0.5f+boxHeight*0.38f);
        }
        // The selector is drawn last, so anything it renders lies over the buttons and close icon.
        if(selector!=null)selector.render(g);
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float a) {

    }

    @Override
    public void onCommand(int comID, int delay, String[] params) {
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onTextMessage(int id, String message) {

    }
}
