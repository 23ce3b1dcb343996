/*
 * Sets its text every frame; the constructor chooses once between the level name and the rank
 * name.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.InGameRankCalculater;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * Map text with data "inGameRank" (the survival rank of the player's best wave) or "levelName"
 * (the name of the current level).
 */
public class DecorationTextInGameRank extends DecorationText {
    public boolean levelName;

    public DecorationTextInGameRank(EntityMapInfo mapInfo) {
        super(mapInfo);
        // Any data containing "levelName" picks the level name. Every other value, "inGameRank"
        // included, shows the rank.
        levelName = mapInfo.attributes.getOrDefault("data", "").contains("levelName");
    }

    @Override
    public void updateMovement() {
        super.updateMovement();
        if (levelName) {
            // Empty while no level is current.
            setText(LevelInfo.getCurrentLevel() == null ? "" : LevelInfo.getCurrentLevel().name);
        } else {
            // InGameRankCalculater.getRank turns the best wave into a rank, and getRankName gives
            // that rank's display name.
            setText(InGameRankCalculater.getRankName(InGameRankCalculater.getRank(PlayerProfile.bestWave)));
        }
    }
}
