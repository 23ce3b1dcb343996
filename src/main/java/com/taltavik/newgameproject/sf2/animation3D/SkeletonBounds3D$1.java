package com.taltavik.newgameproject.sf2.animation3D;

import b.b.a.j.B;
import b.b.a.j.i;

public class SkeletonBounds3D$1 extends B {
/**
 * Creates a new empty float array for the pool.
 */
@Override
public Object b ( ) {
    // Each pooled object is a fresh, empty instance; callers size it themselves.
    return new i();
}
}
