package com.taltavik.localization;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Texts drawn over images in place of words painted into them, so they can be localized.
 */
public class StringsOnBitmapManager {

    /** The texts drawn over each image, by the image's path without its extension. */
    public static DictionaryKeyValue<String, StringOnBitmap[]> bitmapStrings = new DictionaryKeyValue<>();

    /** Fonts loaded for those texts, by font path, shared by all images. */
    public static DictionaryKeyValue<String, GameFont> fonts = new DictionaryKeyValue<>();
}
