package com.taltavik.gamemanager.customGuiOBjects;

import b.b.a.f.a.b_2;
import b.b.a.f.n;
import b.b.a.i.a.a.c_2;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

/**
 * Static, shared GUI assets. loadAssets must run before any DialogBoxView is built, because the
 * constructors read the font, skins and close bitmap from here.
 */
public class GuiViewAssetCacher {

    public static GameFont font;
    public static  Bitmap closeBitmap;
    public static  Bitmap pendingBitmap;
    public static  Bitmap spareBitmap;
    public static n boxPatchImage;
    public static n buttonPatchImage;
    public static n buttonPatchGreenImage;
    public static c_2 buttonSkin;
    public static c_2 selectedButtonSkin;
    public static c_2 boxSkin;
    public static b_2 buttonPatchRegion;
    public static b_2 boxPatchRegion;
    public static b_2 buttonGreenPatchRegion;


  /**
   * Clears only the box region and the button skin. Other cached assets stay loaded.
   */
  public static   void clearCachedSkins() {

        boxPatchRegion=null;
        buttonSkin=null;
    }

    public static    void loadAssets() {
        SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");

        boxPatchImage = new n("Images/boxpatch_9v3.png");
        // The region rectangle values are tied to the layout of this image file.
        boxPatchRegion = new b_2(boxPatchImage, 182, 203, 90, 105);

        buttonPatchImage = new n("Images/buttonpatch.9.png");
        buttonPatchRegion = new b_2(buttonPatchImage,23, 24, 20, 19);

        buttonPatchGreenImage = new n("Images/buttonpatchGreen.9.png");
        buttonGreenPatchRegion = new b_2(buttonPatchGreenImage,23, 24, 20, 19);


        closeBitmap = new Bitmap("Images/close.png");


        boxSkin=new c_2(boxPatchRegion);
        buttonSkin = new c_2(buttonPatchRegion);
        selectedButtonSkin = new c_2(buttonGreenPatchRegion);

        // Reuses the game's secondary font, so Game.secondaryFont must already be set.
        font = Game.secondaryFont;
    }

    /**
     * spareBitmap and pendingBitmap must be assigned before this runs. closeBitmap and
     * selectedButtonSkin are left as they are.
     */
    public  static void dispose() {
        GuiViewAssetCacher.spareBitmap.dispose();
        GuiViewAssetCacher.pendingBitmap.dispose();
        GuiViewAssetCacher.spareBitmap=GuiViewAssetCacher.pendingBitmap=null;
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
