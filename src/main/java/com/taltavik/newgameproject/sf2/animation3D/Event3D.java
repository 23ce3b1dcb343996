/*
 * Spine event with a fired flag that Model3DSkeleton clears before each animation switch.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.esotericsoftware.spine.Event;

public class Event3D extends Event {
    public boolean fired;
    protected Event3D() {
        super(0,null);
    }

}
