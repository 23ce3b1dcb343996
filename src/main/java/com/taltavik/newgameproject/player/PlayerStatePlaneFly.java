/*
 * Default flying state 121, where the player follows a target position instead of input. enter
 * pins the target to the current position and sets 1/5 blend times between the left, right and
 * straight fly animations. Each update adds the vertical motion of the SimpleObject instance to
 * the target, moves the player to it, and picks a left, right or straight animation from how far x
 * moved since lastX. It never requests a state change.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SimpleObject;

public class PlayerStatePlaneFly extends PlayerStateMoveAbstract {

    public boolean animStarted;
    /**
     * Own guard for this class's exit; the inherited exiting flag still guards the base exit that
     * super.exit runs.
     */
    public boolean flyExiting = false;

    public PlayerStatePlaneFly(Player player, PlayerStateManager manager) {
        super(player, manager);
        stateId = 121;
    }

    @Override
    public void exit() {
        if (flyExiting) {
            return;
        }
        flyExiting = true;
        super.exit();
        flyExiting = false;
    }

    @Override
    public void enter(PlayerState prevState) {
        player.targetPosition.x = player.position.x;
        player.targetPosition.y = player.position.y;
        animStarted = false;

        // Each of the six ordered pairs of fly animations gets a 1/5 mix, so a switch in any
        // direction blends.
        player.animation.skeleton.setAnimationMix(Constants.SF2.PLAYER_ANIMS.FLY_RIGHT, Constants.SF2.PLAYER_ANIMS.FLY_STRAIGHT, 1f / 5);
        player.animation.skeleton.setAnimationMix(Constants.SF2.PLAYER_ANIMS.FLY_LEFT, Constants.SF2.PLAYER_ANIMS.FLY_STRAIGHT, 1f / 5);
        player.animation.skeleton.setAnimationMix(Constants.SF2.PLAYER_ANIMS.FLY_STRAIGHT, Constants.SF2.PLAYER_ANIMS.FLY_RIGHT, 1f / 5);
        player.animation.skeleton.setAnimationMix(Constants.SF2.PLAYER_ANIMS.FLY_STRAIGHT, Constants.SF2.PLAYER_ANIMS.FLY_LEFT, 1f / 5);
        player.animation.skeleton.setAnimationMix(Constants.SF2.PLAYER_ANIMS.FLY_LEFT, Constants.SF2.PLAYER_ANIMS.FLY_RIGHT, 1f / 5);
        player.animation.skeleton.setAnimationMix(Constants.SF2.PLAYER_ANIMS.FLY_RIGHT, Constants.SF2.PLAYER_ANIMS.FLY_LEFT, 1f / 5);
    }

    @Override
    public void onExit(PlayerState nextState) {
        if (player.transformType == 1) {
            player.transformProgress = 1;
        }
    }

    @Override
    public PlayerState update() {
        // The base update zeroes moveSpeed, runs the empty handleInput and the overridden
        // applyMovement, and returns null, so with this class's overrides the early return is not
        // taken.
        PlayerState res = super.update();
        if (res != null) {
            return res;
        }

        // Hurt, die, boost and animation 0 are left alone so the turn animations don't replace
        // them.
        if (player.animation.skeleton.animation != Constants.SF2.PLAYER_ANIMS.HURT
                && player.animation.skeleton.animation != Constants.SF2.PLAYER_ANIMS.DIE
                && player.animation.skeleton.animation != Constants.SF2.PLAYER_ANIMS.BOOST
                && player.animation.skeleton.animation != 0) {
            // A move of more than 2 units picks a turn: with lastX 100, x 97 gives FLY_LEFT, x 103
            // gives FLY_RIGHT, while x 101.5 stays FLY_STRAIGHT.
            if (player.position.x < player.lastX && Math.abs(player.position.x - player.lastX) > 2) {
                player.animation.setAnimation(Constants.SF2.PLAYER_ANIMS.FLY_LEFT, false, -1);
            } else if (player.position.x > player.lastX && Math.abs(player.position.x - player.lastX) > 2) {
                player.animation.setAnimation(Constants.SF2.PLAYER_ANIMS.FLY_RIGHT, false, -1);
            } else {
                player.animation.setAnimation(Constants.SF2.PLAYER_ANIMS.FLY_STRAIGHT, false, -1);
            }
        }
        return getNextState();
    }

    @Override
    public void handleInput() {
    }

    @Override
    public void onAnimEvent(int eventId, float frameId, String name) {
    }

    @Override
    public void onAnimComplete(int id) {
    }

    @Override
    public void applyMovement() {
        // Adds the SimpleObject's vertical move since its last frame to the target, so the player
        // moves up and down with it; with no instance the target y stays put.
        if (SimpleObject.getInstance() != null) {
            float x = SimpleObject.getInstance().position.x;
            float lastX = SimpleObject.getInstance().lastX;
            float vY = (SimpleObject.getInstance().position.y - SimpleObject.getInstance().lastY);
            player.targetPosition.y += (vY);
        }

        player.position.x = Utility.lerp(player.position.x, player.targetPosition.x, 1f);
        player.position.y = Utility.lerp(player.position.y, player.targetPosition.y, 1f);
    }

    @Override
    public void computeSpeed() {
    }

    public PlayerState getNextState() {
        return null;
    }
}
