/*
 * Loads the HUD slot art (plain and golden slot backgrounds, a quick-buy icon and a bitmap font)
 * and derives fixed layout measures from the background's size. The constructor has to call
 * loadImages first, because bgWidth, bgHeight and the offsets all read slotBackground. The three
 * integer-keyed bitmap maps start empty, and deallocate disposes every bitmap stored in them along
 * with the other resources.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

import java.io.IOException;

public class HUDSlots {
    public static boolean isLoaded = false;
    public Bitmap slotBackground, goldenSlotBackground, slotIcon, slotOverlay;
    public DictionaryKeyValue<Integer, Bitmap> gunBitmaps;
    public DictionaryKeyValue<Integer, Bitmap> goldBitmaps;
    public DictionaryKeyValue<Integer, Bitmap> throwBitmaps;

    public Bitmap quickBuyBitmap;
    public final float slotSize = 27;

    public final float scale;
    public final float slotWidth;
    public final float panelWidth;
    public final float padding;
    public final float rightX;
    public float bgWidth;
    public float bgHeight;
    public float textOffsetY;
    public float iconOffsetY;
    public GameFont gunSlotFont;
    public boolean isSelected = false;

    public static void preload() {

    }

    public HUDSlots() {
        loadImages();
        isLoaded = false;
        // scale is fixed at 1.0, so the widths below come out as 70, 160 and 20 pixels.
        scale = 1.0f;

        // Compute HUD width based on scale
        slotWidth = 70f * scale;
        panelWidth = 160f * scale;
        padding = 20f * scale;

        // Calculate background dimensions
        bgWidth = slotBackground.getWidth() * 0.7f;
        bgHeight = slotBackground.getHeight() * 0.7f;
        // rightX shrinks the already reduced width by 0.7 again: a 200-pixel-wide background gives
        // bgWidth 140, so rightX sits 98 pixels left of the right screen edge.
        rightX = GameManager.screenWidth - (bgWidth * 0.7f);
        // Both offsets are fractions of bgHeight; a bgHeight of 100 gives 27 and 25.
        textOffsetY = bgHeight * 0.27f;
        iconOffsetY = bgHeight * 0.25f;
        QuickShop.font = Game.secondaryFont;
    }

    public final void loadImages() {
        if (goldenSlotBackground == null) {
            slotBackground = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG.png");
        }
        if (goldenSlotBackground == null) {
            goldenSlotBackground = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG_golden.png");
        }
        try {
            // Only the font load can throw IOException; on failure the trace is printed and
            // gunSlotFont stays null.
            if (gunSlotFont == null) {
                gunSlotFont = new GameFont("Images/GUI/GamePlayView/HUD/gunSlotFont");
            }
        } catch (IOException io) {
            io.printStackTrace();
        }
        // The backgrounds and font are guarded by null checks, but the quick-buy bitmap and the
        // three maps are recreated on every call, so a second call replaces the maps with empty
        // ones.
        quickBuyBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/quickBuy.png");
        gunBitmaps = new DictionaryKeyValue<>();
        goldBitmaps = new DictionaryKeyValue<>();
        throwBitmaps = new DictionaryKeyValue<>();
    }

    public void deallocate() {

        gunSlotFont.dispose();
        gunSlotFont = null;
        // Each loop disposes the bitmap for the current key and then removes that entry through
        // the iterator, so each map is emptied before its field is nulled.
        for (Iterator<Integer> iterator = gunBitmaps.keys(); iterator.hasNext(); ) {
            gunBitmaps.get(iterator.next()).dispose();
            iterator.remove();
        }
        for (Iterator<Integer> iterator = goldBitmaps.keys(); iterator.hasNext(); ) {
            goldBitmaps.get(iterator.next()).dispose();
            iterator.remove();
        }
        for (Iterator<Integer> iterator = throwBitmaps.keys(); iterator.hasNext(); ) {
            throwBitmaps.get(iterator.next()).dispose();
            iterator.remove();
        }
        gunBitmaps.clear();
        throwBitmaps = null;
        gunBitmaps = null;
        goldBitmaps = null;
        quickBuyBitmap.dispose();
        quickBuyBitmap = null;
        slotBackground.dispose();
        goldenSlotBackground.dispose();
        slotOverlay.dispose();
        slotBackground = null;
        if (slotIcon != null) {
            slotIcon.dispose();
        }
        slotIcon = null;
        slotOverlay.dispose();
        slotIcon = null;

    }

}
