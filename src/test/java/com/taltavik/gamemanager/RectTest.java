/*
 * Exercises Rect as an unscaled base box with a scale applied about its centre. The public edge
 * fields and the getters both report the scaled edges. setScale replaces the factors, while
 * scale() resizes the base. Edge setters made between beginUpdate and endUpdate are held until
 * endUpdate, and copies made by set and clone are checked for their id and for independence from
 * the source.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.*;

import org.junit.Test;

public class RectTest {
    private static final float E = 1e-4f;

    @Test
    public void edgesFollowBaseAndScaleAboutTheCentre() {
        Rect r = new Rect(0, 0, 100, 50);
        assertEquals(100, r.right, E);
        assertEquals(50, r.getBottom(), E);
        r.setScale(2, 1);
        // Width 100 scaled by 2 about centre 50 is 200 wide, so left is 50 - 100 = -50 and right
        // is 150.
        assertEquals(-50, r.left, E);
        assertEquals(150, r.getRight(), E);
        assertEquals(200, r.getWidth(), E);
        assertEquals(50, r.getCenterX(), E);
        r.setUniformScale(2);
        r.setScale(1.5f);          // replaces, does not multiply
        assertEquals(150, r.getWidth(), E);
        assertEquals(1.5f, r.getScaleY(), E);
        r.scaleHeight(1);
        assertEquals(50, r.getHeight(), E);
    }

    @Test
    public void scaleResizesTheBaseSoWidthMatchesATarget() {
        Rect r = new Rect(0, 0, 400, 200);
        r.setScale(2, 2);
        // The width is 400 * 2 = 800, so the factor is 1.25. The base becomes 500 wide while
        // scaleX stays 2 and the centre stays 200.
        r.scale(1000 / r.getWidth()); // as CameraController.applyScaleToRect does
        assertEquals(1000, r.getWidth(), E);
        assertEquals(2, r.getScaleX(), E);
        assertEquals(200, r.getCenterX(), E);
    }

    @Test
    public void edgeSettersInsideAnUpdateApplyAtTheEnd() {
        Rect r = new Rect();
        r.beginUpdate();
        r.setLeft(10);
        r.setRight(30);
        r.setTop(5);
        r.setBottom(25);
        assertEquals(0, r.right, E);
        r.scale(2, 1);
        r.endUpdate();
        // The base edges 10..30 are widened by scale(2, 1) to 40 about centre 20, giving 0..40.
        // Top and bottom keep 5..25.
        assertEquals(0, r.left, E);
        assertEquals(40, r.right, E);
        assertEquals(5, r.top, E);
        assertEquals(25, r.bottom, E);
    }

    @Test
    public void containsIncludesEdgesAndCopiesKeepTheirOwnId() {
        Rect r = new Rect(0, 0, 10, 10);
        r.setType(1001);
        // Points on the edge count as inside: x = 10 is in, 10.5 is out.
        assertTrue(r.contains(new Point(10, 0)));
        assertFalse(r.contains(new Point(10.5f, 5)));
        Rect copy = new Rect();
        copy.set(r);
        // The id given through setType is carried over by clone but not by set.
        assertEquals(0, copy.id);
        assertEquals(10, copy.getRight(), E);
        assertEquals(1001, r.clone().id);
        r.moveTo(100, 100);
        assertEquals(110, r.getBottom(), E);
        assertEquals(10, copy.getBottom(), E);
    }
}
