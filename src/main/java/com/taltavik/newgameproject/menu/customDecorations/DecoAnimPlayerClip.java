/*
 * Applies the current skin once, in the constructor, so a later skin change does not reach an
 * instance that already exists.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * Map animation with data "victoryClipPose": the player's character in its victory pose, in the
 * skin the player plays with (PlayerProfile.currentSkin).
 */
public class DecoAnimPlayerClip extends DecorationAnimation {

    public DecoAnimPlayerClip(SkeletonResources resources, EntityMapInfo mapInfo) {
        super(resources, mapInfo);
        // A skin name missing from the skeleton data leaves the default skin. setSlotsToSetupPose
        // makes the slots show the new skin's attachments.
        if (animation != null && animation.skeleton.skeleton.getData().findSkin(PlayerProfile.currentSkin) != null) {
            animation.skeleton.skeleton.setSkin(PlayerProfile.currentSkin);
            animation.skeleton.skeleton.setSlotsToSetupPose();
        }
    }
}
