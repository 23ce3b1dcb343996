/*
 * A decoration that is hidden in some game modes, with its children following its hidden state.
 * Each movement update recomputes the flag from the current game mode and copies it to every
 * child. The visibility checks return true for any camera rect. Rendering runs the base movement
 * update instead of drawing anything.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.GameMode;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;

/**
 * Decoration whose children are hidden in boss mode, modes 1001 and 1008, or when no mode is
 * set.
 */
public class GoldRewardsForSurvival extends DecorationImage {
    public GoldRewardsForSurvival(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    @Override
    public void updateMovement() {

        GameMode gameMode = LevelInfo.currentGameMode;
        if (gameMode == null)
            hidden = true;
        else if (gameMode.bossMode)
            hidden = true;
        else if (gameMode.modeId == 1001)
            hidden = true;
        else if (gameMode.modeId == 1008)
            hidden = true;
        else
            hidden = false;
        // Children receive the same hidden flag as this decoration, so they show and hide together
        // with it.
        setRewardsActive(hidden);
    }

    @Override
    public boolean isVisibleIn(Rect cameraRect) {
        return true;
    }

    @Override
    public boolean isOnScreen(Rect cameraRect) {
        return true;
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        // Rendering calls the base class updateMovement directly, which skips the game-mode check
        // done by the override above.
        super.updateMovement();
    }

    @Override
    public void renderDebugInfo(PolygonSpriteBatch g, Point cameraPos) {
    }

    /**
     * Sets hidden on each child; does nothing when there are no children.
     */
    public final void setRewardsActive(boolean value) {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).hidden = value;
            }
        }
    }
}
