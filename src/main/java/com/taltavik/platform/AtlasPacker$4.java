package com.taltavik.platform;

import b.b.a.f.a.h;
import b.b.a.f.a.p;
import b.b.a.f.n;

/**
 * Applies the given texture to the packer's atlas and marks packing done. texture and packer must
 * both be set before run.
 */
public class AtlasPacker$4 implements Runnable {
    public p texture;
    public AtlasPacker packer;

    @Override
    public void run() {
        h atlas = AtlasPacker.getAtlas(packer);
        atlas.a(texture, n.a_2.Linear, n.a_2.Linear, false);
        AtlasPacker.setPackingDone(true);
    }
}
