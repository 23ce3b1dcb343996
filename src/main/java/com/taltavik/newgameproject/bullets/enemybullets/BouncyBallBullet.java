/*
 * Pooled ball bullet that is spawned from BulletData, launched at a randomised speed, and then
 * moves under its own vertical velocity while resolving horizontal collisions each frame. spawn
 * takes an instance from the pool, runs initialize and registers it with the map's entity and
 * collision lists. initialize picks HP, speed, gravity, fall cap, direction and collision layer.
 * On a visible frame while the initialized flag is set, updateBehaviour applies the launch
 * velocity once and then steps horizontally. The ball can also serve as a player bullet, in which
 * case its speed is exact and it joins the player-bullet layer.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class BouncyBallBullet extends Bullet {

    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    public boolean releasing = false;
    /**
     * Horizontal speed chosen in initialize and copied into startX at launch.
     */
    public float launchSpeed;
    /**
     * When true, the launch sends the ball downward at maxFallSpeed instead of at a random upward
     * speed.
     */
    public boolean launchDownward;

    public BouncyBallBullet() {
        super(606, 2);
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) {
            this.impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        this.collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    public static void loadConfig() {
        if (config != null) {
            return;

        }
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletBouncyBall.csv");
    }

    public static void dropStaticReferences() {
        config = null;
        pool = null;
    }

    public static BouncyBallBullet spawn(BulletData bulletData) {
        // Returns null after logging when the pool has nothing to hand out, so callers must check
        // the result.
        BouncyBallBullet spawnedBullet = (BouncyBallBullet) pool.getObject(BouncyBallBullet.class);
        if (spawnedBullet == null) {
            logPoolEmpty("BouncyBallBullet");
            return null;
        }
        // Initialized before registration, so the entity and collision lists receive a ball that
        // is already set up.
        spawnedBullet.initialize(bulletData);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), spawnedBullet, null);
        return spawnedBullet;
    }

    public static void resetStatics() {
        if (config != null) {
            config.dispose();
        }
        config = null;
        if (pool != null) {
            Object[] objArray = pool.objectLists.toArray();
            for (int k = 0; k < pool.objectLists.size(); k++) {
                ArrayList<BouncyBallBullet> list = (ArrayList<BouncyBallBullet>) objArray[k];
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == null) continue;
                    list.get(i).disposeFields();
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void disposeFields() {
        // guards against re-entrant disposal
        if (releasing) {
            return;
        }
        releasing = true;
        super.disposeFields();
        releasing = false;
    }

    /**
     * Empty override, so the base polygon collision does not run; walls are handled in
     * updateBehaviour instead.
     */
    @Override
    public void checkPolygonCollision() {

    }

    @Override
    public void reset() {
        pool.returnObject(this);
    }

    @Override
    public void updateBehaviour() {
        // Horizontal collision is resolved before vertical velocity is applied.
        GameObjectUtils.resolveHorizontalCollision(this);
        GameObjectUtils.applyVerticalVelocity(gameObject);

        // Rotation follows the ground or platform only while falling faster than half of maxFallSpeed.
        if (this.offset.y > this.maxFallSpeed / 2) {
            GameObjectUtils.alignRotationToSurface(gameObject, CollisionPoly.IGNORE_ENEMY_BULLETS_FLAG | CollisionPoly.DEATH_FLAG);
        }

        if (isVisible) {
            // first bounce: pick the launch velocity
            if (initialized) {
                if (launchDownward) {
                    this.offset.y = this.maxFallSpeed;
                } else {
                    // Random upward speed between maxFallSpeed and maxFallSpeed+10, for example 8 to 18
                    // when maxFallSpeed is 8.
                    this.offset.y = -PlatformService.randomInt((int) this.maxFallSpeed, (int) this.maxFallSpeed + 10);
                }
                this.startX = launchSpeed;
                // For example, a launchSpeed of 7 with a spawnDirection of -1 gives offset.x -7; a
                // spawnDirection of 0 leaves the ball with no horizontal motion.
                this.offset.x = this.startX * spawnDirection;
                // The first vertical step is applied here at launch, on top of whatever
                // applyVerticalVelocity moved this frame.
                position.y += this.offset.y * animationSpeed;
                // Cleared so later frames skip the launch block until something sets the flag
                // again.
                initialized = false;
            }
            // offset.x already holds the launch speed with its direction, so it is the horizontal step.
            position.x += this.offset.x * animationSpeed;

            // Flips the skeleton whenever horizontal motion is positive.
            animation.skeleton.skeleton.setFlipX(this.offset.x > 0);
        } else if (GameObjectUtils.hasWallAhead(this)) {
            this.deactivate();
        }
    }

    public void initialize(BulletData bulletData) {
        // Pool state is reset first, then the bullet data is applied on top of it.
        this.resetForPool();
        setupFromData(bulletData);
        // Resets the skeleton pose, plays BOUNCY_BALL once and updates it so the bones reflect it
        // before the root bone takes the bullet's scale.
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(Constants.BulletState.BOUNCY_BALL, false, -1);
        animation.update();
        this.animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // A zero hp in the bullet data falls back to config HP; likewise a zero speed falls
        // back to config speed on the next line.
        currentHP = bulletData.hp == 0 ? config.hp : bulletData.hp;
        maxHP = currentHP;
        startX = bulletData.speed == 0 ? config.speed : bulletData.speed;
        // offsetX holds the per-frame gravity taken from config.
        offsetX = config.gravity;
        maxFallSpeed = config.maxDownwardVelocity;
        // Truncates the direction set up from the data to an int, so 1.0 gives 1 and -0.5 gives 0.
        spawnDirection = (int) offset.x;
        // Replaces offset with a new Point at 1.5 times that horizontal value and a vertical value
        // of -6.
        offset = new Point(offset.x * 1.5f, -6f);

        if (bulletData.isPlayerBullet) {
            launchSpeed = startX;
        } else {
            // Random launch speed from 50% to 100% of startX in 10% steps, for example 5 to 10
            // when startX is 10, unless isPlayerBullet keeps it exact.
            launchSpeed = startX * PlatformService.randomInt(5, 10) * 0.1f;
        }

        setRemove(false);
        hitEntities.removeAll();
        onCreated();
        isHidden = false;
        isDestroyable = config.isDestroyable;
        // Default subtype for enemy bullets; it changes to 1 below for player bullets.
        subTypeId = 2;
        // An isPlayerBullet ball joins the player-bullet layer; otherwise the layer follows
        // config.isDestroyable.
        if (bulletData.isPlayerBullet) {
            subTypeId = 1;
            collision.setLayer("playerBullet");
        } else if (isDestroyable) {
            collision.setLayer("enemyBulletDestroyable");
        } else {
            collision.setLayer("enemyBulletNonDestroyable");

        }
        // Effects are set up last, after the layer has been chosen.
        initEffects(bulletData);
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void releaseResources() {
        // Only hides the ball; no impact effect is spawned on release.
        isHidden = true;

    }

    @Override
    public void onAfterHit(GameObject gameObject) {

    }

    @Override
    public void drawBody(PolygonSpriteBatch graphics, Point cameraPoint) {
        SpineSkeleton.drawSkeleton(graphics, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void handleAnimationEventData(int trackIndex, float duration, String message) {

    }

    @Override
    public void handleIntEvent(int frameNo) {

    }

}
