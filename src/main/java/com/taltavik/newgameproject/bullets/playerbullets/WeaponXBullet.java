/*
 * A player bullet type whose config and object pool are static and shared by every instance. Each
 * new instance loads the WeaponX CSV config if it is not loaded yet, applies it, and builds a
 * Spine animation and AABB collision from the shared bullet skeleton. Each update recomputes
 * velocity from the bullet's angle. reset hands the instance back to the pool. resetStatics
 * disposes every pooled instance and drops both statics, so the next constructed bullet reads the
 * CSV again.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class WeaponXBullet extends Bullet {
    /**
     * Shared by all WeaponXBullet instances; reset() frees into it, so it must be assigned before
     * any bullet is reset.
     */
    public static ObjectPool objectPool;
    /**
     * Re-entry flag for disposeFields; true only while a dispose call is in progress on this
     * bullet.
     */
    public boolean releasing=false;

    static public ConfigrationAttributes configAttributes;

    public WeaponXBullet() {
        super(103, 1);

        // Must run before applyConfig, because configAttributes stays null until the first
        // instance loads it.
        loadConfig();
        applyConfig(configAttributes);
        createAnimations();
        scoreValue = 7;
    }

    private void createAnimations() {
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        if (animation.skeleton != null) {
            // The impact bone is looked up only when a skeleton exists, but the collision built
            // next reads the skeleton unconditionally.
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    /**
     * Unlike resetStatics, this only forgets the references; it neither releases the config nor
     * disposes pooled bullets.
     */
    public static void dropStaticReferences(){
        configAttributes=null;
        objectPool=null;
    }

    /***
     * reset static variables
     */
    public static void resetStatics() {
        // configAttributes
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;

        if (objectPool != null) {
            // Each value in poolsByClass is treated as a list of WeaponXBullet: null slots are
            // skipped, every other entry is disposed, and the list is emptied before the pool
            // itself is cleared.
            Object objectPool_elements[] = objectPool.poolsByClass.valuesToArray();
            for (int i = 0; i < objectPool.poolsByClass.size(); i++) {
                ArrayList arrayList = (ArrayList) objectPool_elements[i];
                for (int j = 0; j < arrayList.size(); j++) {
                    if (arrayList.get(j) == null)
                        continue;
                    ((WeaponXBullet) arrayList.get(j)).disposeFields();
                }
                arrayList.clear();
            }
            objectPool.clear();
        }
        objectPool = null;
    }

    @Override
    public void updateBehaviour() {
        // Velocity is rebuilt from the current angle every frame, so changing the angle redirects
        // the bullet on the next update.
        BulletUtils.updateVelocityFromAngle(this);
    }
    // load config
    public final void loadConfig() {
        // Lazy load: only the first constructed bullet reads the CSV, and later ones reuse it
        // until resetStatics or dropStaticReferences sets it back to null.
        if (configAttributes == null)
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/WeaponX.csv");
    }

    @Override
    public void markImpacted() {

    }

    @Override
    public void handleIntEvent(int index) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void reset() {
        // Recycles the bullet instead of destroying it; objectPool must be non-null when this
        // runs.
        objectPool.freeObject(this);
    }

    //behaviour
    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void drawBody(PolygonSpriteBatch graphics, Point cameraOffset) {
        SpineSkeleton.render(graphics, animation.skeleton.skeleton, cameraOffset);
    }

    @Override
    public void handleAnimationEventData(int trackIndex, float time, String eventName) {

    }

    @Override
    public void onAfterHit(GameObject gameObject) {

    }

    @Override
    public void disposeFields() {
        // Guards against re-entry, since super.disposeFields may lead back into this bullet's disposeFields
        // through shared references.
        if(releasing)return;
        // The flag is set before calling super so that a nested call back into this method returns
        // at once. It is cleared afterwards so the bullet can be disposed again after it is
        // reused.
        releasing=true;
        super.disposeFields();
        releasing=false;
    }
}
