package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;

/**
 * Static helpers that move GameObjects against the PolygonMap terrain.
 */
public class GameObjectUtils {

    /// <summary>
///applies vertical velocity to entities that are not on the ground
/// </summary>
public static void applyVerticalVelocity(GameObject obj) {
    // Skips objects already on the ground and objects whose parent has type 111.
    if (!obj.initialized  && !(obj.parent != null && obj.parent.typeId == 111)) {
        obj.offset.y += obj.offsetX * obj.animationSpeed;

        //limiting y velocity. to prevent entities from travelling too much if they are falling down
        if (obj.offset.y > obj.maxFallSpeed) {
            obj.offset.y = obj.maxFallSpeed;
        }
        // Speed is applied twice, once to the velocity and once to the displacement.
        obj.position.y += obj.offset.y * obj.animationSpeed;

    }

}

/// <summary>
///  Updates the vertical position of the Entity and snaps it to the ground
/// </summary>
public static void updatePhysics(GameObject obj) {
    GameObjectUtils.applyVerticalVelocity(obj);
    // Order matters: the object falls first, then snaps, so snapToGround sees the new position.
    GameObjectUtils.snapToGround(obj);


}

/// <summary>
/// Looks ahead in the polygonmap at three heights in front of the entity to detect collision with walls
/// </summary>
public static boolean hasWallAhead(GameObject obj) {
    return PolygonMap.getInstance().getCollisionPolyMasked(obj.position.x + obj.horizontalDirection * (obj.collision.getWidth() * 0.5F), obj.position.y + obj.collision.getHeight() / 2.0F, CollisionPoly.IGNORE_ENEMY_FLAG | CollisionPoly.DEATH_FLAG) != null
            || PolygonMap.getInstance().getCollisionPolyMasked(obj.position.x + obj.horizontalDirection * (obj.collision.getWidth() * 0.5F), obj.position.y + obj.collision.getHeight() * 0.6F, CollisionPoly.IGNORE_ENEMY_FLAG | CollisionPoly.DEATH_FLAG) != null
            || PolygonMap.getInstance().getCollisionPolyMasked(obj.position.x + obj.horizontalDirection * (obj.collision.getWidth() * 0.5F), obj.position.y + obj.collision.getHeight() * 0.75F, CollisionPoly.IGNORE_ENEMY_FLAG | CollisionPoly.DEATH_FLAG) != null;

}

/// <summary>
/// Resolves horizontal collision of the Entity with ground terrain.
/// </summary>
public static void resolveHorizontalCollision(GameObject obj) {
    CollisionPoly poly = null;
    // Probes a full collision width ahead in the facing direction, adding this frame's horizontal
    // step.
    float posX = obj.position.x + (obj.collision.getWidth() + obj.offset.x * obj.animationSpeed) * obj.horizontalDirection, posY = obj.position.y;
    poly = PolygonMap.getInstance().getCollisionPolyMaskedNear(posX, posY, CollisionPoly.IGNORE_ENEMY_FLAG | CollisionPoly.DEATH_FLAG, obj.auxCollisionPoly);
    // With no terrain ahead, isVisible only signals a wall when the object is grounded and alive.
    if (poly == null) {
        if (obj.initialized && obj.currentHP > 0) {
            obj.isVisible = (GameObjectUtils.hasWallAhead(obj));
        } else {
            obj.isVisible = (true);
        }

        return;
    }
    obj.auxCollisionPoly = (poly);

    if (obj.destroyed && poly.ignoreBullets) {
        obj.isVisible = true;
        return;
    }
    float[] arr = poly.horizontalIntersectionsSimple(obj.position.y);
    int ind = 0;
    // Intersections come in pairs of x and angle, so even indexes hold x positions and the
    // following odd index holds the angle.
    for (int i = 2; i < arr.length; i += 2) //at least 2 intervals
    {
        if (Math.abs(obj.position.x + obj.horizontalDirection * (obj.collision.getWidth() / 2.0F) + obj.horizontalDirection * obj.offset.x - arr[ind])
                > Math.abs(obj.position.x + obj.horizontalDirection * (obj.collision.getWidth() / 2.0F) + obj.horizontalDirection * obj.offset.x - arr[i])) {
            ind = i;
        }
    }
    //check if  ground is on top. If yes. Then it is not wall
    if (arr[ind + 1] *obj.horizontalDirection < 0 && arr[ind + 1] *obj.horizontalDirection > -60) {
        obj.isVisible = false;

        return;
    }
    // Puts the object's leading edge on the wall intersection.
    obj.position.x = arr[ind] + (-obj.horizontalDirection * (obj.collision.getWidth() / 2.0F));
    obj.isVisible = (false);

}

/// <summary>
/// snaps an entity to the ground
/// <returns>collision poly it is on</returns>
public static CollisionPoly snapToGround(GameObject obj) {
    float posX = obj.position.x, posY = obj.position.y + obj.collision.getHeight() / 2.0F;

    // Probes at the feet, with the last ground poly as the hint for the lookup.
    CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyMaskedNear(posX, posY, CollisionPoly.IGNORE_ENEMY_FLAG, obj.collisionPoly);
    if (poly != null)
    //not in air anymore
    {
        //ground height below the entity nearest to its feet
        posY = Utility.nearestValue(poly.getYExtent(posX), posY);
        //the ceil part is to make sure that the whole collision takes place inside the collision polygon
        obj.position.y = ((float ) Math.ceil(posY - obj.collision.getHeight() / 2.0F));
        obj.initialized = (true);
        obj.collisionPoly = poly;
        return poly;
    } else {

        obj.initialized = (false);


    }
    return null;
}

/**
 * Horizontal step from the facing sign, velocity x and speed.
 */
public static void moveHorizontally(GameObject obj) {
    obj.position.x += obj.horizontalDirection * obj.offset.x * obj.animationSpeed;


}

/**
 * Height falls back to the scaled bounds when there is no collision box. Picks the vertical
 * intersection nearest the object's center.
 */
public static CollisionPoly snapToCeiling(GameObject obj, int coll) {
    CollisionPoly collPoly = null;
    float posX = obj.position.x;
    float height = obj.collision == null ? (obj.boundBottom - obj.boundTop) * obj.getScaleY() : obj.collision.getHeight();
    float posY = obj.position.y + height / 2.0F;
    float[] ySpan = null;
    collPoly = PolygonMap.getInstance().getCollisionPolyMaskedNear(posX, posY, coll, obj.collisionPoly);

    if (collPoly != null) {
        obj.auxCollisionPoly = collPoly;

        // Pairs again: even index y, odd index angle.
        ySpan = collPoly.verticalIntersections(posX);

        int minimum = 0;
        float minDis = Math.abs(obj.position.y - ySpan[0]);
        for (int i = 2; i < ySpan.length; i += 2) {
            float currDis = Math.abs(obj.position.y - ySpan[i]);

            if (currDis < minDis) {
                minimum = i;
                minDis = currDis;
            }

        }
        obj.position.y = ((float ) Math.ceil(ySpan[minimum] - height / 2.0F));
        obj.initialized = (true);
        return collPoly;
    } else {
        obj.initialized = (false);
    }
    return null;
}


/// <summary>
/// aligns a rotation to a given slope
/// <return>collision poly it is on</returns>
public static CollisionPoly alignRotationToSurface(GameObject obj, int flag) {
    CollisionPoly collPoly = null;
    float posX = obj.position.x;
    float height = obj.collision == null ? (obj.boundBottom - obj.boundTop) * obj.getScaleY() : obj.collision.getHeight();

    float posY = obj.position.y + height / 2.0F;
    float[] ySpan = null;
    collPoly = PolygonMap.getInstance().getCollisionPolyMaskedNear(posX, posY, flag, obj.collisionPoly);

    if (collPoly != null) {
        obj.auxCollisionPoly = collPoly;

        ySpan = collPoly.verticalIntersections(posX);

        int minimum = 0;

        float minDis = Math.abs(obj.position.y - ySpan[0]);
        for (int i = 2; i < ySpan.length; i += 2) {
            float currDis = Math.abs(obj.position.y - ySpan[i]);

            if (currDis < minDis) {
                minimum = i;
                minDis = currDis;
            }

        }

        // A 90 degree surface angle counts as flat, to avoid tilting a full right angle.
        float targetAngle = ySpan[minimum + 1] == 90.0f ? 0.0f : -ySpan[minimum + 1] * obj.horizontalDirection;
        // take the shorter way round when turning towards the slope angle
        if (Math.abs(obj.positionZ - targetAngle) > 180.0f) {
            targetAngle -= 360;
        }

        // Moves 40 percent of the way to the target each call, so rotation eases in over several
        // frames.
        obj.positionZ = Utility.interpolate(obj.positionZ,targetAngle,   0.4f);
        obj.position.y = ((float ) Math.ceil(ySpan[minimum] - height / 2.0F));
        obj.initialized = (true);
        return collPoly;
    } else {
        obj.initialized = (false);
    }
    return null;
}
}
