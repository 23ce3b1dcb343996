/*
 * Loads the bitmaps for a player-info panel and computes its layout points as fractions of the
 * background bitmap's size, all once in the constructor. The order of steps matters. bgBitmap and
 * enemyDeathBoxBg are loaded before their sizes are read, comboFillPosition is derived from
 * comboBarPosition and comboFrameOrigin from comboFillPosition, and layoutSegments reads
 * enemyDeathBoxPosition. deallocate disposes the bitmaps and the font, empties the integer-keyed
 * bitmap cache and sets the fields to null. sharedCount is a static counter shared by all
 * instances, and resetSharedCount sets it back to zero.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class HUDPlayerInfo {
    public GameFont font;
    public Bitmap bgBitmap;
    public Bitmap lifeBitmap;
    public Bitmap enemyDeathBoxBg;
    public Bitmap enemyDeathBoxFill;
    public Bitmap enemyDeathBoxFrame;
    public Bitmap rideHealthBarBg;
    public Bitmap rideHealthBarFill;
    public Bitmap comboBarFill;
    public Bitmap rideHealthBarBlueFrame;
    public Bitmap leftBitmap, rightBitmap, optionalBitmap;
    public static int sharedCount = 0;
    public Point lifeCenter;
    public Point lifePosition;
    public Point enemyDeathBoxPosition;
    public Point comboBarPosition;
    public Point comboFillPosition;
    public Point ridePosition;
    public Point rideFramePosition;
    public Point topOffset;
    public Point offsetPosition;
    public Point segmentPoints[];
    public Point comboFrameOrigin;
    public DictionaryKeyValue<Integer, Bitmap> bitmapCache;
    public boolean visible = false;
    /**
     * Final, so every instance keeps the same 133 by 92 size.
     */
    public final Point boxSize = new Point(133f, 92f);

    public static void preloadAssets() {
    }

    public static void resetSharedCount() {
        sharedCount = 0;
    }

    public HUDPlayerInfo() {
        bgBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/bg.png");
        lifeBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/life.png");
        enemyDeathBoxBg = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxBG.png");
        enemyDeathBoxFill = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFill.png");
        enemyDeathBoxFrame = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFrame.png");

        comboBarFill = new Bitmap("Images/GUI/GamePlayView/HUD/comboBarFill.png");
        rideHealthBarBg = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBG.png");
        rideHealthBarFill = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarFill.png");
        rideHealthBarBlueFrame = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBlueFrame.png");


        topOffset = new Point(5f, 0);
        // With a 200 by 100 background: lifePosition is (0, 65), enemyDeathBoxPosition is (119,
        // 54), comboBarPosition is (36, 71), comboFillPosition is (96, 82) and comboFrameOrigin is
        // (93, 79).
        lifePosition = new Point(0, bgBitmap.getHeight() * 0.65f);
        enemyDeathBoxPosition = new Point(bgBitmap.getWidth() * 0.595f, bgBitmap.getHeight() * 0.54f);
        comboBarPosition = new Point(bgBitmap.getWidth() * 0.18f, bgBitmap.getHeight() * 0.71f);
        comboFillPosition = new Point(bgBitmap.getWidth() * 0.48f, comboBarPosition.y + 11);
        comboFrameOrigin = new Point(comboFillPosition.x - 3, comboFillPosition.y - 3);
        // topOffset moved 7 down, which gives (5, 7).
        offsetPosition = new Point(topOffset.x, topOffset.y + 7f);
        layoutSegments();
        ridePosition = new Point(bgBitmap.getWidth() * 0.75f, bgBitmap.getHeight() * 0.36f);
        rideFramePosition = new Point(bgBitmap.getWidth() * 0.75f, bgBitmap.getHeight() * 0.5f);
        // Centre of the life bitmap once it is placed at lifePosition.
        lifeCenter = new Point(lifePosition.x + lifeBitmap.getWidth() * 0.50f, lifePosition.y + lifeBitmap.getHeight() * 0.50f);
        bitmapCache = new DictionaryKeyValue<Integer, Bitmap>();
    }

    /**
     * Builds five points in a row, 15 apart, starting at the centre of the enemy death box
     * background. A start x of 150 gives 150, 165, 180, 195 and 210. It needs
     * enemyDeathBoxPosition and enemyDeathBoxBg to be set already. Each call replaces the array.
     */
    public final void layoutSegments() {
        segmentPoints = new Point[5];
        float startX = enemyDeathBoxPosition.x + enemyDeathBoxBg.getWidth() / 2;
        float startY = enemyDeathBoxPosition.y + enemyDeathBoxBg.getHeight() / 2;

        for (int i = 0; i < segmentPoints.length; i++) {
            segmentPoints[i] = new Point();
            segmentPoints[i].x = i * 15 + startX;
            segmentPoints[i].y = startY;
        }
    }

    /**
     * leftBitmap, rightBitmap and font are disposed without null checks, and the constructor never
     * sets them, so they must be assigned before this runs. optionalBitmap may stay null.
     */
    public void deallocate() {
        bgBitmap.dispose();
        leftBitmap.dispose();
        rightBitmap.dispose();
        lifeBitmap.dispose();
        if (optionalBitmap != null) optionalBitmap.dispose();
        enemyDeathBoxBg.dispose();
        enemyDeathBoxFill.dispose();
        enemyDeathBoxFrame.dispose();
        rideHealthBarBg.dispose();
        rideHealthBarBlueFrame.dispose();
        comboBarFill.dispose();
        rideHealthBarFill.dispose();
        font.dispose();

        // Each cached bitmap is disposed and its entry removed through the iterator, then the map
        // is cleared. Any exception is swallowed, which leaves the remaining entries undisposed,
        // and the method then goes on to clear the fields.
        try {
            if (bitmapCache != null) {
                Iterator itr = bitmapCache.iterator();
                while (itr.hasNext()) {
                    Object key = itr.next();
                    ((Bitmap) ((DictionaryKeyValue) bitmapCache).get(key)).dispose();
                    itr.remove();
                }
                bitmapCache.clear();
            }
        } catch (Exception e) {
        }


        bgBitmap = null;
        leftBitmap = null;
        rightBitmap = null;
        lifeBitmap = null;
        optionalBitmap = null;
        enemyDeathBoxBg = null;
        enemyDeathBoxFill = null;
        enemyDeathBoxFrame = null;
        rideHealthBarBg = null;
        rideHealthBarBlueFrame = null;
        comboBarFill = null;
        bitmapCache = null;
        font = null;

        topOffset = null;
        lifePosition = null;
        rideHealthBarFill = null;

        ridePosition = null;
        rideFramePosition = null;
        lifeCenter = null;

    }

}
