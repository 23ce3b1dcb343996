/*
 * Test view for bullet trails. It loads enemy bullet art and the trail pool, and builds two
 * anonymous entities: one fixed at (400, 400) that shapes a laser collision polygon each time it
 * renders, and one that bobs up and down. trail1 follows the fixed entity through bone "bullet1"
 * and trail2 follows the bobbing one through bone "bullet2". onShow moves both entities and
 * updates trail2 only. Keys change the taper, the trail style and the bob speed.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ViewTrailTest extends GameView {
    /**
     * Key 170 replaces trail1 with a new pooled trail.
     */
    public BitmapTrail trail1, trail2;
    public Bone bullet1Bone,bullet2Bone;
    public ArrayList<Point> trailPointsA = new ArrayList<>();
    public ArrayList<Point> trailPointsB = new ArrayList<>();
    public Timer updateTimer = new Timer(0.01f);
    public SkeletonAnimation skeletonAnimation;
    public Timer pulseTimer = new Timer(1.0f);
    /**
     * Starts at 7, so the first press of key 170 goes to 8, which is past 5 and resets to 2. After
     * that the value cycles through 3, 4, 5 and 2.
     */
    public int trailStyle = 7;
    public Collision laserCollider;
    public Entity bobbingEntity;
    public Entity laserEntity;

    public ViewTrailTest() {
        BitmapCacher.loadEnemyBullets( false );
        // The second array gives four two-value vertices, and the laser entity overwrites them
        // every time it renders.
        laserCollider = new CollisionPoly("laserCollider", new float[] { 400, 400, 1 }, new float[4][2], 0, 400, 0, 400, null);

        // Its x is pinned to half the screen height, and y moves by offset.y each update in the
        // current direction. Once y goes above the screen width or below 0, the direction flips.
        // With offset.y at 2 and y at 100, one update gives 102.
        bobbingEntity = new Entity() {
            public float bobDirection = 1;
            @Override
            public void updateMovement() {
                position.x = GameManager.screenHeight / 2;
                position.y += offset.y * bobDirection;
                if( position.y > GameManager.screenWidth || position.y < 0 ) {
                    bobDirection *= -1;
                }
            }
            @Override
            public void updateLogic() {
            }
            @Override
            public void updatePhysics() {
            }
            @Override
            public void renderSelf(PolygonSpriteBatch g, Point wyz) {
            }
            @Override
            public void handleIntEvent(int eventCode) {
            }
            @Override
            public void handleAnimationEventData(int frameNumber, float trackTime, String eventName) {
            }
        };

        // Its position is fixed at (400, 400). renderSelf draws it and reshapes the shared laser
        // collider.
        laserEntity = new Entity() {
            public float speedMultiplier = 1f;
            public float elapsedTime = 0;
            @Override
            public void updateMovement() {
                elapsedTime += 2;
                position.x = 400;
                position.y = 400;
            }
            @Override
            public void updateLogic() {
            }
            @Override
            public void updatePhysics() {
            }
            @Override
            public void renderSelf(PolygonSpriteBatch g, Point wyz) {
                Bitmap.drawDot(g, position.x, position.y);
                float x = position.x, y = position.y, a = 0;

                float length = 800, width = 8;
                // The far end is 800 away at angle a around the entity. With a = 0 and an
                // unrotated result, the end is (1200, 400).
                float rotatedXPoint = Utility.rotatedX(x, y, x + length, y, a) ;
                float rotatedYPoint =   Utility.rotatedY(x, y, x + length, y, a) ;
                Bitmap.drawDot(g, rotatedXPoint , rotatedYPoint);
                // With that end, dy is 0 and dx is -800, so the angle is 0, wDx = 0 and wDy = 8.
                float angleDiffGunVsCam = Utility.atanDegrees((position.y - rotatedYPoint) / (position.x - rotatedXPoint));
                float wDx = Utility.sinDegrees(angleDiffGunVsCam) * width, wDy = width * Utility.cosDegrees(angleDiffGunVsCam);
                // Both values are 0, so the polygon's near end is at its local origin.
                float x2 = position.x - position.x, y2 = position.y - position.y;
                float x1 = rotatedXPoint - position.x, y1 = rotatedYPoint - position.y;
                CollisionPoly polygon = laserCollider.poly;
                // With the numbers above, the corners are (0, 8), (0, -8), (800, -8) and (800, 8):
                // a box 800 long and 16 thick, moved to the entity by the offset set below.
                polygon.vertices[0].x = x2 - wDx;
                polygon.vertices[0].y = y2 + wDy;
                polygon.vertices[1].x = x2 + wDx;
                polygon.vertices[1].y = y2 - wDy;
                polygon.vertices[2].x = x1 + wDx;
                polygon.vertices[2].y = y1 - wDy;
                polygon.vertices[3].x = x1 - wDx;
                polygon.vertices[3].y = y1 + wDy;
                polygon.offset[0] = position.x;
                polygon.offset[1] = position.y;
            }
            @Override
            public void handleIntEvent(int eventCode) {
            }
            @Override
            public void handleAnimationEventData(int frameNumber, float trackTime, String eventName) {
            }
        };

        // The pool has to be loaded before the trails below are obtained from it.
        BulletTrailPool.load();

        // The skeleton is attached to the bobbing entity, and the bones are looked up by name
        // after the animation starts. In Spine, findBone returns null for a name that does not
        // exist.
        skeletonAnimation = new SkeletonAnimation( bobbingEntity, BitmapCacher.enemyBulletsSkeleton, true );
        skeletonAnimation.play( PlatformService.stringToId("playerBullet22"), false, -1 );
        bullet1Bone = skeletonAnimation.skeleton.skeleton.findBone("bullet1");
        bullet2Bone = skeletonAnimation.skeleton.skeleton.findBone("bullet2");
        trail1 = BulletTrailPool.obtain(new BulletTrailMetaData("fireTrail", 16, bullet1Bone), laserEntity);
        trail2 = BulletTrailPool.obtain(new BulletTrailMetaData("fireTrail", 16, bullet2Bone), bobbingEntity);
        pulseTimer.start();
        updateTimer.start();
    }

    @Override
    public void onReset() { }

    @Override
    public void onShow() {
        // Only trail2 is updated here, while trail1 is never updated by this view.
        laserEntity.updateMovement();
        bobbingEntity.updateMovement();
        trail2.update();
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void onCommand(int command, int param, String[] args) { }

    @Override
    public void onTextMessage(int id, String message) { }

    @Override
    public void onRender(PolygonSpriteBatch g) {
    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {
        laserEntity.renderSelf(g, Point.ZERO);
        bobbingEntity.renderSelf(g, Point.ZERO);
        laserCollider.draw(g, Point.ZERO);
    }

    @Override
    public void onRender3D(ModelBatch event) { }
    @Override
    public void onUpdate() {
    }

    @Override
    public void onDestroy() { }

    @Override
    public void onTouchMoved(int x, int y) {
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) {
        // Key 158 raises trail 1's taper by 0.1, wrapping above 1
        // back to 0.1, and speeds up the bob.
        if( keyCode == 158 ) {
            // The taper is summed as a double and cast back to float.
            double totalMovement = trail1.taper;
            totalMovement += 0.1;
            trail1.taper = (float)totalMovement;
            if( trail1.taper > 1 )
                trail1.taper = 0.1f;
            bobbingEntity.offset.y += 1;
        }
       
        // Swaps trail1 for a new pooled trail of the next style, with no bone, keeps its taper and
        // reduces the bob step by 1.
        if( keyCode == 170 ) {
            float tempFloat = trail1.taper;
            trailStyle++;
            if( trailStyle > 5 )
                trailStyle = 2;
            trail1 = BulletTrailPool.obtain(new BulletTrailMetaData("fireTrail", trailStyle, null), laserEntity);
            // The old taper is copied so that changing style does not reset it.
            trail1.taper = tempFloat;
            bobbingEntity.offset.y -= 1;
        }

        // Raises trail2's taper by 0.01 and sets it back to 0 once it goes past 1.
        if( keyCode == 159 ) {
            double totalMovement = trail2.taper;
            totalMovement += 0.01;
            trail2.taper = (float)totalMovement;
            if( trail2.taper > 1 )
                trail2.taper = 0;
        }
        // Lowers trail2's taper by 0.01 and holds it at 0 at the bottom.
        if( keyCode == 160 ) {
            double totalMovement = trail2.taper;
            totalMovement -= 0.01;
            trail2.taper = (float)totalMovement;
            if( trail2.taper < 0 )
                trail2.taper = 0;
        }
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) { }

    @Override
    public void onKeyUp(int keyCode, int extendedKeyCode) {

    }

    @Override
    public void deallocate() { }

}
