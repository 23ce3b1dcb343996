/*
 * Victory state 24 plays the victory animation once, then its loop, and after a 2.0 timer ends the
 * level. Non-boss modes call onLevelComplete, boss mode shows the level end screen, and the timer
 * is stopped after firing so this happens once. update always returns null, and the manager's die
 * ignores deaths while this state is current.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateVictory extends PlayerState {

    public boolean exiting = false;
    public Timer victoryTimer;

    public PlayerStateVictory(Player player, PlayerStateManager manager) {
        super(player, manager);
        stateId = 24;
        victoryTimer = new Timer(2.0F);
    }

    @Override
    public void exit() {
        if (exiting) {
            return;
        }
        exiting = true;

        if (victoryTimer != null) {
            victoryTimer.pulse();
        }

        victoryTimer = null;

        super.exit();
        exiting = false;
    }


    @Override
    public void enter(PlayerState prevState) {
        playVictoryAnimation();
        // The music fade is queued at entry, before the timer ends the level.
        MusicManager.queueFadeOutDefault();
    }

    @Override
    public void onExit(PlayerState nextState) {
    }


    @Override
    public void onAnimEvent(int eventId, float frameId, String name) {
        if (eventId == 46) {
            player.playVictoryEffect();
        }
    }

    @Override
    public void onAnimComplete(int eventId) {
        // When the one-shot victory animation ends, the matching loop starts; transform 2 uses the
        // transformed pair in both steps.
        if (player.transformType == 2) {
            player.animation.setAnimation(player.constants.VICTORY_TRANSFORMED_LOOP, false, -1);
        } else {
            player.animation.setAnimation(player.constants.VICTORY_LOOP, false, -1);
        }
    }

    @Override
    public PlayerState update() {
        if (victoryTimer.tickFrame()) {
            if (!LevelInfo.currentGameMode.bossMode) {
                ViewGameplay.getInstance().onLevelComplete();
            } else {
                ViewGameplay.showLevelEndScreen();
            }
            victoryTimer.stop();
        }
        return null;
    }

    public final void playVictoryAnimation() {
        victoryTimer.start();
        if (player.transformType == 2) {
            player.animation.setAnimation(player.constants.VICTORY_TRANSFORMED, false, 1);
        } else {
            player.animation.setAnimation(player.constants.VICTORY, false, 1);
        }
    }
}
