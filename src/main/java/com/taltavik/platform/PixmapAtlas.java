/*
 * Pairs a libGDX PixmapPacker, which places pixmaps on pages, with a TextureAtlas that receives
 * those pages as textures and regions. Every add or addAll packs first and then calls upload(),
 * which has the packer refresh the atlas with filters chosen by useMipMaps. Region lookup and
 * removal touch only the atlas, and the packer keeps its rectangles. dispose() releases both
 * objects and leaves the fields null.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/**
 * A texture atlas filled at run time: pixmaps are packed into pages of the given size and the
 * pages are uploaded into one TextureAtlas, whose regions are found by name. Adding runs on the GL
 * thread (Bitmap posts it there).
 */
public class PixmapAtlas {
    public String name;
    public PixmapPacker packer;
    public TextureAtlas atlas;
    public boolean useMipMaps;

    public PixmapAtlas(String name, int width, int height, int padding, boolean duplicateBorder, boolean useMipMaps) {
        this.name = name;
        this.useMipMaps = useMipMaps;
        packer = new PixmapPacker(width, height, Pixmap.Format.RGBA8888, padding, duplicateBorder);
        atlas = new TextureAtlas();
    }

    public String getName() {
        return name;
    }

    /**
     * Packs a copy of the pixmap under the name and uploads the pages.
     */
    public void add(String regionName, Pixmap pixmap) {
        // libGDX's PixmapPacker throws when a name is packed twice, so each regionName must be
        // new.
        packer.pack(regionName, pixmap);
        upload();
    }

    public void addAll(Array<Pixmap> pixmaps) {
        for (int i = 0; i < pixmaps.size; i++) {
            // These are packed without a name, so findRegion cannot find them by name.
            packer.pack(pixmaps.get(i));
        }
        upload();
    }

    /**
     * Drops the named region; its space on the page stays used.
     */
    public void remove(String regionName) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(regionName);
        if (region != null) {
            atlas.getRegions().removeValue(region, true);
        }
    }

    public TextureAtlas.AtlasRegion findRegion(String regionName) {
        return atlas.findRegion(regionName);
    }

    /**
     * Uploads the packed pages again; label only names the atlas in logs.
     */
    public void load(String label) {
        upload();
    }

    public void upload() {
        // The minifying filter samples mipmaps only when they are generated; magnifying uses
        // Linear in both cases.
        Texture.TextureFilter min = useMipMaps ? Texture.TextureFilter.MipMapLinearLinear : Texture.TextureFilter.Linear;
        packer.updateTextureAtlas(atlas, min, Texture.TextureFilter.Linear, useMipMaps);
    }

    public void dispose() {
        if (atlas != null) atlas.dispose();
        if (packer != null) packer.dispose();
        atlas = null;
        // After this the object cannot be used again; a second dispose() finds both fields null
        // and does nothing.
        packer = null;
    }
}
