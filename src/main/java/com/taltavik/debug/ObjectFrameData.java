/*
 * A plain holder whose three fields start null until a caller fills them.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.SpineSkeleton;

/**
 * One object in a recorded frame: its skeleton and where and how large it was.
 */
public class ObjectFrameData {

    public SpineSkeleton source;
    public Point position;
    public Point scale;
}
