/*
 * A static registry that records bitmaps and texture atlases while enabled, so that disposeAll can
 * free them together. disposeAll first clears the font cache, then disposes the pixmaps, atlases
 * and bitmaps in that order. It catches and prints each failure and carries on, then empties the
 * lists while leaving the enabled flag unchanged. Nothing here adds to the pixmap list.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.Pixmap;

import com.taltavik.localization.StringsOnBitmapManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ListsToDisposeLists {

    public static ArrayList<Bitmap> bitmaps;
    public static ArrayList<Pixmap> disposables;
    public static boolean enabled;
    public static ArrayList<TextureAtlas> disposableLists;

    public static void addBitmap(Bitmap bitmap) {
        // When disabled, a bitmap is not recorded, so disposeAll will not dispose it.
        if (!enabled) {
            return;
        }
        // The list is created on demand in case init has not run.
        if (bitmaps == null) {
            bitmaps = new ArrayList<>();
        }
        bitmaps.add(bitmap);
    }

    /**
     * Replaces the lists without disposing their contents, so anything recorded earlier is no
     * longer tracked; recording is also switched off.
     */
    public static void init() {
        bitmaps = new ArrayList<>();
        disposables = new ArrayList<>();
        enabled = false;
        disposableLists = new ArrayList<>();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void addDisposableList(TextureAtlas list) {
        if (!enabled) {
            return;
        }
        if (disposableLists == null) {
            disposableLists = new ArrayList<>();
        }
        disposableLists.add(list);
    }

    @Deprecated
    public static void setEnabledLegacy(boolean enable) {
    }

    public static void disposeAll() {
        try {
            // A failure to clear the font cache is printed and does not stop the disposal below.
            StringsOnBitmapManager.fonts.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (disposables != null) {
            for (int i = 0; i < disposables.size(); i++) {
                // Each dispose call has its own try block, so one failing item does not stop the
                // rest.
                try {
                    disposables.get(i).dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            disposables.clear();
        }

        if (disposableLists != null) {
            for (int i = 0; i < disposableLists.size(); i++) {
                try {
                    disposableLists.get(i).dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            disposableLists.clear();
        }

        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                try {
                    bitmaps.get(i).dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bitmaps.clear();
        }
    }

    /**
     * Affects only later add calls; items already recorded stay in the lists.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    // Fresh lists, recording from now on when enable is true.
    public static void initialize(boolean enable) {
        init();
        setEnabled(enable);
    }
}
