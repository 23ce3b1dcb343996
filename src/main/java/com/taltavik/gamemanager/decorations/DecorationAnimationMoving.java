/*
 * Adds path movement to a looping Spine decoration. The position moves along the path first, then
 * the skeleton and animation update as usual.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A decoration animation that moves: along its path when one is linked to it, at startX
 * (its speed) per update, else like DecorationAnimation.
 */
public class DecorationAnimationMoving extends DecorationAnimation {

    public DecorationAnimationMoving(SkeletonResources resources, EntityMapInfo mapInfo) {
        super(resources, mapInfo);
        // startX holds the speed for path movement and defaults to 1. A value that is not a number
        // makes Float.parseFloat throw while the map is being built.
        startX = Float.parseFloat(mapInfo.attributes.getOrDefault("speed", "1"));
    }

    @Override
    public void updateMovement() {
        // Movement happens before the animation update, so the skeleton advances at the new
        // position.
        if (path != null) {
            path.moveAlong(this);
        }
        super.updateMovement();
    }
}
