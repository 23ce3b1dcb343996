/*
 * A health pickup that flies from a spawn point toward a target point, speeding up each update
 * until it reaches maxSpeed. It marks itself for removal once it is within one step of the target.
 * spawn builds the orb, sets its position, target, speed, timer and bitmap trail, and adds it to
 * PolygonMap's entity list. reset stops any particle trail and calls collectHealthOrb on the
 * gameplay player, so the health gain happens in reset. Drawing is split between the world pass
 * and an on-top pass.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HealthOrb extends GameObject {
    public float speed;
    public BitmapTrail trail;
    /**
     * initialize replaces this starting duration with the lifeTime passed to spawn.
     */
    public Timer timer = new Timer(0.01f);

    public Point target = new Point();
    public String trailEffectPath = "particleEffect/hpTrail/hpTrail.p";
    public GdxParticleVFX trailEffect;
    public float maxSpeed = 50;

    public HealthOrb() {
        super(368);
        // These preload calls run on every construction, so each spawn triggers them.
        GdxParticleVFXManager.preload(trailEffectPath);
        BitmapCacher.loadPlusBitmap();
    }

    public static HealthOrb spawn(Point position, Point target, float speed, float lifeTime) {
        HealthOrb orb = new HealthOrb();
        orb.initialize(position, target, speed, lifeTime);
        PolygonMap.getInstance().entities.add(orb);
        return orb;
    }

    @Override
    public void updateMovement() {
        // offset is the unit direction to the target. The step is taken only while the orb is
        // farther away than speed, so it never passes the target.
        offset = Utility.normalizedDirection(position, target);
        float distance = Utility.pointDistance(position, target);
        if (distance > speed) {
            position.x += offset.x * speed;
            position.y += offset.y * speed;
            if (trailEffect != null)
                trailEffect.positionZ = Utility.atanDegrees(offset.y / offset.x);
        }
        // Speed grows by 0.2 per update and is capped at maxSpeed. Example: speed 10 and distance
        // 10.1: the orb moves to 0.1 away, speed becomes 10.2, and the check below removes it.
        speed += 0.2f;
        if (speed > maxSpeed) {
            speed = maxSpeed;
        }
        if (trailEffect != null) {
            trailEffect.position.x = position.x;
            trailEffect.position.y = position.y;
        }
        if (Utility.pointDistance(position, target) <= speed) {
            setRemove(true);
        }
        if (trail != null)
            trail.update();

    }

    public final void initialize(Point position, Point target, float speed, float lifeTime) {
        timer.setDurationSeconds(lifeTime);
        timer.start();
        this.position.x = position.x;
        this.position.y = position.y;
        this.speed = speed;
        // The target Point is stored by reference, so if the caller later moves that Point, the
        // orb follows it.
        this.target = target;
        trail = new BitmapTrail();
        // The trail is bound to this orb; it is advanced in updateMovement and drawn in
        // renderSelf.
        trail.init(new BulletTrailMetaData("t2", 5, null, 25, 160), this);
    }

    @Override
    public void reset() {
        super.reset();
        if (trailEffect != null)
            trailEffect.stopEffect();
        trailEffect = null;
        // Every reset of an orb credits the player through collectHealthOrb.
        ViewGameplay.playerQuery.getPlayer().collectHealthOrb();
    }

    /**
     * collidable is toggled each render: when false the orb queues itself to be drawn on top; when
     * true it is drawn, and only when not hidden. The world pass queues, the on-top pass draws.
     */
    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        if (!collidable) {
            PolygonMap.getInstance().queueDrawOnTop(this);
            collidable = true;
        } else {
            collidable = false;
            if (!hidden) {
                if (trail != null)
                    trail.render(g, cameraOffset);
                Bitmap.drawBitmapTransform(g, BitmapCacher.plusBitmap, this.position.x - BitmapCacher.plusBitmap.getWidth() / 2f - cameraOffset.x, this.position.y - BitmapCacher.plusBitmap.getHeight() / 2f - cameraOffset.y, BitmapCacher.plusBitmap.getWidth() / 2f, BitmapCacher.plusBitmap.getHeight() / 2f, 0f, 1f, 1f);


            }
        }
    }

    @Override
    public void handleAnimationEventData(int eventIndex, float trackTime, String eventData) {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    /**
     * Always reported visible and on screen so camera culling neither hides it nor affects its
     * lifetime.
     */
    @Override
    public boolean isVisibleIn(Rect cameraRect) {
        return true;
    }

    @Override
    public boolean isOnScreen(Rect screenRect) {
        return true;
    }

    @Override
    public void handleIntEvent(int event) {

    }
}
