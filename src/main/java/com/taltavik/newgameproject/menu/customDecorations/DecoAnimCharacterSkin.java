/*
 * Checks every frame whether the selected skin differs from the one shown and exists in the
 * skeleton data, and only then switches the skin.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * Map animation with data "playerSkin": the player's character, wearing the skin selected in the
 * menus (PlayerProfile.selectedSkin), changed as soon as another is selected.
 */
public class DecoAnimCharacterSkin extends DecorationAnimation {
    /**
     * Starts null, so the first frame applies the selected skin.
     */
    public String shownSkin;

    public DecoAnimCharacterSkin(SkeletonResources resources, EntityMapInfo mapInfo) {
        super(resources, mapInfo);
    }

    @Override
    public void updateMovement() {
        // A skin name absent from the skeleton data is skipped and checked again next frame.
        // setSlotsToSetupPose makes the slots take the new skin's attachments.
        if (animation != null && !PlayerProfile.selectedSkin.equals(shownSkin)
                && animation.skeleton.skeleton.getData().findSkin(PlayerProfile.selectedSkin) != null) {
            shownSkin = PlayerProfile.selectedSkin;
            animation.skeleton.skeleton.setSkin(shownSkin);
            animation.skeleton.skeleton.setSlotsToSetupPose();
        }
        super.updateMovement();
    }
}
