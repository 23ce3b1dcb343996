/*
 * A homing enemy bullet that is pooled through a static ObjectPool and configured from a CSV
 * shared by all instances. Each frame, updateLogic picks what to follow and updateBehaviour steers
 * toward it. For a player bullet the target is a live object, and it is re-picked when that object
 * dies. For any other bullet the target is the shooter. Steering runs in three phases: a straight
 * launch, then homing on the target, then an optional wander toward the camera centre. The wander
 * ends by deactivating the bullet. Collisions deal damage through isCollidingWith and always
 * report false, and releaseResources spawns the impact effect.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class ChaserBullet extends Bullet {

    /**
     * Shared by every ChaserBullet: reset puts the instance back here, and resetStatics
     * deallocates every pooled instance before dropping the pool.
     */
    public static ObjectPool bulletPool;

    public float chaseSpeed = 2.0F;
    public float turnRate;
    public int detectRange = 300;
    public Entity target;
    public Timer chaseTimer;
    public Timer wanderTimer;
    public Point wanderPoint;
    public int chaserDamage = 10;

    /**
     * Ids left out of the closest-object search when retargeting; updateLogic clears it and
     * refills it each time.
     */
    public ArrayList<Integer> targetIds = new ArrayList<Integer>();

    public Timer lifeTimer;
    public Timer expiryTimer;
    public BulletData data;
    public Animation mainAnimation;

    public VFXData impactData;
    public String trailFxPath;

    /**
     * Milliseconds since launch, counted by steerTowardTarget in steps of 16 and compared with
     * data.launchTimeMs.
     */
    public int elapsed;

    public ChaserBullet() {
        super(601, 2);
        // loadConfig must run before applyConfig, because the static config is null until the
        // first instance creates it.
        loadConfig();
        applyConfig(config);
        secondaryAnimation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        // animation and mainAnimation are one object, so deallocate releases the drawn skeleton
        // through mainAnimation.
        mainAnimation = animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        collidable = true;
        targetIds = new ArrayList<>();
        impactData = VFXData.createAdditiveSpine("timelineFX/air/enemyChaserImpact");
        trailFxPath = "timelineFX/waterTrail/enemyChaser";
    }

    public static ConfigrationAttributes config;

    /**
     * Lazy and shared: only the first call reads the CSV, and later calls reuse it until
     * resetStatics or clearStatics sets it to null.
     */
    public static void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletChaser.csv");
        }
    }

    @Override
    public void checkOutOfBounds() {
        // When the owner has type 346 the bullet skips the out-of-bounds check, so leaving
        // the play area does not remove it.
        if (data.owner.typeId != 346)super.checkOutOfBounds();
    }

    @Override
        public void checkPolygonCollision() {
        // Terrain polygon collision is likewise skipped for a type 346 owner, so this bullet
        // passes through level geometry.
        if (data.owner.typeId != 346) super.checkPolygonCollision();
    }

    /**
     * Drops the references without releasing anything, unlike resetStatics, which releases the
     * config and every pooled bullet.
     */
    public static void clearStatics() {
        config = null;
        bulletPool = null;
    }

    public static void resetStatics() {

        if (config != null) config.release();
        config = null;

        if (bulletPool != null) {
            // Each element of pool.objects is itself a list of pooled bullets. It is walked
            // through a toArray snapshot, and null slots are skipped.
            Object[] activeObjs = bulletPool.objects.toArray();
            for (int i = 0; i < bulletPool.objects.size(); i++) {
                ArrayList arr = (ArrayList) activeObjs[i];
                for (int j = 0; j < arr.size(); j++) {
                    if (arr.get(j) == null) {
                        continue;
                    }
                    ChaserBullet obj = (ChaserBullet) arr.get(j);
                    obj.deallocate();
                }
                arr.clear();
            }
            // The pool itself is deallocated only after every inner list has been emptied.
            bulletPool.deallocate();
        }
        bulletPool = null;
    }

    @Override
    public boolean isCollidingWith(GameObject other) {

        // Damage is applied only while spareFlagA is false. A shielded or dead player makes the
        // method return at once, so onHitTarget is not reached on that path.
        if(!spareFlagA){

            if(other.typeId == Player.ID && (ViewGameplay.playerQuery.isShielded(other) || !ViewGameplay.playerQuery.isAlive(other)))
                return false;

            applyHitDamage(other);
            onAfterHit(other);
        }

        // Because of the early return above, the shielded-player deactivation in onHitTarget can
        // only trigger from here when spareFlagA is true.
        onHitTarget(other);

        // Every path returns false.
        return false;

    }

    @Override
    public void onHitTarget(GameObject other) {
        if (other.typeId == Player.ID && ViewGameplay.playerQuery.isShielded(other) && ViewGameplay.playerQuery.isAlive(other)) {
            this.deactivate();
        }
    }

    @Override
    public void updateLogic() {
        // For a player bullet, a dead target is replaced by the nearest object within
        // 2000 units. The dead target's id is excluded from the search so it is not picked again.
        if (data.isPlayerBullet) {
            if (target.currentHP <= 0) {
                targetIds.clear();
                targetIds.add(Integer.valueOf(target.entityId));
                // Searches within 2000 units of the bullet; targetIds holds only the dead target's
                // id.
                target = PolygonMap.getInstance().findClosestGameObject(position, 2000.0F, targetIds);
                if (target == null) {
                    // Keeps target non-null, because steerTowardTarget reads target.currentHP
                    // every frame.
                    target = InvalidEntity.getInstance();
                }
            }
        } else {
            target = shooter;
        }
    }

    @Override
    public void updateBehaviour() {
        steerTowardTarget();
    }

    public final void steerTowardTarget() {
        // Assumes a fixed 16 ms per frame, so data.launchTimeMs is used as a duration in
        // milliseconds. For example, a value of 160 gives 10 frames of straight flight.
        elapsed += 16;
        // launch phase: fly straight along the firing angle before homing starts
        if (elapsed < data.launchTimeMs) {
            // startX holds the current speed: launchSpeed during launch and chaseSpeed afterwards.
            startX = data.launchSpeed;
            // positionZ is an angle in degrees. For example, 0 moves the bullet toward negative x
            // and 90 toward positive y, each scaled by animationSpeed.
            position.x += -startX * Utility.cosDegrees(positionZ) * animationSpeed;
            position.y += startX * Utility.sinDegrees(positionZ) * animationSpeed;
            return;
        } else {

            startX = chaseSpeed;

            // With a dead target the bullet keeps its heading: offset becomes the unit direction
            // of positionZ, and velocity is rebuilt from the angle.
            if (target.currentHP <= 0) {
                offset.x = -Utility.cosDegrees(positionZ);
                offset.y = Utility.sinDegrees(positionZ);
                BulletUtils.updateVelocityFromAngle(this);
                return;
            } else {

                if (chaseTimer != null && chaseTimer.isRunning()) {
                    // When the chase time runs out, the bullet switches to wandering toward the
                    // camera view centre. It still steers at the target this frame.
                    if (chaseTimer.advance(animationSpeed)) {
                        wanderPoint = Utility.cameraViewCenter();
                        chaseTimer.stop();
                        wanderTimer.start();
                    }
                    BulletUtils.steerTowardEntity(this,target, turnRate);

                } else if (wanderTimer.isRunning()) {
                    if (wanderTimer.advance(animationSpeed)) {
                        wanderTimer.stop();
                        // The end of the wander removes the bullet.
                        deactivate();
                    }
                    BulletUtils.steerTowardPoint(this,wanderPoint, turnRate);
                } else {
                    // With neither timer running, the bullet homes on the target with no time
                    // limit.
                    BulletUtils.steerTowardEntity(this,target, turnRate);
                }
            }
        }

        // The lifetime only advances on chase frames, because the launch and dead-target branches
        // return before this point.
        if (lifeTimer != null && lifeTimer.advance(animationSpeed)) {
            deactivate();
        }
    }

    @Override
    public void reset() {
        bulletPool.recycle(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.draw(g, animation.skeleton.skeleton, cameraPoint);
    }


    public boolean isRecycling = false;

    @Override
    public void deallocate() {
        // guards against re-entrant release
        if (isRecycling) return;
        // Set before any release so that a nested deallocate call returns at once. It is cleared
        // at the end so that a pooled instance can be released again later.
        isRecycling = true;

        // Each owned timer is pulsed before its reference is dropped. super.deallocate runs last,
        // after this class's fields are cleared.
        if (mainAnimation != null) mainAnimation.deallocate();
        mainAnimation = null;
        if (expiryTimer != null) expiryTimer.pulse();
        expiryTimer = null;

        if (data != null) data.release();
        data = null;
        if (target != null) target.deallocate();
        target = null;
        if (chaseTimer != null) chaseTimer.pulse();
        chaseTimer = null;
        if (targetIds != null) targetIds.clear();
        targetIds = null;
        if (wanderPoint != null) wanderPoint.deallocate();
        wanderPoint = null;
        if (wanderTimer != null) wanderTimer.pulse();
        wanderTimer = null;

        if (lifeTimer != null) lifeTimer.pulse();
        lifeTimer = null;

        super.deallocate();
        isRecycling = false;
    }

    @Override
    public void onVFX(VFX particle, int frameId) {
    }

    @Override
    public void handleAnimationEventData(int animID, float frameID, String eventData) {
    }

    @Override
    public void handleIntEvent(int id) {
    }

    @Override
    public void releaseResources() {
        // The impact effect spawns only if none exists yet (impactEffectId 0 and impactVfx null)
        // and the bullet is inside objectRemoveRect.
        collision = null;
        isHidden = true;

        if (impactEffectId == 0 && impactVfx == null && Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)){
            VFXData.spawnAtPoint(impactData, position, false, 1, 0, 1, false, this,false,null);
        }
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraPoint) {

    }

    @Override
    public void onAfterHit(GameObject other) {

    }
}
