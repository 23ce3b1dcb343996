package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;

/**
 * Builds the active texture from the packer's atlas with Linear for both arguments, then marks
 * packing done. packer must be set before run.
 */
public class AtlasPacker$2 implements Runnable {
    public AtlasPacker packer;

    @Override
    public void run() {
        final PixmapPacker atlas = AtlasPacker.getAtlas(packer);
        AtlasPacker.setActiveTexture(atlas.generateTextureAtlas(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false));
        AtlasPacker.setPackingDone(true);
    }
}
