/*
 * Checks EntityTimeLineManager's visibility test against the path traced by a timeline's location
 * keys.
 */
package com.taltavik.gamemanager.cinematic;

import static org.junit.Assert.*;

import org.junit.Test;

import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;

public class EntityTimeLineManagerTest {

    @Test
    public void inViewWhenTheLocationKeysPathOverlapsTheRectangle() {
        EntityTimeLineManager manager = new EntityTimeLineManager(null);
        manager.addTimeLine(new CinematicTimeLine(CinematicTimeLine.TimeLineType.LOCATION, new KeyFrame[]{
                new KeyFrame(0, 0, new float[]{100, 100}, null),
                new KeyFrame(1, 60, new float[]{300, 200}, null)}));

        // The keys span x 100..300 and y 100..200. A rectangle that overlaps the path is in view,
        // so one reaching x 120 counts, while rectangles starting at x 400 or y 300 miss it.
        assertTrue(manager.isInView(new Rect(250, 150, 400, 300)));
        assertTrue(manager.isInView(new Rect(0, 0, 120, 120)));
        assertFalse(manager.isInView(new Rect(400, 0, 100, 100)));
        assertFalse(manager.isInView(new Rect(0, 300, 500, 100)));
        assertEquals(1, manager.timelines.size());
    }
}
