/*
 * A short-lived debris sprite taken from a static pool that createPool fills with 100 instances.
 * spawn takes a free instance, loads its bitmap, and copies position, velocity, scale and rotation
 * from BulletData. It then registers the instance with the polygon map's entity list. Each
 * movement update moves the debris, applies vertical velocity, and snaps it to a nearby collision
 * poly. While it rests on a poly, its velocity is zeroed and its life timer runs; when the timer
 * fires, the debris is flagged for removal. reset returns the instance to the pool.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.Bitmap;

public class Debris extends GameObject
{
    public Bitmap image;
    public static ObjectPool pool;
    /**
     * Advances only while the debris is grounded. init sets it to 5 seconds, which replaces the
     * duration given in the constructor.
     */
    public Timer lifeTimer;

    public static void createPool()
    {
        // Idempotent: a second call keeps the existing pool. A creation error is logged and
        // printed, not rethrown.
        if (pool == null)
        {
            try
            {
                pool = new ObjectPool();
                pool.createObjects(Debris.class, 100);
            } catch (Exception e)
            {
                Debug.printError("Error creating Debris Pool");
                e.printStackTrace();
            }
        }
    }

    public static Debris spawn(String path, BulletData bulletData)
    {
        // Returns null when the pool has no free instance; the caller then gets null and nothing
        // is registered.
        Debris debris = (Debris)pool.getObject(Debris.class);
        if(debris==null)
        {
            Debug.print("Debris Pool Empty",(short)2);
            return null;
        }
        debris.init(path, bulletData);
        // Registered under debris.name, which the constructor sets once from the entity id, so a
        // recycled instance keeps the same name.
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), debris, debris.name, null);
        return debris;
    }

    public Debris()
    {
        super(555);
        name = Debris.class.getSimpleName() + getEntityId();
        lifeTimer = new Timer(2);
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset)
    {
        Bitmap.drawBitmapAtPoint(g, image, position.x, position.y, positionZ, getScaleX(), getScaleY(), cameraOffset);
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updateMovement()
    {
        GameObjectUtils.moveHorizontally(this);
        GameObjectUtils.applyVerticalVelocity(this);
        snapToGround();

        // initialized is set by snapToGround just above, so the timer advances and the velocity in
        // offset is cleared only on frames where a poly was found. When the timer fires, it is
        // stopped and the debris is flagged for removal.
        if (initialized)
        {
            offset.clear();
            if (lifeTimer.advance(animationSpeed))
            {
                lifeTimer.stop();
                setRemove(true);
            }
        }


    }

    @Override
    public void onUpdate()
    {

    }

    /**
     * Debris never reports a collision with any object.
     */
    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        return false;
    }


    public void snapToGround()
    {
        float mx = position.x;
        // Samples the point that lies half the image height past position.y, so the bitmap's edge
        // is what rests on the poly.
        float my = position.y + image.getHeight() / 2;
        // 1 - get the poly at the debris position
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyNear(mx, my, collisionPoly);
        // 2 - snap to the poly, if it exists
        if (poly != null) {

            // Takes the poly's Y extent at mx nearest to my. For example, with an image height of
            // 20 and an extent of 103.4, position.y becomes ceil(103.4 - 10) = 94.
            float polyY = Utility.nearestValue(poly.getYExtent(mx), my);

            position.y = (float) Math.ceil(polyY - image.getHeight() / 2);

            initialized = true;
            // The found poly is kept and passed as the hint to the next getCollisionPolyNear call.
            collisionPoly = poly;
        } else {
            initialized = false;
        }
    }

    public final void init(String path, BulletData bulletData)
    {
        // Packing is turned off only for this load and cleared right after, so later bitmaps keep
        // their normal packing.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        image = new Bitmap(path);
        Bitmap.clearPacking();
        lifeTimer.setDurationSeconds(5);
        lifeTimer.start();
        initialized = false;
        setRemove(false);
        // applyData runs last and sets position, velocity, scale and rotation for this spawn.
        applyData(bulletData);
    }

    @Override
    public void reset() {
        pool.freeObject(this);
    }

    public final void applyData(BulletData bulletData)
    {
        // Fall speed and horizontal offset are fixed for every spawn, whatever the bullet data
        // holds.
        this.maxFallSpeed = 10;
        this.offsetX = .2f;

        position.set(bulletData.x, bulletData.y);
        offset.set(bulletData.velocityX, bulletData.velocityY);
        setScaleXY(bulletData.scaleX, bulletData.scaleY);
        // Rotation is stored in positionZ, which renderSelf passes to drawBitmapAtPoint.
        positionZ = bulletData.rotation;
    }

    @Override
    public void handleIntEvent(int index) {

    }

    @Override
    public void handleAnimationEventData(int trackIndex, float time, String eventName) {

    }
}
