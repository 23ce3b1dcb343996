package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;

public final class BitmapCacher$2 implements Runnable {
    public long key;
    public String path;
    public String otherPath;

    @Override
    public void run() {
        // Builds a new cache object from the two file paths, then records key as true in the
        // long-to-boolean map once loading has finished.
        BitmapCacher.setOfCache(new ParticleEffect());
        BitmapCacher.getOfCache().load(Gdx.files.internal(path), Gdx.files.internal(otherPath));
        BitmapCacher.getLongBooleanMap().put(key , true);
    }
}
