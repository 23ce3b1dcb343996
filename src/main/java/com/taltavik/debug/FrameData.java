/*
 * A plain holder with one list, empty at start, for callers to fill.
 */
package com.taltavik.debug;

import com.taltavik.platform.ArrayList;

/**
 * One recorded gameplay frame: the recorded objects in it.
 */
public class FrameData {

    public ArrayList<ObjectFrameData> objects = new ArrayList<>();
}
