package com.taltavik.platform;

import b.b.a.f.a.Sprite;
import b.b.a.f.a.TextureAtlas;

public class Bitmap$8 implements Runnable {

  public PixmapAtlas atlas;
  public String path;
  public Bitmap owner;

  @Override
  public void run() {
    // A region that is not found leaves aR null before the Sprite is made from it.
    TextureAtlas.AtlasRegion aR =  atlas.findRegion(path);
    Sprite sprite = new Sprite(aR);
    owner.sprite = sprite;
    owner.texture = owner.sprite.e();
    // Set last, so a thread waiting on asyncDone sees both sprite and texture.
    owner.asyncDone = true;
  }
}
