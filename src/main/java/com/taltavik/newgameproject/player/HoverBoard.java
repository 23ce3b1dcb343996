/*
 * A rideable board driven by physics that follows its rider horizontally while isRiding is set.
 * The rider stops riding once the player reports it is no longer on a hover board. attachToPlayer
 * snaps the player vertically onto the board's attach bone and records it as the rider. Animation,
 * scale and collision are refreshed each movement update from the shared enemy-bullet skeleton.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.platform.SpineSkeleton;

//A board that the player can ride on.

public class HoverBoard extends GameObject {
    public Player rider; // The player that rides the hover board
    public boolean isRiding; // Checks if rider is riding
    public boolean disposingHoverBoard = false;
    public Bone attachBone; // To track the bullet bone from the skeleton

    public HoverBoard(EntityMapInfo e) {
        // Type id 310. The visuals come from the enemy-bullet skeleton, in its hover board
        // animation.
        super(310, e);
        position = new Point(e.position[0], e.position[1]);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        animation.play(Constants.BulletState.HOVER_BOARD, false, -1);
        // This bone's world position is where the rider's feet are placed in attachToPlayer.
        attachBone = animation.skeleton.skeleton.findBone("enemyBullet");
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        // This layer puts the board's collision with the bullets that ignore platforms.
        collision.setLayer("bulletIgnorePlatform");
        this.spawnDirection = 1;
    }


    @Override
    public void updateLogic() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void updateMovement() {
        if (isRiding) {
            position.x = rider.position.x;
            // While riding, the player's own hover board slot is cleared every frame, so only this
            // board is drawn.
            rider.hoverBoardSlot.setAttachment((Attachment) null);
        }
        if (null != rider) {
            // Riding ends as soon as the player reports it is off the board; the rider reference
            // is kept.
            if (!rider.isOnHoverBoard) {
                isRiding = false;
            }
        }
        GameObjectUtils.updatePhysics(this);
        // Scale is reapplied to the root bone before each animation update, so scale changes show
        // at once.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        collision.updateFromSprite();
    }

    @Override
    public void postUpdate() {

    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        // Always reports no collision, so other objects pass through the board.
        return false;
    }

    public void attachToPlayer(Player player) {
        // The distance between the player's hover board bone and its position is kept, so that
        // bone lands on the attach bone; e.g. bone at 50 and player at 80 gives -30, and an attach
        // bone at 200 moves the player to 230.
        float headskin = player.hoverBoardBone.getWorldY() - player.position.y;
        player.position.y = attachBone.getWorldY() - headskin;
        rider = player;
    }


    @Override
    public void handleAnimationEventData(int eventID, float time, String data) {

    }

    @Override
    public void handleIntEvent(int eventID) {

    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPosition) {
        SpineSkeleton.draw(g, animation.skeleton.skeleton, cameraPosition);
        collision.draw(g, cameraPosition);
    }

    @Override
    public void disposeFields() {
        // The flag guards against reentry when the base class disposal calls back into this
        // method; it is cleared at the end.
        if (disposingHoverBoard) return;
        disposingHoverBoard = true;
        attachBone = null;
        super.disposeFields();
        disposingHoverBoard = false;
    }
}
