/*
 * Implements a laser beam as an Enemy entity drawn from startPoint to endPoint with a four-vertex
 * collision polygon. setPoints must run before collisions or rendering, since both read the two
 * points. onCollide pulls the end point to the hit surface, applies damage and moves an impact VFX
 * there, and updateIdle turns those hits into static sound state shared by all beams. Player beams
 * join CustomBulletManager's laserBeams list and leave it on forceful removal; once beamDisabled
 * is set, most methods return at once.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class LaserBeam extends Enemy {


    public Point startPoint;  // Starting point of the beam
    public Point endPoint;

    public Bitmap laserBitmap;
    public boolean isReversed;
    public boolean beamDisabled = false;

    public boolean hasCollided;
    public static boolean isHitting = false; // Set when a colliding beam is inside the sound rect
    public static float peakValue = 0.0f; // Highest volume among colliding beams
    public static long lastHitTime = 0;
    public int beamLayer = 0;

    public boolean isUnloading = false;
    public static void initStatics(){
    }
    /**
     * Clears all three static sound fields, whereas resetHitState below keeps lastHitTime and
     * resetStatics clears only isHitting.
     */
    public static void resetHitTimeAndState() {  // Reset timing and hit state

        lastHitTime = 0;
        isHitting = false;
        peakValue = 0.0f;

    }

        public static void resetHitState() {
            isHitting = false;      // Reset hit flag
            peakValue = 0.0f;       // Reset peak value
        }
    public static void resetStatics(){
        isHitting = false;
    }
    public Entity vfxEntity = null;
    public VFXData vfxData;
     public LaserBeam(int entityID, EntityMapInfo entityMapInfo, float damage, boolean isPlayerBullet,String animation,String gunType,VFXData vfxData) {
        super(entityID, entityMapInfo);
        this.locked = false;
        Bitmap.setPacking(Bitmap.Packing.NONE);
         BitmapCacher.loadLaserAnimations();
        // A damage of 0 becomes 1; any other value, negative included, is kept as given.
        if (damage != 0) {
            this.damage = damage;
        }else {
            this.damage = 1;
        }
        maxVolume = currentVolume;
        float[] colliderPos = new float[]{position.x,position.y,position.z};
        // The four collider vertices start at zero; setColliderPoints supplies them and
        // updateColliderFromPoints recomputes the bounds from them.
        float[][] colliderPoints = new float[4][2];
        float minX = boundLeft;
        float maxX = boundRight;
        float minY = boundTop;
        float maxY = boundBottom;
        collision = new CollisionPoly("laserCollider", colliderPos, colliderPoints,  minX,  maxX, minY, maxY,entityMapInfo.attributes);
        if(isPlayerBullet) {
            collision.setLayer("playerBullet");
        }else {
            collision.setLayer("enemyBulletNonDestroyable");
        }
        this.animation = BitmapCacher.laserAnimations.get(animation);
        this.vfxData = vfxData;

        if(isPlayerBullet) {
            CustomBulletManager.getInstance().laserBeams.add(this);
            // Sorts just below the player: a player sortKey of 5.0 gives the beam 4.9.
            this.sortKey = ViewGameplay.playerQuery.getPlayer().sortKey - 0.1f;
        }

        beamDisabled = false;
    }


    @Override
    public void onCreated() {
        // Bounds come from whatever vertices the collider holds at creation.
        updateColliderFromPoints(collision.poly.vertices);
    }


    @Override
    public void updateIdle() {
         // Once beamDisabled is set, updates, collider changes, collisions and drawing all return
         // early.
         if(beamDisabled){
             return;
         }
         animation.update();
         //SOUND

        if (hasCollided && isVisibleIn(PolygonMap.soundRect)) {

                            isHitting = true;
                // Keeps the loudest colliding beam: beams at volumes 0.4 and 0.7 leave peakValue
                // at 0.7 until a reset clears it.
                peakValue = currentVolume > peakValue ? currentVolume : peakValue;


        }
         // hasCollided is cleared after the sound check, so the next check sees only the hits made
         // after this update.
         hasCollided = false;

    }
    /**
     * Copies only the first two position entries as the polygon offset and exactly four vertices,
     * so points needs at least four rows of two; bounds stay unchanged until
     * updateColliderFromPoints runs.
     */
    public void setColliderPoints(float[] position, float[][] points) {
         if(beamDisabled) {
             return;
         }
        collision.poly.offset[0] = position[0];
        collision.poly.offset[1] = position[1];

        collision.poly.vertices[0].x = points[0][0];
        collision.poly.vertices[0].y = points[0][1];

        collision.poly.vertices[1].x = points[1][0];
        collision.poly.vertices[1].y = points[1][1];

        collision.poly.vertices[2].x = points[2][0];
        collision.poly.vertices[2].y = points[2][1];

        collision.poly.vertices[3].x = points[3][0];
        collision.poly.vertices[3].y = points[3][1];

    }
    @Override
    public void onCollide(GameObject gameObject) {
         if(beamDisabled) {
             return;
         }
        // Only targets that are neither active nor hidden and still have HP above zero are hit.
        if (!gameObject.isActive && !gameObject.hidden) {
            if (gameObject.currentHP <=0) {
                return;
            }

            // getYExtent gives the target collider's y values at the beam's start x, and
            // nearestValue picks the one closest to startPoint.y; on null nothing happens.
            float[] collidedPoints = gameObject.collision.getYExtent(startPoint.x);
            if (collidedPoints == null) {
                return;
            }
            float newY = Utility.nearestValue(collidedPoints, startPoint.y);

            // endPoint.y only moves to larger values here: with endPoint.y at 100, a nearest hit
            // at 350 becomes the new end, while a hit at 50 only refreshes the VFX.
            if (newY < endPoint.y) {
                Debug.log("No Collision");
                updateVfx();
                return;
            }
            endPoint.y = newY;

            this.hasCollided = true;
            if (hasCollided) {
                // Damage arrives as two receiveDamage calls: first the lowHPDamageBoost bonus,
                // which stays 0 unless that ability is active, then the base damage. The bonus is
                // damage times the share of player HP missing, 1 - currentHP/maxHP.
                float abilityDamage = 0f;
                if(AbilityManager.isActive("lowHPDamageBoost")) {
                    float diff = 1f - (ViewGameplay.playerQuery.getPlayer().currentHP / ViewGameplay.playerQuery.getPlayer().maxHP);
                    abilityDamage = diff * damage;
                }
              gameObject.receiveDamage(this, abilityDamage);
                gameObject.receiveDamage(this, damage);
            }
            updateVfx();


        }
    }
    public boolean getHasCollided(){
        return hasCollided;
    }

    /**
     * Spawns the impact VFX once and afterwards only moves it to endPoint; when onVFX or
     * onAdditiveVFX reports that entity, vfxEntity is cleared so the next call spawns a new one.
     */
    public void updateVfx(){
         if(vfxEntity == null){

             vfxEntity = VFXData.spawnAtCoords(vfxData, endPoint.x,endPoint.y, false, 1, 0.0f, getScaleY(),false, this,false,null);
         }else {
             vfxEntity.position.x = endPoint.x;
             vfxEntity.position.y = endPoint.y;

         }
    }
    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraOffset) {

         if(beamDisabled) {
             return;
         }
        renderDebugShape(g, cameraOffset);
    }
    public void setHasCollided(boolean hasCollided) {
        this.hasCollided = hasCollided;
    }

    public void setReversed(boolean reversed) {
        isReversed = reversed;
    }
    @Override
    public void renderBody(PolygonSpriteBatch g, Point polyOffset) {
         if(beamDisabled) {
             return;
         }
        // Draws the current animation frame from startPoint toward endPoint, centred on the beam
        // line with its pivot at half height and rotated by the angle between the points.
        Bitmap bitmap = animation.frames[animation.currentAnimationId][animation.currentIndex].image;
         beamLayer = -1;
        // The length is divided by scaleX because drawing scales it back: points 300 pixels apart
        // at scaleX 1.5 give a width of 200, drawn as 300.
        Bitmap.drawBitmapOffset(g, bitmap, startPoint.x,
                startPoint.y - bitmap.getHeight()/2,beamLayer, -1,
                (int) (Utility.pointDistance(startPoint, endPoint) * (1/getScaleX())), bitmap.getHeight(), 0, bitmap.getHeight()/2, (float) Utility.angleBetween(startPoint, endPoint), getScaleX(),getScaleY(),polyOffset);
        collision.draw(g,polyOffset);
    }

    @Override
    public void disposeFields() {
         // isUnloading makes a nested call during super.disposeFields return at once; it is
         // cleared after the base cleanup.
         if(isUnloading) {
             return;
         }
        isUnloading = true;
        if(startPoint != null) {
            startPoint.dispose();
        }
        startPoint = null;
        if(endPoint != null) {
            endPoint.dispose();
        }
        endPoint = null;
        if(laserBitmap != null) {
            laserBitmap.dispose();
        }
        laserBitmap = null;
         super.disposeFields();
         isUnloading = false;
    }

    public void setSortKey(float zOrder) {
        this.sortKey = zOrder;
    }

    public final void updateColliderFromPoints(Point[] points) {
         if(beamDisabled) {
             return;
         }
        // Bounds are the offset plus the vertex extremes, written to both the polygon and the
        // entity: offset (100, 50) with x from 0 to 200 and y from -5 to 5 gives x 100 to 300 and
        // y 45 to 55.
        collision.poly.maxX = boundRight = collision.poly.offset[0] + Utility.maxOf(new float[]{points[0].x, points[1].x, points[2].x, points[3].x});
        collision.poly.minX = boundLeft = collision.poly.offset[0] + Utility.minOf(new float[]{points[0].x, points[1].x, points[2].x, points[3].x});
        collision.poly.minY = boundTop = collision.poly.offset[1] + Utility.minOf(new float[]{points[0].y, points[1].y, points[2].y, points[3].y});
        collision.poly.maxY = boundBottom = collision.poly.offset[1] + Utility.maxOf(new float[]{points[0].y, points[1].y, points[2].y, points[3].y});
    }
    @Override
    public void loadTutorialEntities() {}

    @Override
    public void setRemove(boolean forcefully) {
        super.setRemove(forcefully);
        // Only forceful removal takes a beam out of the laserBeams list; a non-forced removal
        // leaves it registered.
        if ( CustomBulletManager.getInstance().laserBeams != null && forcefully) {
                CustomBulletManager.getInstance().laserBeams.remove(this);
        }
    }

    @Override
    public void onCollideBase(GameObject gameObject) {

    }

    public void setPoints(Point start, Point end) {
        startPoint = new Point(start);
        endPoint = new Point(end);
    }
    @Override
    public boolean isVisibleIn(Rect rect) {
        return super.isVisibleIn(rect);

    }

    @Override
    public void onAdditiveVFX(AdditiveVFX vfx,int beamID) {
        super.onAdditiveVFX(vfx,beamID);
        if(vfx.equals(vfxEntity)){
            vfxEntity = null;
        }
    }
    @Override
    public void onVFX(VFX vfx,int beamID) {
        super.onVFX(vfx,beamID);
        if(vfx.equals(vfxEntity)){
            vfxEntity = null;
        }
    }
}
