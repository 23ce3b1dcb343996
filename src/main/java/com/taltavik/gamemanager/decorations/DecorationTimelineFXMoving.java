/*
 * Adds path movement to a map particle effect. The entity moves along the path first, then the
 * effect follows the new position.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A map particle effect that moves along its path, at startX (its speed) per update, when one is
 * linked to it.
 */
public class DecorationTimelineFXMoving extends DecorationTimelineFX {

    public DecorationTimelineFXMoving(EntityMapInfo mapInfo) {
        super(mapInfo);
        // The speed goes into startX, defaulting to 1. A non-numeric value throws at construction.
        startX = Float.parseFloat(mapInfo.attributes.getOrDefault("speed", "1"));
    }

    @Override
    public void updateMovement() {
        if (path != null) {
            path.moveAlong(this);
        }
        super.updateMovement();
    }
}
