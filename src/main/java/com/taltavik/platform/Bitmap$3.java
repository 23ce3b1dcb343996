package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public final class Bitmap$3 implements Runnable {
  /**
   * Callers pass a one-element array and read the found region from index 0 once packerReady is
   * true.
   */
  public TextureAtlas.AtlasRegion[] results;
  public PixmapAtlas atlas;
  public String path;

  @Override
  public void run() {
    results[0] = atlas.findRegion(path);
    // Sets the flag only after the result is stored, so a waiting thread never sees an empty slot.
    Bitmap.setPackerReady(true);
  }
};
