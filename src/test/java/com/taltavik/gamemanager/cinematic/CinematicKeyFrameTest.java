/*
 * Checks how key strings of the form frame=values;frame=values become KeyFrames sorted by frame,
 * how a timeline interpolates between them, and how event keys and track names are read.
 */
package com.taltavik.gamemanager.cinematic;

import static org.junit.Assert.assertEquals;

import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;

import org.junit.Test;

public class CinematicKeyFrameTest {

    @Test
    public void keysAreReadAndSortedByFrame() {
        // The keys come out of order; parsing sorts them so frame 0 comes before frame 60.
        KeyFrame[] keys = Cinematic.parseKeyFrames("60=70,80;0=10,20", false);
        assertEquals(0, keys[0].frameNumber);
        assertEquals(60, keys[1].frameNumber);
        assertEquals(80f, keys[1].values[1], 0f);
    }

    @Test
    public void valuesInterpolateBetweenKeysAndHoldOutside() {
        CinematicTimeLine line = new CinematicTimeLine(CinematicTimeLine.TimeLineType.LOCATION, Cinematic.parseKeyFrames("0=10,20;60=70,80", false));
        // Frame 30 is halfway between 0 and 60, so 10..70 gives 40 and 20..80 gives 50. Frames
        // before the first key or after the last hold the end values.
        assertEquals(40f, line.valueAt(30, 0), 0.0001f);
        assertEquals(50f, line.valueAt(30, 1), 0.0001f);
        assertEquals(10f, line.valueAt(-5, 0), 0f);
        assertEquals(70f, line.valueAt(90, 0), 0f);
    }

    @Test
    public void eventKeysKeepTheirText() {
        // With the event flag set, the text after '=' is kept whole in data, commas included.
        // Sorting puts frame 10 first.
        KeyFrame[] keys = Cinematic.parseKeyFrames("30=hide;10=setParent,Boss.001", true);
        assertEquals("setParent,Boss.001", keys[0].data);
        assertEquals(CinematicTimeLine.TimeLineType.ACTION, Cinematic.typeOf("plugin_cine_action"));
        assertEquals(CinematicTimeLine.TimeLineType.ROTATION, Cinematic.typeOf("rotation_euler"));
    }
}
