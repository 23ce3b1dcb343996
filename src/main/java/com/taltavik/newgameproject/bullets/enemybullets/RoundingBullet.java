/*
 * Pooled enemy bullet that circles a center point while that center drifts sideways. spawn takes
 * an instance from the shared static pool and runs init. init rebuilds the bullet from BulletData:
 * orbit center, hp, speed, destroyability and collision layer. spawn then adds the bullet to the
 * entity and collision lists. Each updateBehaviour puts the bullet on a circle of radius around
 * origin at angleDegrees, then moves origin.x by offset.x and turns the angle by 5 degrees, both
 * scaled by animationSpeed. The pool and config are static and shared by every instance;
 * resetStatics releases and disposes them, while dropStaticReferences only nulls them.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class RoundingBullet extends Bullet{
    /**
     * Shared by all instances; spawn and reset both dereference it, so it must be assigned before
     * either runs.
     */
    public static ObjectPool pool;
    public static ConfigrationAttributes config;

    /**
     * Used both as the orbit radius and as the distance init pushes origin away from data.x.
     */
    public int radius = 50;
    /**
     * Orbit center; init replaces it with a new Point on each use, and disposeFields disposes it.
     */
    public Point origin;

    public RoundingBullet() {
        super(604, 2);
        // loadConfig runs before applyConfig, which reads the static config that loadConfig fills.
        loadConfig();
        applyConfig(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if(animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }
        drawnAdditive = true;
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    public static void loadConfig() {
        // Guard keeps one shared config; resetStatics or dropStaticReferences must clear it before a
        // reload.
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletRounding.csv");
    }

    /**
     * Nulls both statics without releasing the config or disposing pooled bullets, unlike
     * resetStatics.
     */
    public static void dropStaticReferences() {
        config = null;
        pool = null;
    }

    public static RoundingBullet spawn(BulletData data) {
        RoundingBullet bullet = (RoundingBullet) RoundingBullet.pool.getObject(RoundingBullet.class);

        // An empty pool logs and yields null, so callers must check the result.
        if (bullet == null) {
            logPoolEmpty("RoundingBullet");
            return null;
        }
        // init runs before the bullet joins the entity and collision lists, so those lists only
        // ever see a fully set up bullet.
        bullet.init(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);

        return bullet;
    }

    public static void resetStatics() {
        if (config != null) config.release();
        config = null;
        if (pool != null) {
            // Each pool bucket is an ArrayList of bullets; every bullet in it is disposed before
            // the bucket and then the pool are cleared.
            Object ee[] = pool.objects.toArray();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList bulletsBucket = (ArrayList) ee[i];
                for (int j = 0; j < bulletsBucket.size(); j++) {
                    if (bulletsBucket.get(j) != null) ((RoundingBullet) bulletsBucket.get(j)).disposeFields();
                }
                bulletsBucket.clear();
            }
            pool.clear();
        }
        pool = null;

    }

    @Override
    public void releaseResources() {
        isHidden = true;
    }

    @Override
    public void updateBehaviour() {
        // circles around origin while origin drifts horizontally
        position.x = (float) (origin.x + radius * Math.cos(Utility.toRadians(angleDegrees)));
        position.y = (float) (origin.y + radius * Math.sin(Utility.toRadians(angleDegrees)));

        // origin moves only after the position is set, so the drift shows on the next frame. At
        // animationSpeed 1 the angle gains 5 degrees a frame, a full circle every 72 frames.
        origin.x += offset.x*animationSpeed;
        angleDegrees += 5*animationSpeed;
    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onAfterHit(GameObject target) {

    }

    @Override
    public void reset() {
        pool.recycle(this);
    }

    @Override
    public void handleIntEvent(int id) {

    }

    @Override
    public void handleAnimationEventData(int id, float value, String stringValue) {

    }

    public void init(BulletData data) {
        // resetForPool clears the previous use before setupFromData loads the new data, including
        // the offset that is scaled below.
        resetForPool();
        setupFromData(data);


        this.owner = data.owner;
        // Resetting to the setup pose keeps bone changes from an earlier pooled use out of the new
        // animation.
        animation.skeleton.skeleton.setToSetupPose();
        animation.play(AdditiveVFX.roundingBulletAnimId, false, -1);
        animation.update();
        // Origin x comes from data.x pushed one radius along the owner's spawn direction, and
        // y from data.y; owner must be set just above, or this throws.
        origin = new Point(data.x+radius* owner.gameObject.spawnDirection, data.y);

        // Angle 0 starts the bullet one radius to the right of origin. With spawnDirection 1,
        // origin.x is data.x + 50 and the first position is data.x + 100. With -1, origin.x is
        // data.x - 50 and the bullet starts at data.x.
        angleDegrees =0;
        float hp_ = data.hp;
        // A zero hp falls back to the config hp, so zero cannot be passed as a real hp.
        currentHP = hp_ != 0 ? hp_ : config.hp;
        this.maxHP = currentHP;

        // Config speed scales the offset from data: offset.x 1 with speed 4 moves origin by 4
        // units a frame at animationSpeed 1.
        this.startX = config.speed;
        this.offset.x *= startX;
        this.offset.y *= startX;



        setRemove(false);
        isHidden = false;
        // Clearing hitEntities drops any targets recorded during a previous pooled use.
        hitEntities.removeAll();

        onCreated();
        int type = data.destroyableMode;
        // Mode 1 forces destroyable, 0 uses the config, and any other value is non destroyable.
        switch (type) {
            case 1:
                isDestroyable = true;
                break;
            case 0:
                isDestroyable = config.isDestroyable;
                break;
            default:
                isDestroyable = false;
                break;
        }
        // 2 marks an enemy bullet; the branch below changes it to 1 for player bullets.
        subTypeId = 2;

        // isPlayerBullet takes precedence over isDestroyable and puts the bullet on the player
        // bullet layer.
        if (data.isPlayerBullet) {
            collision.setLayer("playerBullet");
            subTypeId = 1;
        } else if (isDestroyable) collision.setLayer("enemyBulletDestroyable");
        else collision.setLayer("enemyBulletNonDestroyable");

        initEffects(data);
    }



    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.drawSkeleton(g, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void disposeFields() {
        // Re-entry guard, so a nested disposeFields call during super.disposeFields returns at once.
        if (destroying) return;
        destroying = true;
        if (origin != null) origin.dispose();
        origin = null;
        super.disposeFields();
        destroying = false;
    }

    /**
     * True only while disposeFields is running.
     */
    public boolean destroying = false;
}
