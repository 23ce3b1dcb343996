/*
 * A plain settings holder whose defaults are a red marker of size 10 and a white label at scale 1.
 * defaultSkin is one shared instance, so changing its fields changes every class that uses it.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.ColorRGBA;

/**
 * How recording playback marks an object of one class: a square marker of size and color, and
 * the class name as a label.
 */
public class RecordedObjectSkin {

    /** For classes that have no skin of their own. */
    public static RecordedObjectSkin defaultSkin = new RecordedObjectSkin();

    public boolean showLabel = true;
    public ColorRGBA labelColor = ColorRGBA.white;
    public float labelScale = 1;
    public float size = 10;
    public ColorRGBA color = ColorRGBA.red;
}
