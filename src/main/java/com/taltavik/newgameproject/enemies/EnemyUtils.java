/*
 * Static movement and collision helpers that act on an Enemy's fields. updatePhysics runs
 * applyGravity and then alignToGround. Alignment sets initialized (grounded) when it snaps the
 * enemy to an edge, and applyGravity skips falling while initialized is true, so each frame's
 * alignment controls the next frame's gravity. handleLedge stores its "may keep moving" verdict in
 * isVisible, which turnAroundIfBlocked reads to flip direction or take a step. collisionPoly and
 * auxCollisionPoly cache the last polygon found, and the next search passes it back in.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class EnemyUtils {

    // These return the angle in degrees from the point to the player, which every caller uses as
    // a rotation or aim angle.
    public static float angleToPlayer(Enemy enemy, float x, float y) {
        Point playerPos = enemy.player.centerPosition;
        return (float) Utility.angleBetweenCoords(x, y, playerPos.x, playerPos.y);
    }

    public static float angleToTarget(float fromX, float fromY, Player player) {
        Point playerPos = player.centerPosition;
        return (float) Utility.angleBetweenCoords(fromX, fromY, playerPos.x, playerPos.y);
    }

    public static float boneAngleToPlayer(Enemy enemy, Bone bone){
            if (bone == null) {
                GameError.showError("Bone Not found for enemy " + enemy);
                // -1 is returned as a sentinel angle.
                return -1;
            } else {
                // The bone's world coordinates are used, so the angle runs from the bone's placed
                // position rather than from the enemy's origin.
                float x = bone.getWorldX();
                float y = bone.getWorldY();
                return angleToPlayer(enemy, x, y);
            }
    }

    public static void updatePhysics(Enemy enemy, boolean rotate) {
        // Gravity comes first so a falling enemy moves, then alignment can catch it on ground and
        // set initialized.
        applyGravity(enemy);
        alignToGroundHeight(enemy,rotate);
    }

    public static void alignToGroundHeight(Enemy enemy, boolean rotate) {
        alignToGround(enemy,enemy.collision.getHeight(),rotate);
    }

    /**
     * Aligns body to ground.
     * It works by finding intersection of a vertical line through the body's <code>x</code> with each of the point collider edges
     * and aligning body to closest edge.
     * Rotation can be toggled.
     *
     * @param bodyHeight height of the body to align
     * @param rotate toggle this to rotate the body towards the slope of the closest edge
     */
    public static void alignToGround(Enemy enemy, float bodyHeight, boolean rotate) {

        float x, y, y2;

        x = enemy.position.x;
        y = enemy.position.y;
        float bodyHalfHeight = bodyHeight / 2f;
        // Gravity adds to y, so y + half height is the body's lower edge, the point probed for
        // ground and hazards.
        y2 = y + bodyHalfHeight;

        // The parent's own collision serves as ground
        if ((Constants.isRideableType(enemy.parent.typeId) || Constants.isAnchorType(enemy.parent.typeId)) && ((GameObject) enemy.parent).collision != null) {
            // Standing on such a parent counts as grounded, and both the map search and the hazard
            // damage below are skipped.
            enemy.initialized = true;
            return;
        }

        DictionaryKeyValue collisionPolys = PolygonMap.getInstance().getCollisionPolysAt(x, y2);

        // Hazards are only scanned when more than one polygon covers the foot point. Each hurt
        // polygon that contains the point deals its damage, once per polygon.
        if (collisionPolys != null && collisionPolys.size() > 1) {
            Iterator k = collisionPolys.keyIterator();
            while (k.hasNext()) {
                CollisionPoly mine = (CollisionPoly) collisionPolys.get(k.next());
                if ((mine.hurtNoCollision || mine.hurtCollider)) {
                    if (mine.isPointInside(x, y2)) {
                        if (enemy.isHuman)
                            enemy.takeDamageFromCollider(mine, mine.damage);
                        else
                            enemy.takeDamage(null, mine.damage);
                    }
                }
            }
        }

        int validCollisionFlags = (CollisionPoly.IGNORE_ENEMY_FLAG);

        boolean isAlign = false;

        // The previously found polygon is passed back so the search can start from it.
        CollisionPoly s = PolygonMap.getInstance().getCollisionPolyMaskedNear(x, y2, validCollisionFlags, enemy.collisionPoly);

        if (s != null) {
            enemy.collisionPoly = s;

            if (s.deathCollider) {
                // The enemy is made to face the collider and spawnDirection is set opposite. For
                // example, a collider at x 500 with the enemy at 300 gives 1 and -1. It then takes
                // 9999 damage and returns without aligning.
                enemy.horizontalDirection = (s.offset[0] > enemy.position.x) ? 1 : -1;
                enemy.spawnDirection = -1 * enemy.horizontalDirection;
                enemy.takeDamage(null, 9999);
                return;
            }

            if (s.shock) {
                if (enemy.isHuman)
                    enemy.takeDamageFromCollider(s, s.damage);
                else
                    enemy.takeDamage(null, s.damage);
            } else if (s.hurtCollider || s.hurtNoCollision) {
                if (enemy.isHuman)
                    enemy.takeDamageFromCollider(s, s.damage);
                else
                    enemy.takeDamage(null, s.damage);
                if (s.hurtNoCollision) {

                    // Polygons that hurt without collision give no footing, so initialized goes
                    // false and gravity keeps pulling.
                    enemy.initialized = false;
                    return;
                }

            } else if (s.isMovingPlatform && s.moveEnemy) {
                if (enemy.parent != null && enemy.parent.typeId == 111) {
                    enemy.ejectFromParachute();
                }
                // The enemy is registered as a rider of the platform. A parent of type 111 is
                // ejected first.
                s.movingDecoration.addRider(enemy);
            }

            // The array is read in pairs. The even index is a crossing's y, and the next index is
            // that edge's angle in degrees.
            float[] yIntersections = s.verticalIntersections(x);

            int closer = 0;
            float min = Math.abs(enemy.position.y - yIntersections[closer]);
            // Picks the crossing nearest the enemy's current y. With y 100 and crossings at 90 and
            // 300, index 0 (90) wins.
            for (int i = 2; i < yIntersections.length; i += 2) {
                float dist = Math.abs(enemy.position.y - yIntersections[i]);
                if (dist < min) {
                    min = dist;
                    closer = i;
                }
            }

            // A 90-degree edge yields 0. Otherwise the slope is mirrored by facing and scaled by
            // deathScale; slope 20, facing 1 and scale 1 give -20.
            float targetAngle = yIntersections[closer + 1] == 90 ? 0 : -enemy.horizontalDirection * yIntersections[closer + 1] * enemy.deathScale;
            if (Math.abs(enemy.positionZ - targetAngle) > 180) {
                // When the target is more than 180 from the current positionZ it is shifted by
                // -360. For example, positionZ 0 with target 200 becomes -160.
                targetAngle += -360;
            }
            // Edges steeper than 70 degrees are not stood on. Position and initialized are left
            // unchanged, and a human in its death animation reverses its horizontal speed.
            if (Math.abs(targetAngle) > 70) {
                if (enemy.isHuman) {
                    if (enemy.isInDeathAnim()) {
                        enemy.offset.x = -enemy.offset.x;
                    }
                }
                isAlign = false;
            } else {
                if (rotate)
                    enemy.positionZ = Utility.lerp(enemy.positionZ, targetAngle, 0.4f);
                isAlign = true;
                y2 = yIntersections[closer];
            }

            if (isAlign) {
                // The lower edge is placed on the crossing, and ceil rounds up. A crossing at 300
                // with half height 25 puts y at 275.
                enemy.position.y = (float) Math.ceil(y2 - bodyHalfHeight);
                enemy.initialized = true;
            }
        } else {
            // With no polygon found the enemy is airborne, so the next applyGravity moves it.
            enemy.initialized = false;
        }

    }

    public static void applyGravity(Enemy enemy) {
        // Parents of type 111 or anchor type hold the enemy, so no gravity applies. Rideable or
        // 9991 parents are left first.
        if (enemy.parent.typeId == 111 || Constants.isAnchorType(enemy.parent.typeId))
            return;
        if (Constants.isRideableType(enemy.parent.typeId) || enemy.parent.typeId == 9991)
            enemy.removeFromParent();
        if (enemy.initialized)
            return;
        // Fall speed grows by offsetX each step and is capped at maxFallSpeed.
        enemy.offset.y += enemy.offsetX * enemy.animationSpeed;

        if (enemy.offset.y > enemy.maxFallSpeed) {
            enemy.offset.y = enemy.maxFallSpeed;
        }

        // animationSpeed scales both the acceleration and the step. Fall speed 4, offsetX 1 and
        // speed 1 give fall speed 5, so y grows by 5.
        enemy.position.y += enemy.offset.y * enemy.animationSpeed;
    }

    public static void render(Enemy enemy, PolygonSpriteBatch g, Point cameraOffset) {
        SpineSkeleton.drawAt(g, enemy.animation.skeleton.skeleton, cameraOffset);
        if (enemy.colorTint != null)
            enemy.animation.skeleton.skeleton.setColor(enemy.colorTint);
        if (enemy.collision != null)
            enemy.collision.draw(g, cameraOffset);
    }

    /**
     * Checks the ground just ahead of the enemy and sets whether it may keep moving forward.
     */
    public static void handleLedge(Enemy enemy) {
        // The probe sits at the front edge plus one step ahead. With x 100, width 40, offset.x 3,
        // speed 1 and facing 1, it lands at 123.
        float x = enemy.position.x + (enemy.collision.getWidth() / 2 + enemy.offset.x * enemy.animationSpeed) * enemy.horizontalDirection;
        float y = enemy.position.y;
        CollisionPoly mine = PolygonMap.getInstance().getCollisionPolyMaskedNear(x, y, CollisionPoly.IGNORE_ENEMY_FLAG, enemy.auxCollisionPoly);
        if (mine != null) {
            enemy.auxCollisionPoly = mine;
            // The death collider case does not return; the checks below still run in the same
            // call.
            if (mine.deathCollider) {
                enemy.spawnDirection = (mine.offset[0] > enemy.position.x) ? 1 : -1;
                enemy.takeDamage(null, 999);
            }
            // Polygons that hurt without collision let the enemy keep moving while they damage it.
            if (mine.hurtNoCollision) {
                enemy.isVisible = true;
                enemy.takeDamage(null, mine.damage);
            } else {
                // The pairs are read like the vertical ones, an x crossing and then its angle. The
                // crossing chosen is the one nearest the same front probe.
                float[] xIntersections = mine.horizontalIntersectionsSimple(enemy.position.y);

                int closer = 0;
                float diff = Math.abs(enemy.position.x + enemy.horizontalDirection * enemy.collision.getWidth() / 2 + enemy.horizontalDirection * enemy.offset.x * enemy.animationSpeed - xIntersections[closer]);
                for (int i = 2; i < xIntersections.length; i += 2) {
                    float dist = Math.abs(enemy.position.x + enemy.horizontalDirection * enemy.collision.getWidth() / 2 + enemy.horizontalDirection * enemy.offset.x * enemy.animationSpeed - xIntersections[i]);
                    if (dist < diff) {
                        diff = dist;
                        closer = i;
                    }
                }
                float angle = xIntersections[closer + 1] * enemy.horizontalDirection;
                // A facing-adjusted angle strictly between -60 and 0 stops the enemy in place,
                // with its horizontal speed zeroed and its x unchanged.
                if (angle < 0 && angle > -60) {
                    enemy.isVisible = false;
                    enemy.offset.x = 0;
                    return;
                }
                // Any other edge pushes the enemy back so its front touches the crossing. A
                // crossing at 200 with width 40 and facing 1 gives x 180.
                enemy.position.x = xIntersections[closer] + -enemy.horizontalDirection * enemy.collision.getWidth() / 2;
                enemy.isVisible = false;
            }
        } else {
            // With nothing ahead, movement is refused only when the enemy is grounded, alive, not
            // forced to keep running, and has no ground ahead, which is a ledge.
            enemy.isVisible = !(enemy.initialized && enemy.currentHP > 0 && !enemy.shouldKeepRunning() && !hasGroundAhead(enemy));
        }
    }

    public static void turnAroundIfBlocked(Enemy enemy) {
        handleLedge(enemy);
        // A blocked enemy flips both direction fields and takes no step in this call.
        if (!enemy.isVisible) {
            enemy.horizontalDirection = -enemy.horizontalDirection;
            enemy.spawnDirection = -enemy.spawnDirection;
        } else {
            applyHorizontalVelocity(enemy);
        }
    }

    public static void snapToGround(Enemy enemy)
    {
        // Same as alignToGroundHeight with rotation always on.
        alignToGround(enemy,enemy.collision.getHeight(),true);
    }

    public static void applyHorizontalVelocity(Enemy enemy) {
        enemy.position.x += enemy.horizontalDirection * enemy.offset.x * enemy.animationSpeed;
    }

    public static boolean hasGroundAhead(Enemy enemy) {

        // Probes below the front edge at half the height, then at 0.6 and 0.75, ignoring polygons
        // flagged for enemies or death.
        CollisionPoly ground = PolygonMap.getInstance().getCollisionPolyMasked(enemy.position.x + enemy.horizontalDirection * enemy.collision.getWidth() * 0.5f, enemy.position.y + enemy.collision.getHeight() / 2, CollisionPoly.IGNORE_ENEMY_FLAG | CollisionPoly.DEATH_FLAG);

        // On a rideable or anchor parent that has collision, only the parent's shape counts,
        // tested at the half-height point.
        if ((Constants.isRideableType(enemy.parent.typeId) || Constants.isAnchorType(enemy.parent.typeId)) && ((GameObject) enemy.parent).collision != null)
            return ((GameObject) enemy.parent).collision.containsPoint(enemy.position.x + enemy.horizontalDirection * enemy.collision.getWidth() * 0.5f, enemy.position.y + enemy.collision.getHeight() / 2);
        return ground != null
                || PolygonMap.getInstance().getCollisionPolyMasked(enemy.position.x + enemy.horizontalDirection * enemy.collision.getWidth() * 0.5f, enemy.position.y + enemy.collision.getHeight() * 0.6f, CollisionPoly.IGNORE_ENEMY_FLAG | CollisionPoly.DEATH_FLAG) != null
                || PolygonMap.getInstance().getCollisionPolyMasked(enemy.position.x + enemy.horizontalDirection * enemy.collision.getWidth() * 0.5f, enemy.position.y + enemy.collision.getHeight() * 0.75f, CollisionPoly.IGNORE_ENEMY_FLAG | CollisionPoly.DEATH_FLAG) != null;
    }
}
