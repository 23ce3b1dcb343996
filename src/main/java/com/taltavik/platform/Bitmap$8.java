package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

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
    owner.texture = owner.sprite.getTexture();
    // Set last, so a thread waiting on asyncDone sees both sprite and texture.
    owner.asyncDone = true;
  }
}
