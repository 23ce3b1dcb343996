/*
 * Checks ObjectPool: prebuilt instances are handed out until none are left and then null, a
 * returned object comes back once however often it is returned, and clear forgets everything.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.*;

import com.taltavik.platform.ArrayList;

import org.junit.Test;

public class ObjectPoolTest {
    public static class Thing {
    }

    @Test
    public void handsOutPrebuiltInstancesThenNull() {
        ObjectPool pool = new ObjectPool();
        pool.populate(Thing.class, 2);
        Object a = pool.getObject(Thing.class);
        Object b = pool.obtain(Thing.class);
        assertTrue(a instanceof Thing);
        assertNotNull(b);
        assertNotSame(a, b);
        // Two built and two taken: a third request and a class that was never pooled both give
        // null.
        assertNull(pool.getObject(Thing.class));
        assertNull(pool.getObject(String.class));
    }

    @Test
    public void returnedInstanceIsReusedAndNotAddedTwice() {
        ObjectPool pool = new ObjectPool();
        pool.createPool(Thing.class, 1);
        Object a = pool.getObject(Thing.class);
        pool.returnObject(a);
        pool.release(a);
        assertSame(a, pool.getObject(Thing.class));
        // Returning the same instance twice must not let it be handed out twice, hence null after
        // the first reuse.
        assertNull(pool.getObject(Thing.class));
    }

    @Test
    public void emptyPoolStillTakesReturnsAndClearForgetsEverything() {
        ObjectPool pool = new ObjectPool();
        pool.createPool(Thing.class, 0);
        assertNull(pool.getObject(Thing.class));
        Thing t = new Thing();
        pool.recycle(t);
        assertEquals(1, pool.poolsByClass.size());
        // After a size-0 pool and one recycle there is one class entry, whose list holds one
        // object.
        assertEquals(1, ((ArrayList) pool.entries.valuesToArray()[0]).size());
        pool.clear();
        assertEquals(0, pool.objects.size());
        assertNull(pool.getObject(Thing.class));
    }
}
