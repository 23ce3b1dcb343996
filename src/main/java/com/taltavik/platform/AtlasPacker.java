/*
 * Holds a PixmapPacker plus static atlas state. loadAtlas resolves a .png bundle file into the
 * static loader Pixmap, and refreshActiveTexture turns the packer's pages into the shared
 * activeTexture on the GL thread. packingDone is cleared at the start of each refresh and set by
 * the posted runnable, so callers can poll it. loader, texture and activeTexture are static, so
 * every instance shares them, and both dispose and releaseStatics dispose activeTexture.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.taltavik.newgameproject.AssetsBundleManager;

public class AtlasPacker {
	
    public PixmapPacker atlas;
    public static Pixmap loader = null;
    public static TextureAtlas texture = null;
    public static TextureAtlas activeTexture = null;
    public static boolean packingDone;
    
    public static void loadAtlasFor(AtlasPacker packer, String directory, float scaleFactor) {
        packer.loadAtlas(directory, scaleFactor);
    }

    public final void loadAtlas(String directory, float scaleFactor){
    	
    	// Adds the suffix when it is missing: "Maps" becomes "Maps.png", while "Maps.png" is kept
    	// as is.
    	if(!directory.endsWith(".png")) {
			directory += ".png";
		}
    	
    	// When ensureBundleLoaded returns true, the method returns without creating a Pixmap and
    	// loader keeps its current value.
    	if(AssetsBundleManager.ensureBundleLoaded(directory)) return;
    	
        loader = new Pixmap(AssetsBundleManager.getBundleFile(directory));
    }
    
    public void dispose() {
        if(atlas != null) {
            atlas.dispose();
        }
        
        // Disposes the shared activeTexture before dropping the reference.
        if(activeTexture != null) {
            activeTexture.dispose();
        }
        activeTexture = null;
        
        if(loader != null) {
            loader.dispose();
        }
        loader = null;
    }
   
    /**
     * On the GL thread, builds the active texture from the packer's atlas the first time, and
     * updates that texture with newly packed pages on later calls. packingDone turns true once it
     * has run.
     */
    public void refreshActiveTexture() {
        // Cleared at once, so it reads false until the posted runnable has run on the render
        // thread.
        setPackingDone(false);
        if (activeTexture == null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    final PixmapPacker atlas = AtlasPacker.getAtlas(AtlasPacker.this);
                    // The first refresh builds a new atlas with linear min and mag filters and no
                    // mipmaps.
                    AtlasPacker.setActiveTexture(atlas.generateTextureAtlas(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false));
                    AtlasPacker.setPackingDone(true);
                }
            });
        } else {
            // Captures the current atlas now, so the runnable updates that one even if the static
            // field changes before it runs.
            final TextureAtlas texture = activeTexture;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    PixmapPacker atlas = AtlasPacker.getAtlas(AtlasPacker.this);
                    atlas.updateTextureAtlas(texture, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
                    AtlasPacker.setPackingDone(true);
                }
            });
        }
    }

    /**
     * Each accessor returns the value it assigned.
     */
    public static boolean setPackingDone(boolean bool) { return packingDone = bool; }
    public static TextureAtlas setActiveTexture(TextureAtlas texture) { return activeTexture = texture; }
    public static PixmapPacker getAtlas(AtlasPacker packer) { return packer.atlas; }

    static public void releaseStatics() {
        // The loader reference is dropped, while texture and activeTexture are disposed before
        // being nulled.
        loader = null;
        
        if(texture!=null) {
            texture.dispose();
        }
        texture = null;
        if(activeTexture!=null) {
            activeTexture.dispose();
        }
        activeTexture = null;
    }
}
