/*
 * Holds one PixmapPacker whose pages become a TextureAtlas. Images are packed the moment addImage
 * is called, and updateTextures makes the atlas on its first call and then refreshes it with the
 * pages so far. getRegion returns null until updateTextures has run.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;

import com.taltavik.debug.Debug;

/**
 * Packs the PNGs of a level into atlas pages at load time (Bitmap.packTextures): addImage copies
 * each image into the packer under its path, packImages closes the packing and updateTextures
 * uploads the pages (on the GL thread). getRegion finds an image by path, with or without
 * ".png" and with either slash.
 */
public class RuntimePacker {
    /**
     * Width and height of each atlas page, read only by the constructor, so a change affects only
     * packers made afterwards.
     */
    public static int pageSize = 2048;

    public PixmapPacker packer;
    public TextureAtlas atlas;

    public RuntimePacker() {
        // Leaves 2 pixels of padding between images; the final true copies border pixels into that
        // padding so linear filtering does not pull in neighbouring images.
        packer = new PixmapPacker(pageSize, pageSize, Pixmap.Format.RGBA8888, 2, true);
    }

    public static String key(String path) {
        // For example, "ui\\icons\\star.png" becomes "ui/icons/star". Every ".png" in the path is
        // removed, not only a trailing one.
        return path.replace('\\', '/').replace(".png", "");
    }

    public void addImage(String path, Pixmap pixmap) {
        packer.pack(key(path), pixmap);
    }

    /**
     * Everything is packed as it is added, so nothing is left to do before the upload.
     */
    public void packImages() {
    }

    public void updateTextures() {
        if (atlas == null) {
            atlas = new TextureAtlas();
        }
        // Uses linear min and mag filtering without mipmaps. Pages already in the atlas are
        // updated, and new pages are added.
        packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
    }

    public TextureAtlas.AtlasRegion getRegion(String path) {
        return atlas == null ? null : atlas.findRegion(key(path));
    }

    public void dispose() {
        // The pages' pixmaps may already be gone through the bitmaps drawn from them (Bitmap.dispose
        // logs the same case), so a second dispose is not thrown.
        try {
            if (atlas != null) atlas.dispose();
            if (packer != null) packer.dispose();
        } catch (GdxRuntimeException e) {
            Debug.print("Already disposed");
        }
        // Nulled even after a failed dispose, so getRegion returns null from then on.
        atlas = null;
        packer = null;
    }
}
