/*
 * Draws one laser animation frame, stretched and rotated between two game objects, for a timed
 * life, with an impact effect kept on each end. start() sets the targets, animation, effect data,
 * duration and level, and clears ended and the remove flag so the same bolt can run again. Each
 * updateMovement ticks the life timer, moves or respawns the end effects and lowers alpha. It sets
 * ended and flags removal when a target is missing or both targets are out of HP, and ended stops
 * both updating and rendering. reset() drops both effects and damages both targets.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class LightningBolt extends GameObject {

    public Timer lifeTimer = new Timer(0.5f);
    public GameObject startTarget;
    public GameObject endTarget;
    /**
     * Held per bolt: ending or starting a bolt changes only whether that bolt updates and renders.
     */
    public boolean ended;
    public int level;
    public int alpha = 0;
    public boolean updating = false;
    public Entity startVfx;
    public Entity endVfx;
    public VFXData vfxData;
    /**
     * Set to 255 divided by the life duration truncated to an int, once, from the constructor's
     * timer, so a different duration passed to start() does not change it.
     */
    public final float fadeStep;
    public LightningBolt() {
        super(863);
        this.typeId = 863;
        this.collidable = false;
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserAnimations();
        // A nonzero damage already set by the superclass constructor is kept; otherwise the bolt
        // deals 1.
        if(this.damage != 0){
            this.damage = this.damage;
        }
        else {
            this.damage = 1;
        }
        this.animation = (BitmapCacher.laserAnimations.get("thunder2"));
        this.vfxData = VFXData.createAdditiveSpine("impact_blue1");

        this.collision = new CollisionAABB(this);
        this.collision.setLayer("ignoreCollisions");
        ended = false;
        this.lifeTimer.start();
        // e.g. a duration reading of 30 gives a step of 8.5 per update.
        fadeStep = 255.0f / (int)this.lifeTimer.getDuration();
        alpha = 255;
    }
    @Override
    public void onAdditiveVFX(AdditiveVFX vfx, int trackIndex) {
        super.onAdditiveVFX(vfx, trackIndex);
        // Clearing the field lets updateVfxPositions spawn a fresh effect at that target on the
        // next update, while both targets are still set.
        if(vfx.equals(startVfx)){
            startVfx.setRemove(true);
            startVfx = null;
        }else if(vfx.equals(endVfx)) {
            endVfx.setRemove(true);
            endVfx = null;
        }

    }
    @Override
    public void reset() {
        if (this.startVfx != null) {
            startVfx.setRemove(true);
            startVfx = null;
        }
        if (this.endVfx != null) {
            endVfx.setRemove(true);
            endVfx = null;
        }
        // A start target that is the player is never damaged; a null start target is skipped.
        if (startTarget != null && !(startTarget instanceof Player)) {
            // Custom-animation enemies take 6 - level hits, so level 2 gives 4 hits; any other
            // target takes a flat 999 damage.
            if (startTarget instanceof EnemyCustomAnim) {
                startTarget.takeHits(this, 6 - level);
            } else {
                startTarget.takeDamage(this, 999f);
            }
        }

        // The end target has no player check, so it is damaged whatever its type.
        if(endTarget != null) {
            if (endTarget instanceof EnemyCustomAnim) {
                endTarget.takeHits(this, 6 - level);
            } else {
                endTarget.takeDamage(this, 999f);
            }
        }
    }
    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void handleAnimationEventData(int trackIndex, float time, String data) {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public boolean isVisibleIn(Rect cameraBounds) {
        return true;
    }

    @Override
    public void updateMovement() {
        // Timer expiry only flags removal; the rest of this update still runs.
        if (this.lifeTimer.tickFrame()) {
            lifeTimer.stop();
            setRemove(true);
        }
        // Setting ended here also makes renderSelf and renderForeground return before they read
        // the targets' positions.
        if (startTarget == null || endTarget == null ) {
            ended = true;
            setRemove(true);
            return;
        }

        // The bolt ends only when both targets are at 0 HP or below; one dead target keeps it
        // drawn.
        if(startTarget.currentHP <= 0 && endTarget.currentHP <= 0){
            ended = true;
            setRemove(true);
        }

        if (ended) {
            return;
        }
        updateVfxPositions();
        this.animation.update();

        // alpha is an int, so the compound subtraction truncates: 255 - 8.5 leaves 246.
        alpha -= fadeStep;

        if(alpha < 0) alpha = 0;

    }

    public void updateVfxPositions(){
        if(startTarget != null && endTarget != null){
            if(startVfx == null) {
                // Effects are spawned at 1.2 times the bolt's vertical scale.
                startVfx = VFXData.spawnAtCoords(vfxData, startTarget.position.x, startTarget.position.y, false, -1, 0, this.getScaleY() * 1.2f, false, this, false, null);
            }else{
                startVfx.position.x= startTarget.position.x;
                startVfx.position.y = startTarget.position.y;
            }

            if(endVfx == null) {
                endVfx = VFXData.spawnAtCoords(vfxData, endTarget.position.x, endTarget.position.y, false, -1, 0, this.getScaleY() * 1.2f, false, this, false, null);
            }else{
                endVfx.position.x= endTarget.position.x;
                endVfx.position.y = endTarget.position.y;
            }

        }
    }

    @Override
    public void handleIntEvent(int intData) {

    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        // The batch's blend source and destination functions are saved before drawing and set back
        // afterwards, so whatever the draw call sets does not carry over to later draws.
        int red = g.getBlendSrcFunc();
        int green = g.getBlendDstFunc();
        if (ended) {
            return;
        }

        float w = this.getScaleX();
        float h = this.getScaleY();
        Point start = startTarget.position;
        Point end = endTarget.position;

        Bitmap bitmap = animation.frames[animation.currentAnimationId][animation.currentIndex].image;
        // The source width is the target distance divided by the x scale, so after scaling the
        // strip spans start to end: a distance of 300 at scale 2 gives 150 pixels, scaled to 300.
        // The frame is shifted up by half its height, half the height is passed as an offset, and
        // the start-to-end angle is passed as rotation.
        Bitmap.drawBitmapOffsetTinted(g, bitmap, start.x, start.y - (bitmap.getHeight() / 2.0f), 0, -1
                , (int) ( Utility.pointDistance(start, end) * (1/w)), bitmap.getHeight(), 0
                , bitmap.getHeight() / 2, (float) Utility.angleBetween(start, end), w, h, cameraOffset, 255, 255, 255, 255);
        g.setBlendFunction(red, green);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraOffset) {
        if (ended) {
            return;
        }
        this.renderDebugShape(g, cameraOffset);
    }

    @Override
    public void disposeFields() {
        // The updating flag makes a nested call during super.disposeFields return at once, so the
        // parent disposal does not run twice.
        if (updating) {
            return;
        }
        updating = true;
        super.disposeFields();

        updating = false;
    }

    public void start(GameObject start, GameObject end, String anim, VFXData spineAnim, float duration, int level) {
        this.alpha = 255;
        ended = false;
        // Clearing the remove flag lets a bolt that has already ended be started again.
        this.setRemove(false);
        this.animation = BitmapCacher.laserAnimations.get(anim);
        this.vfxData = spineAnim;
        this.lifeTimer.setDurationSeconds(duration);
        this.lifeTimer.start();
        this.startTarget = start;
        this.endTarget = end;
        this.level = level;
        // The sort key sits 0.1 below the player's, as it is when start() is called.
        this.sortKey = ViewGameplay.playerQuery.getPlayer().sortKey - 0.1f;
    }
    @Override
    public void onVFX(VFX vfx, int trackIndex) {
        super.onVFX(vfx, trackIndex);
        // Same cleanup as onAdditiveVFX, for ordinary effects.
        if(vfx.equals(startVfx)){
            startVfx.setRemove(true);
            startVfx = null;
        }else if(vfx.equals(endVfx)) {
            endVfx.setRemove(true);
            endVfx = null;
        }
    }
}
