/*
 * A missile that waits, blasts, and deals 999 damage. Once armTimer has been started, its expiry
 * starts blastDelayTimer. When that expires, the missile moves to the ignoreCollisions layer,
 * plays the blast animation once, and starts spawning random trail effects. Touching the player
 * while active deals 999 damage. Any int animation event removes the missile and hits its target,
 * and reset sends it back to MarkerMissileGenerator's pool.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class MarkerMissle extends GameObject {
    public GameObject target;
    public Timer blastDelayTimer = new Timer(1.6f);
    public Timer armTimer = new Timer(0.5f);
    public int idleAnimId = PlatformService.stringToId("idle");
    public int blastAnimId = PlatformService.stringToId("blast");
    /**
     * The tiny duration lets a trail effect spawn on nearly every update while this timer runs.
     */
    public Timer trailTimer = new Timer(0.000001f);
    public Bone trailBone;

    public MarkerMissle() {
        super(366);
        this.damage = 1;
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        this.collision.setLayer("enemyLayer");
        this.sortKey = 50;
        trailBone = animation.skeleton.skeleton.findBone("trail");

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updateMovement() {
        // Speed and time scale are reset to 1 every frame, which undoes any slow-down applied to
        // this object.
        this.animationSpeed = 1;
        this.animation.skeleton.setTimeScale(1);
        if (armTimer.update()) {
            armTimer.stop();
            blastDelayTimer.start();
        }

        if (blastDelayTimer.update()) {
            blastDelayTimer.stop();
            this.collision.setLayer("ignoreCollisions");
            this.animation.play(blastAnimId, true, 1);
            trailTimer.start();
            this.animation.update();
        }

        if (trailTimer.update()) {
            // randomInt(1, 6) picks a numbered trail effect, spawned on the trail bone at five
            // times that bone's x-scale.
            int trail = PlatformService.stringToId("trail" + PlatformService.randomInt(1, 6));
            VFX.spawn(trail, trailBone, false, 1, trailBone.getScaleX() * 5, this);
        }

        this.animation.update();
        collision.updateFromSprite();
    }

    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        // This deals damage but still returns false, so the result of the check does not signal a
        // collision.
        if (gameObject.typeId == Player.ID && this.isActive) {
            gameObject.receiveDamage(this, 999);
        }

        return false;
    }

    @Override
    public void handleAnimationEventData(int trackIndex, float time, String data) {
        // Event data on track 2 ends the trail spawning.
        if (trackIndex == 2) {
            trailTimer.stop();
        }
    }

    @Override
    public void handleIntEvent(int trackIndex) {
        // Any int event removes the missile. If a target is set, it takes 999 damage, its time
        // scale is reset to 1, and the player's collision check is run against this missile.
        setRemove(true);
        if (target != null) {
            target.receiveDamage(this, 999);
            target.animation.skeleton.setTimeScale(1);
            ViewGameplay.playerQuery.getPlayer().isCollidingWith(this);
        }
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void reset() {
        // This hands the missile to the generator's pool, so the pool must not have been
        // deallocated at this point.
        MarkerMissileGenerator.getInstance().returnToPool(this);
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.drawSkeletonAt(g, animation.skeleton.skeleton, cameraOffset);
    }
}
