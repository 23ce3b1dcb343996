/*
 * Animates a drop pod that delivers a respawning player. The pod starts at the top of the paint
 * rect above the target and flies toward it until it snaps into place. On landing it shakes the
 * camera once and plays its land animation, whose int event starts a short timer; when the timer
 * ends the exit animation plays, and that animation's int event takes the pod out of play.
 * Skeleton event 1 places the player, event 2 reveals it, and event 36 spawns the explosion and
 * landing VFX. Every pod shares one static skeleton.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.SpineSkeleton;

public class DropPod extends GameObject {

    public Point targetPoint;
    public boolean podInPlay;
    public Player player;
    public boolean disposingPod;

    public VFX vfx;
    public ExplosionFrame explosionFrame;
    public int explosionOffsetX;
    public int explosionOffsetY;
    public Timer timer;
    public boolean shakeTriggered;

    /** The pod's skeleton, loaded with the first pod. */
    public static SkeletonResources skeleton;

    protected DropPod() {
        super(0);
    }

    /**
     * Brings player, hidden while it respawns, down to target: the pod starts at the top of the
     * screen above it and flies 20 units a frame.
     */
    public DropPod(Player player, Point target) {
        super(0);
        if (skeleton == null)
            skeleton = new SkeletonResources("Images/GameObjects/DropPod/", BitmapCacher.dropPodScale);
        this.player = player;
        // A new Point is built from the coordinates, so later changes to target don't move the
        // landing point.
        targetPoint = new Point(target.x, target.y);
        position.x = target.x;
        position.y = PolygonMap.paintRect.top;
        // startX serves as the flight speed here.
        startX = 20;
        // Copied from the player and passed to the explosion spawned on event 36.
        damage = player.damage;
        timer = new Timer(1);
        animation = new SkeletonAnimation(this, skeleton);
        collision = new CollisionSpine(animation.skeleton.skeleton);
        explosionFrame = new ExplosionFrame();
        podInPlay = true;
    }

    @Override
    public void updateLogic() {


    }

    @Override
    public void updateMovement() {
        if(!podInPlay){
            return;
        }
        if (!this.initialized) {
            // While flying, the direction is recomputed from the current position on each update;
            // it aims at the target raised by the player's verticalOffset.
            this.offset.x = directionX((int) targetPoint.x, (int) (targetPoint.y - player.verticalOffset));
            this.offset.y = directionY((int) targetPoint.x, (int) (targetPoint.y - player.verticalOffset));
            position.x += this.startX * this.offset.x * animationSpeed;
            position.y += this.startX * this.offset.y * animationSpeed;
        }
        checkLanded();
        // Runs once, on the first update after landing: camera shake, plus the land animation
        // unless it is already playing.
        if(this.initialized && !this.shakeTriggered){
            CameraController.setGameValue(300, 25, 20);
            shakeTriggered = true;
            if(animation.currentAnimationId != Constants.DROP_POD.landAnim){
                animation.play(Constants.DROP_POD.landAnim, false, 1);
            }
        }
        // The timer only runs after the land animation's int event starts it.
        if (timer.advance(animationSpeed)) {
            timer.stop();
            this.animation.play(Constants.DROP_POD.exitAnim, false, 1);
        }
        this.animation.update();
        this.collision.updateFromSprite();

    }

    @Override
    public void onUpdate() {

    }

    public final boolean checkLanded() {
        if (this.initialized) {
            return false;
        }
        // Example: target (500, 800) with verticalOffset 60 aims at (500, 740); within 20 units
        // the pod snaps to (500, 800).
        Point targetPointPlayer = new Point(targetPoint.x, targetPoint.y - player.verticalOffset);
        float d = Utility.pointDistance(position, targetPointPlayer);
        if (d <= 20) {
            this.initialized = true;
            position.x = targetPointPlayer.x;
            position.y = targetPointPlayer.y + player.verticalOffset;
            return true;
        }
        return false;
    }

    @Override
    public void handleIntEvent(int event) {
        if (event == Constants.DROP_POD.landAnim) {
            timer.start();
        } else if (event == Constants.DROP_POD.exitAnim) {
            // After this, updateMovement and renderSelf do nothing.
            vfx = null;
            podInPlay = false;
        }
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public boolean isWithinRect(Rect rect) {
        // Reports itself inside any rect.
        return true;
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public void handleAnimationEventData( int event, float time, String strData) {
        // Event 1 moves the player to the landing point; event 2 reveals the player and sorts the
        // pod two below it, with the VFX one lower still.
        if (event == 1) {
            player.placeAt(targetPoint.x, targetPoint.y);
        }
        if (event == 2) {
            sortKey = player.sortKey - 2;
            if (vfx != null)
                vfx.sortKey = sortKey - 1;
            player.hiddenForRespawn = false;
        }
        if (event == 36) {
            // The explosion is spawned at the pod, and the landing VFX at the collision shape's
            // maximum y.
            explosionFrame.spawnSized(position, explosionOffsetX, explosionOffsetY, "playerExplosion", this.damage, null, 1.2f);
            vfx = VFX.spawn(VFX.podLand, position.x, collision.getMaxY(), 1, this);
            if (vfx != null)
                vfx.sortKey = sortKey - 1;
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        // The debug shape is drawn even after the pod leaves play.
        renderDebugShape(g, cameraPos);
        if (!this.podInPlay) return;
        SpineSkeleton.drawAt(g, animation.skeleton.skeleton, cameraPos);
        collision.draw(g, cameraPos);
    }

    public final float directionY(int targetX, int targetY) {
        double num = targetY - position.y;
        // One component of the unit vector, the offset divided by the distance; target coordinates
        // arrive as truncated ints. From (100, 0) toward (100, 400) it gives x 0 and y 1.
        double den = Math.sqrt((targetX - position.x) * (targetX - position.x) + (targetY - position.y) * (targetY - position.y));
        return (float) (num / den);
    }

    public final float directionX(int targetX, int targetY) {
        double num = targetX - position.x;
        double den = Math.sqrt((targetX - position.x) * (targetX - position.x) + (targetY - position.y) * (targetY - position.y));
        return (float) (num / den);
    }

    @Override
    public void deallocate() {
        if (animation != null)
            animation.deallocate();
        animation = null;
        if (collision != null)
            collision.deallocate();
        vfx = null;
        player = null;


    }

    @Override
    public void onEnterPlay() {
    }

    @Override
    public void disposeFields() {
        if(disposingPod)
            return;
        disposingPod = true;
        // Disposal also reaches into the player's fields; the flag stops re-entry if that chain
        // leads back here.
        if(player != null)
            player.disposeFields();
        player = null;
        if(targetPoint != null)
            targetPoint.destroy();
        targetPoint = null;
        if(timer != null)
            timer.pulse();
        timer = null;
        if(vfx != null)
            vfx.disposeFields();
        vfx = null;
        if(explosionFrame != null)
            explosionFrame.disposeFields();
        explosionFrame = null;

        super.disposeFields();
        disposingPod = false;
    }
}
