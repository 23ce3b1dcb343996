package com.taltavik.gamemanager.collisions;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Two map colliders collide when their edges cross or when one lies wholly inside the other. */
public class CollisionPolyTest {

    static CollisionPoly square(String name, float left, float top, float size) {
        float[][] corners = {{left, top}, {left + size, top}, {left + size, top + size}, {left, top + size}};
        return new CollisionPoly(name, new float[]{0, 0, 0}, corners, left, left + size, top, top + size, null);
    }

    @Test
    public void aColliderInsideAnotherCollidesWithItEitherWayRound() {
        CollisionPoly outer = square("outer", 0, 0, 100);
        CollisionPoly inner = square("inner", 40, 40, 20);
        assertTrue(outer.collidesWith(inner));
        assertTrue(inner.collidesWith(outer));
    }
}
