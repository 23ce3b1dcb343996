/*
 * Runs a player beam weapon that stays attached to the shooter's gun bone and, every frame,
 * reaches from the muzzle to the nearest thing it hits, whether a blocking polygon, a living enemy
 * or the edge of PolygonMap.bulletRemoveRect. In updateBehaviour, updatePosition places the start
 * and updateEndPoint projects the end to the removal rectangle. Two grid scans then find the
 * nearest touched enemy and the nearest blocking polygon, resolveTarget keeps whichever is closer
 * to the shooter, and setEndPoint pushes the end 12 units further. updateHitbox rebuilds a
 * four-vertex quad 60 units wide between position and endPoint, and computeBounds copies its
 * extent into both the bullet bounds and the collision polygon. drawBody tiles animation frames
 * along that line, endBeam starts the fade-out, and integer event 1 tears the beam down. Instances
 * come from the static pool, which resetStatics and dropStaticReferences manage.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpriteFrame;

public class Laser extends Bullet {
    /**
     * Shared by every Laser: reset returns instances here, and resetStatics disposes each pooled
     * instance before clearing it.
     */
    public static ObjectPool pool;
    public static ConfigrationAttributes config;

    /**
     * Set in drawBody from isAtStart while the shooter moves or is airborne. When true, drawBody
     * lengthens the drawn beam by 200 and turns off vfx updates.
     */
    public boolean isAtOrigin;
    /**
     * Effect whose position is pointed at endPoint each frame and whose rotation is the beam angle
     * plus 90; it is removed on integer event 1.
     */
    public AdditiveVFX vfx;
    /**
     * Back-reference to the owning gun; clearGun also clears the gun's own laser field for slots 5
     * and 6.
     */
    public Gun gun;
    /**
     * originPoint, farPoint and cornerA to cornerC are scratch points that computeEndPoint
     * overwrites on every diagonal call, so it allocates nothing for them.
     */
    public Point originPoint;
    public Point farPoint;
    public Point cornerA;
    public Point cornerB;
    public Point cornerC;
    /**
     * Counter that wraps to 0 once it passes 1000; every third value flips the sign of waveOffset.
     */
    public int jitterFrames;
    /**
     * updatePosition subtracts this from the cross-axis coordinate of axis-aligned beams, so
     * flipping its sign makes the beam alternate between two sides of the bone.
     */
    public float waveOffset;
    /**
     * True only while disposeFields is running, so a re-entrant call during disposal returns at
     * once.
     */
    public boolean isReleased = false;
    /**
     * Restarted whenever the gun angle differs from lastZ; while it is running, drawBody draws
     * nothing.
     */
    public Timer delayTimer;
    /**
     * drawBody skips drawing unless this equals the shooter's current gun angle.
     */
    public int sourceFrame;
    /**
     * spineStart and spineEnd hold copies of position and endPoint that resolveAttachment passes
     * to getIntersections, so the live points are not handed over.
     */
    public Point spineStart = new Point();
    public Point spineEnd = new Point();

    /**
     * Written by computeEndPoint with the point where the beam leaves the removal rectangle.
     * advanceOrigin nudges it, and isAtStart compares endPoint against it.
     */
    public Point edgePoint;

    public Point endPoint;

    /**
     * Each of the four animations loads a main frame set and an alternate set from BitmapCacher.
     */
    public FrameAnimation animPrimary = new FrameAnimation(this);
    public FrameAnimation animSecondary;
    public FrameAnimation animTertiary;

    public FrameAnimation animQuaternary;

    public static void initStatics() {

    }

    public Laser() {
        super(120, 1);

        animPrimary.addBitmapFrames(BitmapCacher.laserPrimaryFrames, 100);
        animPrimary.addBitmapFrames(BitmapCacher.laserPrimaryAltFrames, 25);

        animSecondary = new FrameAnimation(this);

        animSecondary.addBitmapFrames(BitmapCacher.laserSecondaryFrames, 100);
        animSecondary.addBitmapFrames(BitmapCacher.laserSecondaryAltFrames, 25);

        animTertiary = new FrameAnimation(this);
        animTertiary.addBitmapFrames(BitmapCacher.laserTertiaryFrames, 100);
        animTertiary.addBitmapFrames(BitmapCacher.laserTertiaryAltFrames, 25);

        animQuaternary = new FrameAnimation(this);
        animQuaternary.addBitmapFrames(BitmapCacher.laserQuaternaryFrames, 100);
        animQuaternary.addBitmapFrames(BitmapCacher.laserQuaternaryAltFrames, 25);

        edgePoint = new Point();

        originPoint = new Point();
        farPoint = new Point();
        cornerA = new Point();
        cornerB = new Point();
        cornerC = new Point();


        delayTimer = new Timer(0.0f);

        wasCreated = true;
    }


    @Override
    public void applySimpleObjectOffset() {

    }

    /**
     * Passes the current pool to Bullet.initPool together with Laser.class, and only afterwards
     * drops both static references.
     */
    public static void dropStaticReferences() {

        Bullet.initPool(pool, Laser.class);

        config = null;
        pool = null;

    }

    /**
     * Releases the config, calls disposeFields on every non-null pooled Laser in every type list,
     * empties each list and the pool, and then drops the pool reference.
     */
    public static void resetStatics() {
        if (config != null) {
            config.release();
        }
        config = null;

        if (pool != null) {

            // Snapshot of the type lists. The loop bound reads the live size, which stays the same
            // because the lists themselves are not removed.
            Object[] objs = pool.typeLists.toArray();

            for (int poolIt = 0; poolIt < pool.typeLists.size(); poolIt++) {
                ArrayList poolGrid = ((ArrayList) objs[poolIt]);

                for (int i = 0; i < poolGrid.size(); i++) {
                    if (poolGrid.get(i) != null) {
                        ((Laser) poolGrid.get(i)).disposeFields();
                    }
                }
                poolGrid.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    @Override
    public void onAfterHit(GameObject entity) {

    }

    @Override
    public void registerHitEntity(GameObject entity) {

    }

    /**
     * Returns true for any rect. A beam's box is often far larger than the view, so it is not
     * culled by its bounds here.
     */
    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    @Override
    public boolean isOnScreen(Rect rect) {
        return true;
    }

    /**
     * Flags removal only once HP has reached zero or below; otherwise the beam keeps living.
     */
    @Override
    public void releaseResources() {
        if (this.currentHP <= 0) {
            setRemove(true);
        }
    }

    @Override
    public void updateBehaviour() {

        // The animation is advanced first, so endBeam's switch to animation 1 starts from an
        // updated state.
        animation.update();

        clearCollisionContacts();

        jitterFrames++;
        if (jitterFrames > 1000) {
            jitterFrames = 0;
        }

        // The sign flips when the counter is 0, 3, 6 and so on, which gives a three-frame wobble.
        if (jitterFrames % 3 == 0) {
            waveOffset *= -1;
        }

        // Runs before the shooter checks, so even a fading beam keeps following the gun bone.
        updatePosition();

        // Once the shooter stops firing or is disabled, the beam is marked impacted and starts its
        // end animation. The vfx and hitbox still follow, but no hit search is done.
        if (!shooter.isShooting() || shooter.isDisabled()) {
            hasImpacted = true;
            endBeam();
            vfx.updateMovement();
            updateHitbox();
            return;
        }

        // The beam angle always mirrors the gun angle. A change compared with lastZ restarts
        // delayTimer, which hides the beam for its duration.
        this.positionZ = shooter.getGunAngle();
        if (lastZ != positionZ) {
            delayTimer.start();
        }
        if (delayTimer.advance(1)) {
            delayTimer.stop();
        }
        if (vfx != null) {
            vfx.positionZ = this.positionZ + 90f;
        }
        // Resets endPoint to the full screen-edge length before the hitbox is built, so the enemy
        // and polygon scans test the whole unclipped beam.
        updateEndPoint(positionZ);

        updateHitbox();
        isHidden = false;

        // nearest living enemy touched by the beam
        GameObject target = null;
        float targetDist = Float.MAX_VALUE;
        // Scans every grid cell the beam covers. Among enemies whose collider touches the beam
        // quad and whose HP is above zero, it keeps the one with the smallest squared distance to
        // the shooter's position, not to the muzzle.
        for (int i = 0; i < gridCellIds.length; i++) {
            DictionaryKeyValue enemiesInFrame = PolygonMap.getInstance().grid.getCell(gridCellIds[i]).getEnemies();
            Iterator iterator = enemiesInFrame.keyIterator();
            while (iterator.hasNext()) {
                GameObject enemy = ((GameObject) enemiesInFrame.get(iterator.next()));
                enemy.clearCollisionContacts();

                if (enemy.collision == null) {
                    if (Debug.showCollisionWarnings) {
                        DebugScreenDisplay.addMessage("enemy.collision was null for " + enemy, 1000);
                    } else {
                        continue;
                    }
                }
                // Skips enemies without a collider, enemies not touching the beam and enemies with
                // HP of zero or below.
                if (enemy.collision == null || !enemy.collision.collidesWith(collision) || enemy.currentHP <= 0) {
                    continue;
                }
                float dist = Utility.squaredPointDistance(shooter.position, enemy.position);
                if (targetDist > dist) {
                    target = enemy;
                    targetDist = dist;
                }
            }
        }

        // clip the beam at the closest blocking polygon
        Point nearPoint = computeEndPoint(positionZ);
        float distance = Float.MAX_VALUE;
        for (int i = 0; i < gridCellIds.length; i++) {
            // Cells outside the grid are skipped, and polygons flagged ignoreBullets never stop
            // the beam.
            if (PolygonMap.getInstance().grid.isValidCell(gridCellIds[i])) {

                DictionaryKeyValue map = PolygonMap.getInstance().grid.getCell(gridCellIds[i]).getCollisionPolys();
                Iterator iterator = map.keyIterator();
                while (iterator.hasNext()) {
                    CollisionPoly poly = ((CollisionPoly) map.get(iterator.next()));

                    if (poly.collidesWith(collision) && !poly.ignoreBullets) {
                        Point collisionPoint = new Point();
                        float polyDistance;
                        // Horizontal beams fill only x, taken from the polygon's x extent on the
                        // beam's row. For example, with the muzzle at x 100 and a chosen edge at
                        // 400, polyDistance is 300. setEndPoint reads only x for these angles, so
                        // the unset y has no effect.
                        if (positionZ == 0 || positionZ == 180) {
                            collisionPoint.x = Utility.nearestValue(poly.getXExtent(position.y), position.x);

                            polyDistance = Math.abs(position.x - collisionPoint.x);

                        } else if (positionZ == 90 || positionZ == 270) {
                            // Vertical beams fill only y, from the polygon's y extent at the
                            // beam's column, and setEndPoint reads only y for them.
                            collisionPoint.y = Utility.nearestValue(poly.getYExtent(position.x), position.y);
                            polyDistance = Math.abs(position.y - collisionPoint.y);

                        } else {
                            // For diagonals, the candidate is the intersection of the polygon's
                            // edges with the beam quad that is closest to the muzzle.
                            ArrayList<Point> tempPoints = poly.collectEdgeIntersections(this.collision.poly);
                            Iterator<Point> tempPointsIterator = tempPoints.iterator();

                            Point tempPoint = new Point();
                            float tempDist = Float.MAX_VALUE;
                            while (tempPointsIterator.hasNext()) {
                                Point currentPoint = tempPointsIterator.next();
                                float sqDist = Utility.pointDistance(position, currentPoint);
                                if (sqDist < tempDist) {
                                    tempPoint.copyFrom(currentPoint);
                                    tempDist = sqDist;
                                }
                            }
                            polyDistance = tempDist;
                            collisionPoint.copyFrom(tempPoint);
                        }

                        // The distance is squared before it is compared. A polygon with no
                        // intersections keeps Float.MAX_VALUE, which squares to Infinity and so
                        // never replaces the current nearest point.
                        float sqDist = polyDistance * polyDistance;
                        if (distance > sqDist) {
                            nearPoint = collisionPoint;
                            distance = sqDist;
                        }

                    }
                }
            }
        }

        // Chooses between the nearest enemy and the nearest polygon point; if there is no enemy,
        // the polygon point (or the edge point) is used.
        Point finalResult = resolveTarget(target, nearPoint);

        setEndPoint(finalResult);

        // Assigns the endPoint object itself, so the vfx follows any later change to endPoint
        // until the next assignment.
        vfx.position = endPoint;

        vfx.updateMovement();
        // Rebuilt after the end is clipped, so collisions and bounds match the shortened beam.
        updateHitbox();
    }

    /**
     * The check on currentAnimationId == 1 makes repeat calls do nothing once the end animation is
     * playing. The collision layer is switched so that the fading beam no longer hits anything.
     */
    public void endBeam() {
        if (this.animation.currentAnimationId == 1) {
            return;
        }
        // The shooter's gun effect is removed together with the beam.
        if (shooter.gunEffect != null) {
            shooter.gunEffect.setRemove(true);
        }
        this.animation.play(1, false, 1);
        collision.setLayer("ignoreCollisions");
    }

    @Override
    public void handleAnimationEventData(int b, float animationPosition, String eventLabel) {

    }


    @Override
    public void checkPolygonCollision() {

    }

    /**
     * Builds the quad in coordinates relative to the muzzle. The beam direction is (cos θ, -sin
     * θ), and (sin θ, cos θ) is perpendicular to it, so each end gets two corners 30 units either
     * side of the line. At θ = 0 with endPoint 300 units to the right, the corners are (0,-30),
     * (0,30), (300,30) and (300,-30).
     */
    @Override
    public void updateHitbox() {

        // The offset places the relative vertices at the muzzle; computeBounds adds it back to get
        // world bounds.
        collision.poly.offset[0] = this.position.x;
        collision.poly.offset[1] = this.position.y;

        collision.poly.vertices[0].x = -30f * Utility.sinDegrees(positionZ);
        collision.poly.vertices[0].y = -30f * Utility.cosDegrees(positionZ);

        collision.poly.vertices[1].x = 30f * Utility.sinDegrees(positionZ);
        collision.poly.vertices[1].y = 30f * Utility.cosDegrees(positionZ);

        collision.poly.vertices[2].x = (endPoint.x - this.position.x) + 30f * Utility.sinDegrees(positionZ);
        collision.poly.vertices[2].y = (endPoint.y - this.position.y) + 30f * Utility.cosDegrees(positionZ);

        collision.poly.vertices[3].x = (endPoint.x - this.position.x) - 30f * Utility.sinDegrees(positionZ);
        collision.poly.vertices[3].y = (endPoint.y - this.position.y) - 30f * Utility.cosDegrees(positionZ);

        computeBounds(collision.poly.vertices);

    }

    @Override
    public void onCreated() {
        // Builds initial bounds from whatever vertices the collision polygon already holds.
        computeBounds(collision.poly.vertices);
    }

    /**
     * Slot 5 holds a LaserGun and slot 6 a ThunderGun, and each has its laser field cleared. For
     * any other slot, only this side of the link is dropped.
     */
    public final void clearGun() {
        if (gun != null) {
            if (gun.slot == 5) {
                ((LaserGun) gun).laser = null;
            } else if (gun.slot == 6) {
                ((ThunderGun) gun).laser = null;
            }
        }
        gun = null;
    }

    @Override
    public void reset() {
        // The gun link is cleared before the laser goes back to the pool, so a reused instance
        // cannot reach the old gun.
        clearGun();
        pool.returnObject(this);
    }

    /**
     * Uses exact float equality, so it is true only when endPoint lies exactly on edgePoint.
     */
    public final boolean isAtStart() {
        return this.endPoint.x == edgePoint.x && this.endPoint.y == edgePoint.y;
    }

    /**
     * Chooses the draw alpha from scoreValue. Value 6 gives 1 with a jet trail and 0.4 without;
     * value 5 gives 1.5 or 0.6; any other value gives -1.
     */
    public final float getAlpha() {
        if (scoreValue == 6) {
            return this.hasJetTrail ? 1f : 0.4f;
        } else if (scoreValue == 5) {
            return this.hasJetTrail ? 1.5f : 0.6f;
        }
        return -1;
    }

    @Override
    public void onHitTarget(GameObject enemy) {
        // Records a hit for accuracy at most once per laser, and only after hasHit is set;
        // scoreAwarded blocks later calls.
        if (!scoreAwarded && hasHit) {
            ScoreManager.accuracy.recordHit(scoreValue);
            scoreAwarded = true;
        }
    }

    /**
     * Moves edgePoint 12 units along the beam. 0 goes to +x and 180 to -x. 90 goes to smaller y
     * and 270 to larger y, matching computeEndPoint's use of the rect's top for 90. The four
     * diagonals use (12 cos θ, -12 sin θ), and any other angle leaves the point unchanged.
     */
    public final void advanceOrigin() {
        if (this.positionZ == 0f || this.positionZ == 180f) {
            edgePoint.x += (this.positionZ == 0f ? 1 : -1) * 12;
        } else if (this.positionZ == 90f || this.positionZ == 270f) {
            edgePoint.y += (this.positionZ == 270f ? 1 : -1) * 12;
        } else if (this.positionZ == Player.getUpRightAngle() ||
                this.positionZ == Player.getUpLeftAngle() ||
                this.positionZ == Player.getDownRightAngle()
                || this.positionZ == Player.getDownLeftAngle()) {
            float newX = edgePoint.x + 12f * Utility.cosDegrees(this.positionZ);
            float newY = edgePoint.y + -12f * Utility.sinDegrees(this.positionZ);
            edgePoint.set(newX, newY);
        }
    }

    public final void updatePosition() {
        // The angle is truncated to int here, so the Player diagonal getters are compared as
        // integers.
        int rot = (int) this.positionZ;
        if (!this.shooter.useAlternateBones()) {
            if (rot == 0 || rot == 180) {
                // Axis-aligned beams get the waveOffset wobble across the beam. Vertical beams
                // also add the shooter's y velocity, while diagonal beams sit exactly on the bone.
                this.position.y = this.shooter.getGunBone().getWorldY() + (-waveOffset);
                this.position.x = this.shooter.getGunBone().getWorldX();
            } else if (rot == 90 || rot == 270) {
                this.position.x = shooter.getGunBone().getWorldX() + (-waveOffset);
                this.position.y = shooter.getGunBone().getWorldY() + shooter.velocity.y;

            } else if (rot == Player.getUpRightAngle() ||
                    rot == Player.getUpLeftAngle() ||
                    rot == Player.getDownRightAngle() ||
                    rot == Player.getDownLeftAngle()) {
                Bone weaponBone = this.shooter.getGunBone();

                this.position.x = weaponBone.getWorldX();
                this.position.y = weaponBone.getWorldY();
            }
        } else {
            // The alternate-bone layout picks a separate bone for side, up, down and diagonal
            // aiming, with no wobble. For any other angle, position is left unchanged.
            if (rot == 0 || rot == 180) {
                this.position.x = this.shooter.sideGunBone.getWorldX();
                this.position.y = this.shooter.sideGunBone.getWorldY();
            } else if (rot == 90) {
                this.position.x = this.shooter.upGunBone.getWorldX();
                this.position.y = this.shooter.upGunBone.getWorldY();
            } else if (rot == 270) {
                this.position.x = this.shooter.downGunBone.getWorldX();
                this.position.y = this.shooter.downGunBone.getWorldY();
            } else if (rot == Player.getUpRightAngle() ||
                    rot == Player.getUpLeftAngle() ||
                    rot == Player.getDownRightAngle() ||
                    rot == Player.getDownLeftAngle()) {
                Bone weaponBone = this.shooter.getDiagonalGunBone();
                this.position.x = weaponBone.getWorldX();
                this.position.y = weaponBone.getWorldY();
            }
        }
        Debug.log("posX: " + this.position);
    }


    @Override
    public Point getDrawPosition() {
        // Falls back to position while endPoint is null.
        return (endPoint == null) ? position : endPoint;
    }


    @Override
    public void handleIntEvent(int eventIndex) {
        // Teardown: the beam is flagged for removal, and position, endPoint, offset and all four
        // vertices are set to Float.MIN_VALUE. computeBounds therefore yields a zero-size box at
        // that point, the gun link is cleared, the beam is hidden and its vfx removed.
        if (eventIndex == 1) {
            setRemove(true);
            this.endPoint.x = Float.MIN_VALUE;
            this.endPoint.y = Float.MIN_VALUE;
            this.position.x = Float.MIN_VALUE;
            this.position.y = Float.MIN_VALUE;
            this.collision.poly.offset[0] = this.position.x;
            this.collision.poly.offset[1] = this.position.y;

            this.collision.poly.vertices[0].x = Float.MIN_VALUE;
            this.collision.poly.vertices[0].y = Float.MIN_VALUE;

            this.collision.poly.vertices[1].x = Float.MIN_VALUE;
            this.collision.poly.vertices[1].y = Float.MIN_VALUE;

            this.collision.poly.vertices[2].x = Float.MIN_VALUE;
            this.collision.poly.vertices[2].y = Float.MIN_VALUE;

            this.collision.poly.vertices[3].x = Float.MIN_VALUE;
            this.collision.poly.vertices[3].y = Float.MIN_VALUE;
            computeBounds(collision.poly.vertices);
            clearGun();
            this.isHidden = true;
            vfx.setRemove(true);
        }
    }

    /**
     * Returns basePoint when there is no target. Otherwise it computes where the beam meets the
     * target and returns that point only if it is nearer to the shooter than basePoint. Axis beams
     * compare a single coordinate; diagonals compare point distances.
     */
    public Point resolveTarget(GameObject target, Point basePoint) {
        if (target == null)
            return basePoint;

        Point result = new Point();
        if (this.positionZ == 0f || this.positionZ == 180f) {
            // The target's x extent on the beam's row is tried first. If the row misses, the
            // hitbox's top and bottom rows are tried, and Float.MAX_VALUE marks a row with no
            // result.
            float[] targetYbounds = target.collision.getXExtent(this.position.y);

            if (targetYbounds != null) {
                result.x = Utility.nearestValue(targetYbounds, this.position.x);
            } else {
                float minBounds = Float.MAX_VALUE, maxBounds = Float.MAX_VALUE;
                targetYbounds = target.collision.getXExtent(this.collision.getMinY());
                if (targetYbounds != null)
                    minBounds = Utility.nearestValue(targetYbounds, this.position.x);
                targetYbounds = target.collision.getXExtent(this.collision.getMaxY());
                if (targetYbounds != null)
                    maxBounds = Utility.nearestValue(targetYbounds, this.position.x);

                // If neither row meets the target, the target's own min and max x are used. If
                // both rows meet it, 0 keeps the larger x and 180 keeps the smaller.
                if (minBounds == Float.MAX_VALUE && maxBounds == Float.MAX_VALUE) {
                    result.x = Utility.nearestValue(new float[]{target.collision.getMinX(), target.collision.getMaxX()}, this.position.x);
                } else if (minBounds != Float.MAX_VALUE && maxBounds != Float.MAX_VALUE) {
                    if (this.positionZ == 0f) {
                        result.x = !(minBounds > maxBounds) ? maxBounds : minBounds;
                    } else {
                        result.x = !(minBounds < maxBounds) ? maxBounds : minBounds;
                    }
                } else if (minBounds != Float.MAX_VALUE) {
                    result.x = minBounds;
                } else {
                    result.x = maxBounds;
                }
            }

            // A result behind the muzzle is moved 100 units in front of it. For example, with the
            // muzzle at x 100 facing 0, a result of 80 gives (80-100)*1 < 0, so x becomes 200.
            float xDir = (this.positionZ == 0f ? 1 : -1);
            if ((result.x - this.position.x) * xDir < 0)
                result.x = this.position.x + xDir * 100;

            // Only x is set, matching setEndPoint, which reads only x for horizontal beams. If
            // this test fails, control falls through to return basePoint.
            if (Math.abs(result.x - shooter.position.x) < Math.abs(basePoint.x - shooter.position.x))
                return result;
        } else if (this.positionZ == 90f || this.positionZ == 270f) {
            // Same scheme on the y axis, trying the hitbox's max and min x columns. When both give
            // a value, 90 keeps the smaller y and 270 keeps the larger.
            float[] targetXbounds = target.collision.getYExtent(this.position.x);

            if (targetXbounds != null) {
                result.y = Utility.nearestValue(targetXbounds, this.position.y);
            } else {
                float maxBounds = Float.MAX_VALUE, minBounds = Float.MAX_VALUE;
                targetXbounds = target.collision.getYExtent(this.collision.getMaxX());
                if (targetXbounds != null)
                    maxBounds = Utility.nearestValue(targetXbounds, this.position.y);
                targetXbounds = target.collision.getYExtent(this.collision.getMinX());
                if (targetXbounds != null)
                    minBounds = Utility.nearestValue(targetXbounds, this.position.y);

                if (maxBounds == Float.MAX_VALUE && minBounds == Float.MAX_VALUE) {
                    result.y = Utility.nearestValue(new float[]{target.collision.getMinY(), target.collision.getMaxY()}, this.position.y);
                } else if (maxBounds != Float.MAX_VALUE && minBounds != Float.MAX_VALUE) {
                    if (this.positionZ == 90f) {
                        result.y = (minBounds < maxBounds) ? minBounds : maxBounds;
                    } else {
                        result.y = (minBounds > maxBounds) ? minBounds : maxBounds;
                    }
                } else if (maxBounds != Float.MAX_VALUE) {
                    result.y = maxBounds;
                } else {
                    result.y = minBounds;
                }
            }

            float yDir = (this.positionZ == 270f ? 1 : -1);

            if ((result.y - this.position.y) * yDir < 0)
                result.y = this.position.y + yDir * 100;

            if (Math.abs(result.y - shooter.position.y) < Math.abs(basePoint.y - shooter.position.y))
                return result;
        } else if (this.positionZ == Player.getUpRightAngle() ||
                this.positionZ == Player.getDownLeftAngle() ||
                this.positionZ == Player.getUpLeftAngle() ||
                this.positionZ == Player.getDownRightAngle()) {
            // Diagonals intersect the target's collider with the segment from the muzzle to
            // endPoint. updateBehaviour has just set that endpoint to the screen edge.
            ArrayList<Point> tempPoints = target.collision.findIntersections(this.position, this.endPoint);

            if (tempPoints.size() > 0) {
                result = closestPoint(tempPoints, this.position);
            }

            if (Utility.pointDistance(shooter.position, result) < Utility.pointDistance(shooter.position, basePoint)) {
                return result;
            }

            return basePoint;
        }
        return basePoint;
    }

    /**
     * Returns a new Point holding a copy of the element nearest to origin, with ties going to the
     * first. An empty collection gives a new Point that no element has touched.
     */
    public final Point closestPoint(ArrayList<Point> collection, Point origin) {
        Iterator<Point> iterator = collection.iterator();
        Point tempPoint = new Point();
        float tempDist = Float.MAX_VALUE;
        while (iterator.hasNext()) {
            Point currentPoint = iterator.next();
            float sqDist = Utility.pointDistance(origin, currentPoint);
            if (sqDist < tempDist) {
                tempPoint.copyFrom(currentPoint);
                tempDist = sqDist;
            }
        }
        return tempPoint;
    }

    @Override
    public void onChildEvent(int eventId, Entity e) {
        // Event 12 reattaches the beam end to the sending entity; all other events are ignored.
        if (eventId == 12) {
            resolveAttachment(e);
            return;
        }
    }

    /**
     * Pushes the given point 12 units further along the beam. At 0 degrees, an ep.x of 400 gives
     * endPoint.x 412. Axis beams write only one coordinate and keep endPoint's other one. A null
     * ep or an unlisted angle leaves endPoint as it is.
     */
    public final void setEndPoint(Point ep) {
        if (ep != null) {
            if (this.positionZ == 0f || this.positionZ == 180f) {
                endPoint.x = ep.x + (this.positionZ == 0f ? 1 : -1) * 12;
            } else if (this.positionZ == 90f || this.positionZ == 270f) {
                endPoint.y = ep.y + (this.positionZ == 270f ? 1 : -1) * 12;
            } else if (this.positionZ == Player.getUpRightAngle() ||
                    this.positionZ == Player.getUpLeftAngle() ||
                    this.positionZ == Player.getDownRightAngle()
                    || this.positionZ == Player.getDownLeftAngle()) {
                float newX = ep.x + 12f * Utility.cosDegrees(this.positionZ);
                float newY = ep.y + -12f * Utility.sinDegrees(this.positionZ);
                endPoint.set(newX, newY);
            }
        }
    }

    /**
     * Axis angles return edgePoint itself, placed on the removal rectangle's side at the muzzle's
     * row or column. Callers that keep the result therefore see later changes to edgePoint, such
     * as those made by advanceOrigin.
     */
    public final Point computeEndPoint(float rot) {
        int rotInt = (int) rot;
        if (rotInt == 0) {
            edgePoint.set(PolygonMap.bulletRemoveRect.right, this.position.y);

            return edgePoint;
        } else if (rotInt == 180) {
            edgePoint.set(PolygonMap.bulletRemoveRect.left, this.position.y);

            return edgePoint;
        } else if (rotInt == 90) {
            edgePoint.set(this.position.x, PolygonMap.bulletRemoveRect.top);

            return edgePoint;
        } else if (rotInt == 270) {
            edgePoint.set(this.position.x, PolygonMap.bulletRemoveRect.bottom);

            return edgePoint;
        } else if (rotInt == Player.getUpRightAngle() || rotInt == Player.getUpLeftAngle() || rotInt == Player.getDownLeftAngle()
                || rotInt == Player.getDownRightAngle()) {
            originPoint.x = this.position.x;
            originPoint.y = this.position.y;

            // For diagonals, a 2048-unit ray from the muzzle is cast along (cos, -sin) and tested
            // against two rectangle edges that share corner B.
            farPoint.x = originPoint.x + 2048f * Utility.cosDegrees(rot);
            farPoint.y = originPoint.y - 2048f * Utility.sinDegrees(rot);

            // the two screen edges a diagonal ray in this direction can reach
            if (rot == Player.getUpRightAngle()) {
                cornerA.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getTop());
                cornerB.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getTop());
                cornerC.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getBottom());
            } else if (rot == Player.getUpLeftAngle()) {
                cornerA.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getTop());
                cornerB.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getTop());
                cornerC.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getBottom());
            } else if (rot == Player.getDownRightAngle()) {
                cornerA.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getTop());
                cornerB.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getBottom());
                cornerC.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getBottom());
            } else if (rot == Player.getDownLeftAngle()) {
                cornerA.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getTop());
                cornerB.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getBottom());
                cornerC.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getBottom());
            }

            Point intersecA, intersecB;
            // The first edge is tested first, and the second only if the first is missed. If both
            // miss, the far end of the ray is used and a debug message is printed.
            intersecA = Utility.segmentIntersectionPoint(originPoint, farPoint, cornerA, cornerB);

            if (intersecA == null) {
                intersecB = Utility.segmentIntersectionPoint(originPoint, farPoint, cornerB, cornerC);
            } else {
                intersecB = null;
            }

            if (intersecA == null && intersecB == null) {
                Debug.print("Laser: Could not find screen edge, failsafe used for rot: " + rot, (short) 2);
                intersecB = new Point(farPoint);
            } else if (intersecB == null) {
                intersecB = intersecA;
            }

            // The diagonal result is copied into edgePoint, but the separate intersection object
            // is what gets returned.
            edgePoint.setFrom(intersecB);

            return intersecB;
        }

        // Any angle not listed returns null and leaves edgePoint untouched.
        Debug.print("LASER ROTATION UNEXPECTED: " + rot, (short) 2);

        return null;
    }

    public final void updateEndPoint(float rotZ) {
        // Copies the result instead of aliasing it, so advanceOrigin's changes to edgePoint do not
        // move endPoint.
        endPoint.setFrom(computeEndPoint(rotZ));
    }


    /**
     * Clips the beam to an entity that reports event 12. Spine colliders use the bounding box of
     * their intersections with the current beam segment; other colliders use their min and max
     * bounds. If a spine segment misses, x1 to y2 keep their ±Integer.MAX_VALUE starting values.
     */
    public final void resolveAttachment(Entity e) {
        if (e == null || e.gameObject == null) {
            return;
        }

        Point nearPoint = new Point(endPoint);
        GameObject entity = e.gameObject;
        float x1 = Integer.MAX_VALUE,
                x2 = -Integer.MAX_VALUE,
                y1 = Integer.MAX_VALUE,
                y2 = -Integer.MAX_VALUE;
        if (entity.collision instanceof CollisionSpine || entity.collision instanceof CollisionSpineAABB) {
            spineStart.setFrom(this.position);
            spineEnd.setFrom(this.endPoint);

            ArrayList<Point> intersections = entity.collision.getIntersections(spineStart, spineEnd);

            for (int i = 0; i < intersections.size(); i++) {
                if (intersections.get(i).x < x1)
                    x1 = intersections.get(i).x;
                if (intersections.get(i).x > x2)
                    x2 = intersections.get(i).x;
                if (intersections.get(i).y < y1)
                    y1 = intersections.get(i).y;
                if (intersections.get(i).y > y2)
                    y2 = intersections.get(i).y;
            }
        } else {
            x1 = entity.collision.getMinX();
            x2 = entity.collision.getMaxX();

            y1 = entity.collision.getMinY();
            y2 = entity.collision.getMaxY();
        }

        // Each axis takes whichever box bound lies nearest the muzzle, and a result behind the
        // muzzle is moved 100 units ahead. Diagonals do this for x and y separately, with x
        // pointing forward when the angle is at most 90 or at least 270, and y pointing forward
        // when it is at least 180.
        if (this.positionZ == 0 || this.positionZ == 180) {
            nearPoint.x = Utility.nearestValue(new float[]{x1, x2}, this.position.x);
            float yDir = (this.positionZ == 0f ? 1 : -1);
            if ((nearPoint.x - this.position.x) * yDir < 0)
                nearPoint.x = this.position.x + yDir * 100;
        } else if (this.positionZ == 90 || this.positionZ == 270) {
            nearPoint.y = Utility.nearestValue(new float[]{y1, y2}, this.position.y);
            float yDir = (this.positionZ == 270f ? 1f : -1f);
            if ((nearPoint.y - this.position.y) * yDir < 0)
                nearPoint.y = this.position.y + yDir * 100;
        } else {
            nearPoint.x = Utility.nearestValue(new float[]{x1, x2}, this.position.x);
            float xDir = ((this.positionZ <= 90 || this.positionZ >= 270f) ? 1f : -1f);
            if ((nearPoint.x - this.position.x) * xDir < 0)
                nearPoint.x = this.position.x + xDir * 100;
            nearPoint.y = Utility.nearestValue(new float[]{y1, y2}, this.position.y);
            float yDir = (this.positionZ >= 180f ? 1f : -1f);
            if ((nearPoint.y - this.position.y) * yDir < 0)
                nearPoint.y = this.position.y + yDir * 100;
        }
        // The same finishing sequence as updateBehaviour follows: extend by 12, point the vfx at
        // the end, and rebuild the hitbox.
        setEndPoint(nearPoint);
        vfx.position = endPoint;
        vfx.updateMovement();
        updateHitbox();
    }

    /**
     * World bounds are the muzzle offset plus the min and max vertex coordinates, with top being
     * the smaller y. For the 0-degree quad above with the muzzle at (100,50), this gives left 100,
     * right 400, top 20 and bottom 80.
     */
    public final void computeBounds(Point[] verts) {
        boundRight = this.collision.poly.offset[0] + Utility.maxOf(new float[]{verts[0].x, verts[1].x, verts[2].x, verts[3].x});
        this.collision.poly.maxX = boundRight;
        boundLeft = this.collision.poly.offset[0] + Utility.minOf(new float[]{verts[0].x, verts[1].x, verts[2].x, verts[3].x});
        this.collision.poly.minX = boundLeft;
        boundTop = this.collision.poly.offset[1] + Utility.minOf(new float[]{verts[0].y, verts[1].y, verts[2].y, verts[3].y});
        this.collision.poly.minY = boundTop;
        boundBottom = this.collision.poly.offset[1] + Utility.maxOf(new float[]{verts[0].y, verts[1].y, verts[2].y, verts[3].y});
        this.collision.poly.maxY = boundBottom;
    }


    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPos) {
        // Nothing is drawn while an angle change is still pending on delayTimer.
        if (delayTimer.isRunning()) {
            return;
        }

        if ((shooter.isMoving && !shooter.isDisabled()) || shooter.isInAir()) {
            advanceOrigin();
            isAtOrigin = isAtStart();
        }
        // When the gun is hidden or its angle no longer equals sourceFrame, the empty gun's sound
        // is refreshed and the beam is skipped for this frame.
        if (shooter.isGunHidden() || sourceFrame != shooter.getGunAngle())
        {
            PlayerInventory.getEmptyGun(shooter).refreshSound();
            return;
        }

        float distance;
        // Axis beams measure the distance along one coordinate; diagonals use the point distance.
        if (this.positionZ == 0.0f || this.positionZ == 180.0f) {
            distance = Math.abs(this.position.x - endPoint.x);
        } else if (this.positionZ == 90.0f || this.positionZ == 270.0f) {
            distance = Math.abs(this.position.y - endPoint.y);
        } else {
            distance = Utility.pointDistance(this.position, endPoint);
        }
        
        if(isAtOrigin){
            distance += 200;
        }

        // A single frame is looked up and used for every tile, so the whole beam shows the same
        // animation frame.
        SpriteFrame frame = animation.frames[animation.currentAnimationId][animation.currentIndex];

        // the beam is drawn as repeated frames, the last one cut to the remaining length
        int frameCount = (int) (distance / animation.getAnimationWidth());
        float remainFrame = distance % animation.getAnimationWidth();

        if (remainFrame != 0) {
            frameCount++;
        }
        // The drawing angle is computed from position and endPoint, not taken from positionZ.
        float angle1 = (float) Utility.angleBetween(position.x, position.y, endPoint.x, endPoint.y);
        for (int i = 0; i < frameCount; i++) {
            float posX = (position.x + animation.getAnimationWidth() * i * Utility.cosDegrees(angle1));
            // The frame is shifted up by half of getAnimationHeight() so the beam is centred on its
            // line.
            float posY = (position.y - animation.getAnimationHeight() / 2 - animation.getAnimationWidth() * i * Utility.sinDegrees(angle1));
            float currentFrameWidth;
            if (remainFrame != 0 && i == frameCount - 1) {
                currentFrameWidth = remainFrame;
            } else {
                currentFrameWidth = frame.image.getWidth();
            }

            final float alpha = getAlpha();
            Bitmap.drawFrameTinted(g, frame, posX, posY, 0, 0, (int) (currentFrameWidth), frame.image.getHeight(), 0, animation.getAnimationHeight() / 2,
                    angle1, 1, alpha, cameraPos);
        }

        // The vfx is updated and added to the additive skeleton list only while the beam is not at
        // its start point; otherwise its updates are turned off.
        if(vfx != null && !isAtOrigin) {
            vfx.enableUpdates();
            AdditiveObjectManager.addSkeleton(1, vfx.animation.skeleton);
        }
        else if(vfx != null){
            vfx.disableUpdates();
        }
    }

    @Override
    public void playImpactEffects() {

    }

    @Override
    public void disposeFields() {
        // Guards against re-entry during disposal. The flag is cleared again at the end, so a
        // later call runs once more, and its null checks skip points that have already been
        // dropped.
        if (isReleased) {
            return;
        }
        isReleased = true;

        if (endPoint != null) {
            endPoint.dispose();
        }
        endPoint = null;
        if (vfx != null) {
            vfx.disposeFields();
        }
        vfx = null;
        if (edgePoint != null) {
            edgePoint.dispose();
        }
        edgePoint = null;
        if (originPoint != null) {
            originPoint.dispose();
        }
        originPoint = null;
        if (farPoint != null) {
            farPoint.dispose();
        }
        farPoint = null;
        if (cornerA != null) {
            cornerA.dispose();
        }
        cornerA = null;
        if (cornerB != null) {
            cornerB.dispose();
        }
        cornerB = null;
        if (cornerC != null) {
            cornerC.dispose();
        }
        cornerC = null;
        // The base class fields are disposed only after this class's own points and vfx.
        super.disposeFields();

        isReleased = false;
    }
}
