package com.taltavik.platform.inputmapping;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Images of keys and controller buttons that tutorials show in place of an action's name.
 */
public class InputKeyImages {

    /** By XboxConstants button code or XboxMapping.AxisInput key code. */
    public static DictionaryKeyValue<Integer, Bitmap> controllerKeyImages = new DictionaryKeyValue<>();

    /** By Input.Keys key code. */
    public static DictionaryKeyValue<Integer, Bitmap> keyboardKeyImages = new DictionaryKeyValue<>();
}
