package com.taltavik.newgameproject;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;

public final class BitmapCacher$1 implements Runnable {
    public String path;

    @Override
    public void run() {
        // Loads an internal file on whatever thread runs this, then raises the loaded flag only
        // after the cache is set, so a reader that sees the flag finds the atlas ready.
        BitmapCacher.setAtlasCache(BitmapCacher.getLoader().loadModel(Gdx.files.getFileHandle(path, Files.FileType.Internal)));
        BitmapCacher.setLoadedFlag(true);
    }
}
