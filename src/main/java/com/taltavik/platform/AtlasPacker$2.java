package com.taltavik.platform;

import b.b.a.f.a.h;
import b.b.a.f.n;

/**
 * Builds the active texture from the packer's atlas with Linear for both arguments, then marks
 * packing done. packer must be set before run.
 */
public class AtlasPacker$2 implements Runnable {
    public AtlasPacker packer;

    @Override
    public void run() {
        final h atlas = AtlasPacker.getAtlas(packer);
        AtlasPacker.setActiveTexture(atlas.a(n.a_2.Linear, n.a_2.Linear, false));
        AtlasPacker.setPackingDone(true);
    }
}
