/*
 * A player bullet type with the same static config, pool and reset scheme as the other pooled
 * bullets, plus an optional list of child bullets. Each update steers the bullet from its angle
 * and scales the skeleton's root bone to the bullet's X scale. Setting the score-awarded flag on a
 * parent copies it to its direct children. Disposing a parent disposes its children first.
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

public class WideGunBullet extends Bullet
{
    public static ObjectPool objectPool;
    static public ConfigrationAttributes configAttributes;
    /**
     * May be null. When present, its entries receive the parent's score flag and are disposed
     * together with the parent.
     */
    public ArrayList<WideGunBullet> childBullets;
    /**
     * Guards disposeFields against re-entry while a dispose is already running on this bullet.
     */
    public boolean releasing = false;

    public WideGunBullet()
    {
        super(106, 1);
        loadConfig();
        applyConfig(configAttributes);
        this.createAnimations();
        scoreValue = 10;
    }

    public static void dropStaticReferences()
    {
        configAttributes = null;
        objectPool = null;
    }

    public static void resetStatics()
    {
        if (configAttributes != null)
        {
            configAttributes.release();
        }
        configAttributes = null;

        if (objectPool != null)
        {
            Object objectPool_elements[] = objectPool.poolsByClass.valuesToArray();
            for (int i = 0; i < objectPool.poolsByClass.size(); i++)
            {
                ArrayList arrayList = (ArrayList) objectPool_elements[i];
                for (int j = 0; j < arrayList.size(); j++)
                {
                    if (arrayList.get(j) == null) continue;
                    ((WideGunBullet) arrayList.get(j)).disposeFields();
                }
                arrayList.clear();
            }
            objectPool.clear();
        }
        objectPool = null;
    }

    private void createAnimations()
    {
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) {
            impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    @Override
    public void updateBehaviour()
    {
        BulletUtils.updateVelocityFromAngle(this);
        // The root bone follows getScaleX each frame, so the rendered skeleton and the AABB
        // collision built from it track the bullet's horizontal scale; only the X scale is passed.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX());
    }


    public final void loadConfig()
    {
        if (configAttributes == null)
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/WideGun.csv");
    }

    @Override
    public void handleAnimationEventData(int trackIndex, float time, String eventName)
    {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void markImpacted() {

    }

    @Override
    public void handleIntEvent(int index)
    {

    }

    @Override
    public void reset()
    {
        objectPool.freeObject(this);
    }

    //behaviour
    @Override
    public void onHitTarget(GameObject gameObject)
    {

    }

    @Override
    public void setScoreAwarded(boolean scoreAwarded)
    {
        // The flag is copied to each non-null child by writing the field directly rather than by
        // calling setScoreAwarded, so a child's own children are not updated.
        this.scoreAwarded = scoreAwarded;
        if(childBullets!=null)
        {
            for (int i = 0; i < childBullets.size(); i++)
            {
                WideGunBullet wideGunBullet = childBullets.get(i);
                if (wideGunBullet != null)
                {
                    wideGunBullet.scoreAwarded = scoreAwarded;
                }
            }
        }
    }

    @Override
    public void onAfterHit(GameObject gameObject)
    {

    }

    @Override
    public void drawBody(PolygonSpriteBatch graphics, Point cameraOffset) {
        SpineSkeleton.render(graphics, animation.skeleton.skeleton, cameraOffset);
    }

    @Override
    public void disposeFields()
    {
        if(releasing)return;
        releasing=true;

        // Children are disposed before the list is cleared and nulled. A child that leads back to
        // this parent returns early, because releasing is already true.
        if(childBullets!=null){
            for (int i = 0; i < childBullets.size(); i++) {
                if (childBullets.get(i)!=null)
                    childBullets.get(i).disposeFields();
            }
            childBullets.clear();
        }
        childBullets = null;

        // super runs after the children are gone; releasing is cleared afterwards so a reused
        // instance can be disposed again.
        super.disposeFields();
        releasing=false;
    }
}
