/*
 * Draws a dialog button as a tinted nine-patch with a wrapped text label and links it to its
 * parent DialogBoxView. Each render first advances the open animation, a scale growth and an alpha
 * fade-in. While closing, it fades out, and on the tenth closing frame it dispatches buttonId with
 * the parent's screen type and button ids. After dispatching, it re-adds the dialog as a deferred
 * subview and restores its selection. Gaining focus is what starts the closing sequence.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.platform.GameGDX;

public class DialogBoxButton implements SelectableButton{
    public TextBox label;
    public GUIObject guiObject;
    public NinePatchDrawable sprite;
    public boolean hovered = false;
    public DialogBoxView dialogView;
    public int buttonId;
    public float offsetX = 0;
    public float offsetY = 0;
    public boolean closing = false;
    public int closeFrames = 0;
    public float scale = 1;
    /**
     * The tint is a copy of Color.GRAY, so changing its alpha does not alter the shared constant.
     */
    public Color tint = new Color(Color.GRAY);
    /**
     * Alpha starts at 0 and rises by 15 per frame, which reaches 255 after 17 frames.
     */
    public int alpha;


    public DialogBoxButton(int id, String text, GUIObject object, NinePatchDrawable sprite,DialogBoxView parent){
        buttonId = id;
        guiObject = object;
        this.sprite = sprite;
        // The label text wraps to the width of the GUI object.
        label = new TextBox(GuiViewAssetCacher.font, object.width,text, 1,1,1.2f,5,null,null);
        this.dialogView = parent;

    }

    public void render(PolygonSpriteBatch g ){
        updateAnimation();
        // fade out while closing; after 10 frames the action fires
        if(closing){
            closeFrames++;
            // Starting from 255, ten closing frames bring alpha down to 105.
            alpha -= 15;
        }
        // Resetting the counter restarts the count, so the dispatch happens once per ten closing
        // frames.
        if(closeFrames == 10){
            closeFrames = 0;
            fireAction();
            if(GameManager.currentView != null){
                GameManager.currentView.addSubViewDeferred(dialogView);
            }
            dialogView.restoreSelection();
        }
        // This maps alpha from the 0 to 255 range onto 0 to 1. For example, 120 becomes about
        // 0.47.
        tint.a = alpha/255f;
        // The drawable is placed from its top-left corner, worked out from the centre, and scaled
        // around its middle. offsetX and offsetY are passed as the x and y scale factors, so a
        // negative offsetY flips the drawing vertically.
        sprite.tint(tint).draw(g,guiObject.getPosX()-guiObject.width/2,guiObject.getPosY() - guiObject.height/2,guiObject.width/2, guiObject.height/2, guiObject.width, guiObject.height,offsetX,offsetY,0);

        label.drawWithColor(g,guiObject.getPosX(),guiObject.getPosY(),scale,255,255,255,255);
        if(Debug.debugMode){
            guiObject.render(g);
        }
        if(GameManager.currentView != null){
            GameManager.currentView.onRenderOverlay(g);
        }

    }
    public final void fireAction() {
        GameGDX.instance.dispatchMessage(dialogView.screenType,buttonId,dialogView.buttonIds);
    }

    public void placeLabel(){
        // Moves the GUI object by one height along y.
        guiObject.setPosition(guiObject.getPosX(),guiObject.getPosY() + guiObject.height);

    }
    public void startClosing() {
        closing = true;
        offsetX = 1.2f;
        offsetY = -1.2f;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setSelected(boolean selected) {
        this.scale = 1;
    }

    @Override
    public float getX() {
        return guiObject.getBottom() - guiObject.getTop();
    }

    @Override
    public float getY() {
        return guiObject.getRight() - guiObject.getLeft();
    }

    @Override
    public float getCenterX() {
        return guiObject.getPosX();
    }

    @Override
    public float getCenterY() {
        return guiObject.getPosY();
    }

    @Override
    public float getWidth() {
        return 0;
    }

    @Override
    public boolean isHidden() {
        return false;
    }
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onFocus() {
        // Focus starts the fade-out, and the action fires ten frames later.
        startClosing();
    }

    @Override
    public void onClick() {

    }

    @Override
    public void setButtonScale(float scale) {
        this.scale = scale;
    }

    public final void updateAnimation() {
        // Each frame adds lerp(0, 0.95, 0.09), which is 0.0855. Starting from 0, the x scale
        // passes 1 after 12 frames. startClosing's 1.2 stops any further growth.
        if (offsetX < 1) {
            offsetX += Utility.lerp(0, 0.95f, 0.09f);
        }
        if (offsetY > -1) {
            offsetY += Utility.lerp(0, -0.95f, 0.09f);
        }
        if (alpha < 255 && !closing) {
            alpha+=15;
        }
    }

}
