/*
 * A DecorationImage built from a map entry, marked as part of the GUI layer by setting isGUI after
 * the base constructor has run.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * An image of a GUI map whose map entry has the property "isGUIEntity": it belongs to the GUI
 * layer and draws like any DecorationImage.
 */
public class GUIDecoImages extends DecorationImage {

    public GUIDecoImages(EntityMapInfo mapInfo) {
        super(mapInfo);
        isGUI = true;
    }
}
