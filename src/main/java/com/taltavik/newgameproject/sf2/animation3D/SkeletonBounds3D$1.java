package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.FloatArray;

public class SkeletonBounds3D$1 extends Pool {
/**
 * Creates a new empty float array for the pool.
 */
@Override
public Object newObject ( ) {
    // Each pooled object is a fresh, empty instance; callers size it themselves.
    return new FloatArray();
}
}
