/*
 * Adds nothing to DecorationImage: the constructor passes mapInfo straight to it, so drawing and
 * state are inherited unchanged.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * The image decoration a GUI map marks with data "adDownload". It draws like any DecorationImage;
 * the map gives it its own class so views can find it by type.
 */
public class DecorationImageADDOWNLOAD extends DecorationImage {

    public DecorationImageADDOWNLOAD(EntityMapInfo mapInfo) {
        super(mapInfo);
    }
}
