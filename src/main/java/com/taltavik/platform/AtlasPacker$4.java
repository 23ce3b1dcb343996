package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Applies the given texture to the packer's atlas and marks packing done. texture and packer must
 * both be set before run.
 */
public class AtlasPacker$4 implements Runnable {
    public TextureAtlas texture;
    public AtlasPacker packer;

    @Override
    public void run() {
        PixmapPacker atlas = AtlasPacker.getAtlas(packer);
        atlas.updateTextureAtlas(texture, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        AtlasPacker.setPackingDone(true);
    }
}
