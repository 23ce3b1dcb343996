/*
 * The label text and the rank are read from map attributes once, at construction, and the shown
 * text is rebuilt every frame against the player's current rank. The label therefore empties on
 * the first frame the rank reaches unlockValue. setUnlockLevel can replace the rank read from the
 * map, and the next update uses the new value.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * Map text of a button that unlocks at a rank (data "unlockRankInfo", "itemPriceAndUnlockRank",
 * "itemPriceAndPurchaseInfo", "itemSpeedBuild"): unlockText followed by the rank (unlockValue)
 * while the player's rank is below it, and nothing once reached. owner is the button it belongs to.
 */
public class DecorationTextUnlockInfo extends DecorationText {
    public Entity owner;
    public String unlockText;
    public int unlockValue;

    public DecorationTextUnlockInfo(EntityMapInfo mapInfo) {
        super(mapInfo);
        unlockText = mapInfo.attributes.getOrDefault("unlockText", "Unlocks at rank ");
        // An absent unlockRank gives 0, so the label stays empty for any rank of 0 or more; a
        // value that is not a whole number makes parseInt throw here.
        unlockValue = Integer.parseInt(mapInfo.attributes.getOrDefault("unlockRank", "0"));
    }

    public void setUnlockLevel(int value) {
        unlockValue = value;
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        // With unlockValue 5 the text is the unlock text followed by 5 at rank 3, and empty at
        // rank 5.
        setText(PlayerProfile.rank < unlockValue ? unlockText + unlockValue : "");
    }
}
