/*
 * Holds shared GUI assets in static fields. loadAssets registers the click sound, loads three
 * nine-patch textures and the close icon, wraps the patches in drawables and borrows
 * Game.secondaryFont. DialogBoxView reads these fields in its constructor, so loadAssets must run
 * before any dialog is built; dispose frees the textures and clears the references.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class GuiViewAssetCacher {

    public static GameFont font;
    public static  Bitmap closeBitmap;
    public static  Bitmap pendingBitmap;
    public static  Bitmap spareBitmap;
    public static Texture boxPatchImage;
    public static Texture buttonPatchImage;
    public static Texture buttonPatchGreenImage;
    public static NinePatchDrawable buttonSkin;
    public static NinePatchDrawable selectedButtonSkin;
    public static NinePatchDrawable boxSkin;
    public static NinePatch buttonPatchRegion;
    public static NinePatch boxPatchRegion;
    public static NinePatch buttonGreenPatchRegion;


  /**
   * Nulls only boxPatchRegion and buttonSkin; dialogs already built keep their own references to
   * the skins.
   */
  public static   void clearCachedSkins() {

        boxPatchRegion=null;
        buttonSkin=null;
    }

    public static    void loadAssets() {
        SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");

        boxPatchImage = new Texture("Images/boxpatch_9v3.png");
        // NinePatch split sizes are left, right, top and bottom in pixels, so 182/203 px side
        // borders and 90/105 px top and bottom borders stay unstretched.
        boxPatchRegion = new NinePatch(boxPatchImage, 182, 203, 90, 105);

        buttonPatchImage = new Texture("Images/buttonpatch.9.png");
        // Both button patches use the same 23/24/20/19 splits, so normal and selected buttons
        // stretch alike.
        buttonPatchRegion = new NinePatch(buttonPatchImage,23, 24, 20, 19);

        buttonPatchGreenImage = new Texture("Images/buttonpatchGreen.9.png");
        buttonGreenPatchRegion = new NinePatch(buttonPatchGreenImage,23, 24, 20, 19);


        closeBitmap = new Bitmap("Images/close.png");


        boxSkin=new NinePatchDrawable(boxPatchRegion);
        buttonSkin = new NinePatchDrawable(buttonPatchRegion);
        selectedButtonSkin = new NinePatchDrawable(buttonGreenPatchRegion);

        // The font is shared with Game rather than loaded here, and dispose leaves it untouched.
        font = Game.secondaryFont;
    }

    public  static void dispose() {
        GuiViewAssetCacher.spareBitmap.dispose();
        GuiViewAssetCacher.pendingBitmap.dispose();
        GuiViewAssetCacher.spareBitmap=GuiViewAssetCacher.pendingBitmap=null;
        // Each texture is disposed before its field is cleared; the NinePatch and drawable
        // wrappers are not Disposable in libGDX and are only dropped.
        GuiViewAssetCacher.boxPatchImage.dispose();
        GuiViewAssetCacher.boxPatchImage=null;
        GuiViewAssetCacher.buttonPatchImage.dispose();
        GuiViewAssetCacher.buttonPatchImage=null;
        GuiViewAssetCacher.buttonPatchGreenImage.dispose();
        GuiViewAssetCacher.buttonPatchGreenImage=null;
        GuiViewAssetCacher.buttonPatchRegion=GuiViewAssetCacher.boxPatchRegion=null;
        GuiViewAssetCacher.boxSkin=null;
        GuiViewAssetCacher.buttonSkin=null;
    }
}
