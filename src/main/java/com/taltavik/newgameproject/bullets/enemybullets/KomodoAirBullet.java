/*
 * A pooled enemy bullet that rises until it passes above the top of the paint area, then is parked
 * at a new random x and held still. After waitTime it drops straight down at half of startX. The x
 * alternates between two bands of the camera view through a static flag shared by every instance,
 * so consecutive relaunches land in different bands. waitTime is read from a shared CSV, and
 * releasing the bullet inside objectRemoveRect spawns an impact effect.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class KomodoAirBullet extends Bullet {
    public static ObjectPool pool;
    /**
     * Created in the constructor with waitTime, so loadConfig must have run first.
     */
    public Timer waitTimer;
    public float waitTime;
    public static ConfigrationAttributes config;

    public static void clearStatics() {
        config = null;
        pool = null;
        // Resetting the flag makes the next pickSpawnX call start with the left band again.
        spawnOnRight = false;
    }

    public static void resetStatics() {
        if (config != null) config.release();
        config = null;

        if (pool != null) {
            Object[] activeObjs = pool.objects.toArray();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList arr = (ArrayList) activeObjs[i];
                for (int j = 0; j < arr.size(); j++) {
                    if (arr.get(j) == null) {
                        continue;
                    }
                    KomodoAirBullet obj = (KomodoAirBullet) arr.get(j);
                    obj.deallocate();
                }
                arr.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    public VFXData impactData;

    public KomodoAirBullet() {
        super(616, 2);
        loadConfig();
        applyConfig(config);
        // waitTime was just set by loadConfig, and Timer receives that value here.
        waitTimer = new Timer(waitTime);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) impactBone = animation.skeleton.skeleton.findBone("bloodBone");
        collision = new CollisionAABB(this, 0,0);

        impactData = VFXData.createAdditiveSpine("timelineFX/air/enemyChaserImpact");
    }

    @Override
    public void updateBehaviour() {
        // once the bullet has left the top of the area, park it at a new x and wait before dropping
        if (position.y < PolygonMap.paintRect.top - animation.getAnimationHeight() * 0.75){
            // Subtracts one frame's vertical step, then zeroes both offsets so the bullet holds
            // still while waiting.
            this.position.y -= offset.y * animationSpeed;
            offset.y = 0;
            offset.x = 0;
            position.x = pickSpawnX();
            positionZ = 90;
            waitTimer.start();
        }

        // When the wait ends, the bullet falls at half of startX. Stopping the timer keeps this
        // from firing again.
        if (waitTimer.advance(animationSpeed)) {
            offset.y = startX / 2;
            waitTimer.stop();
        }

        BulletUtils.moveForward(bullet, 1.0F);

    }

    /**
     * An instance method, so waitTime is parsed on every construction even though the CSV is
     * loaded only once. Float.parseFloat throws if the value is malformed.
     */
    public void loadConfig() {
        if (config == null) config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/KomodoAirBullet.csv");
        waitTime = Float.parseFloat(config.attributes.get("waitTime"));
    }

    public static boolean spawnOnRight;

    // alternates between two horizontal bands of the camera view
    public final float pickSpawnX() {
        spawnOnRight = !spawnOnRight;
        return spawnOnRight ? PlatformService.randomIntRange((int) (CameraController.getLeft() + CameraController.getWidth() * 5.0F / 100.0F), (int)(CameraController.getLeft() + CameraController.getWidth() * 40.0F / 100.0F))
                : PlatformService.randomIntRange((int)(CameraController.getLeft() + CameraController.getWidth() * 40.0F / 100.0F),(int)(CameraController.getLeft() + CameraController.getWidth() * 70.0F / 100.0F));
    }

    @Override
    public void reset() {
        pool.recycle(this);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.draw(g, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void onHitTarget(GameObject other) {

    }

    @Override
    public void onAfterHit(GameObject other) {
    }

    @Override
    public void releaseResources() {
        // Spawns the impact only if no impact effect exists yet and the bullet is inside
        // objectRemoveRect; the bullet is hidden either way.
        if (impactEffectId == 0 && impactVfx == null && Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)){
            VFXData.spawnAtPoint(impactData, position, false, 1, 0, 1, false, this,false,null);
        }
        isHidden = true;
    }

    @Override
    public void handleAnimationEventData(int animID, float frameID, String eventData) {
    }

    @Override
    public void handleIntEvent(int id) {
    }

    public boolean releasing = false;

    @Override
    public void deallocate() {
        if (releasing) return;
        releasing = true;
        // The timer is pulsed and dropped before super.deallocate. The flag blocks nested calls
        // and is cleared at the end.
        if(waitTimer != null) waitTimer.pulse();
        waitTimer = null;
        super.deallocate();
        releasing = false;
    }
}
