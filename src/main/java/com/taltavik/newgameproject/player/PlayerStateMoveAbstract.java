/*
 * Base for states that move the player sideways each frame: update zeroes the target speed, lets
 * input set a direction and speed, then eases the horizontal offset toward that speed and moves
 * the position. offset.x holds a speed magnitude and spawnDirection supplies its sign. Subclasses
 * override any of the three steps.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Utility;

public abstract class PlayerStateMoveAbstract extends PlayerState {

    public float smoothing = 0.2f;

    public float moveSpeed;

    /**
     * Re-entry guard for exit; a subclass without its own flag shares it.
     */
    public boolean exiting = false;

    public PlayerStateMoveAbstract(Player player, PlayerStateManager manager) {
        super(player, manager);
    }

    @Override
    public void exit() {
        if (exiting) {
            return;
        }
        exiting = true;
        super.exit();
        exiting = false;
    }



    @Override
    public PlayerState update() {
        resetSpeed();
        handleInput();
        applyMovement();
        return null;
    }

    public void resetSpeed() {
        moveSpeed = 0;
    }

    /**
     * Right is checked after left, so when both are pressed the player ends up facing and moving
     * right.
     */
    public void handleInput() {
        if (player.leftPressed) {
            player.moveDirection = -1;
            player.spawnDirection = -1;
            computeSpeed();
        }

        if (player.rightPressed) {
            player.moveDirection = 1;
            player.spawnDirection = 1;
            computeSpeed();
        }
    }

    public void applyMovement() {
        if (player.movementBlocked) {
            player.offset.x = smoothVelocity(0);
        } else {
            player.offset.x = smoothVelocity(moveSpeed);
        }
        // For example offset.x 3, spawnDirection -1 and animationSpeed 1 move position.x 3 units
        // left.
        player.position.x += player.offset.x * player.spawnDirection * player.animationSpeed;
    }

    public void computeSpeed() {
        moveSpeed = Player.runSpeed * Utility.cosDegrees(player.slopeAngle) * getMoveSpeedFactor();
    }

    /**
     * Only an empty gun of type 7 applies the player's gun speed factor; any other gun leaves the
     * speed unchanged.
     */
    public float getMoveSpeedFactor() {
        return PlayerInventory.getEmptyGun(player).type == 7 ? player.gunSpeedFactor : 1;
    }

    /**
     * A zero target takes the dead-zone path on the current offset instead of interpolating toward
     * zero.
     */
    public float smoothVelocity(float targetSpeed) {
        if (targetSpeed == 0) {
            return Utility.applyDeadZone(player.offset.x, smoothing);
        }
        return Utility.lerp(player.offset.x, targetSpeed, smoothing);
    }

    public static void doNothing() {
    }
}
