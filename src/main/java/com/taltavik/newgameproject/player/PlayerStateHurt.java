/*
 * Plays the player's hit reaction as state 15 and hands control back to state 121 once the hurt
 * animation completes. enter records the previous state id, picks the hurt animation from hurtType
 * and the player's transformType, shakes the camera and plays sound 363. onAnimComplete sets
 * hurtPending, which getNextState turns into the switch, and onExit restores the straight flying
 * animation.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;

public class PlayerStateHurt extends PlayerState {

    /**
     * Entity that caused the hurt; exit disposes it while onExit only clears the reference.
     */
    public Entity source;
    public int hurtType;
    public boolean hurtPending;
    public int previousStateId;
    public boolean exiting = false;

    public PlayerStateHurt(Player player, PlayerStateManager manager) {
        super(player, manager);
        stateId = 15;
    }

    @Override
    public void onAnimComplete(int eventId) {
        hurtPending = true;
    }

    @Override
    public void enter(PlayerState prevState) {
        previousStateId = prevState.stateId;
        playHurtEffects();
        // A completion flag left over from an earlier visit is discarded here, so an old
        // completion cannot end this visit at once.
        hurtPending = false;
    }

    @Override
    public void onExit(PlayerState nextState) {
        source = null;
        player.animation.setAnimation(Constants.SF2.PLAYER_ANIMS.FLY_STRAIGHT, false, -1);
    }

    @Override
    public PlayerState update() {
        if (player.heldObject != null) {
            player.updateHeldObject();
        }
        return getNextState();
    }

    public PlayerState getNextState() {
        if (hurtPending) {
            return manager.getState(121);
        }
        return null;
    }

    public void playHurtEffects() {
        // hurtType 2 overrides the transform checks; otherwise transform 3, then 2, then 1 without
        // damageFlag choose their own animation, with the normal hurt as fallback.
        if (hurtType == 2) {
            player.animation.setAnimation(player.constants.HURT_OBSTRUCT, false, 1);
        } else {
            if (player.transformType == 3) {
                player.animation.setAnimation(player.constants.HURT_CRITICAL, false, 1);

            } else if (player.transformType == 2) {
                player.animation.setAnimation(player.constants.HURT_SHRINK, false, 1);

            } else if ((player.transformType == 1) && !player.damageFlag) {
                player.animation.setAnimation(player.constants.HURT_BLOCKED, false, 1);

            } else {
                player.animation.setAnimation(player.constants.HURT_NORMAL, false, 1);
            }
        }

        // The camera message carries text only in debug mode; otherwise null is sent.
        String msg = Debug.debugMode ? "Player Hurt" : null;
        CameraController.sendGameMessage(Constants.CAM_SHAKE.id, 1, msg);

        SoundManager.playSound(363, false);
    }

    @Override
    public void exit() {
        if (exiting) {
            return;
        }
        exiting = true;
        if (source != null) {
            source.disposeFields();
        }
        source = null;
        super.exit();
        exiting = false;
    }

    @Override
    public void onAnimEvent(int eventId, float frameId, String name) {
    }
}
