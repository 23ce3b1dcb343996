package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.taltavik.newgameproject.AssetsBundleManager;

/**
 * loader, texture and activeTexture are static and shared by every packer, so dispose on any
 * instance clears them for all.
 */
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
    	
    	// Normalises the path before bundle lookup, e.g. "Images/x" becomes "Images/x.png".
    	if(!directory.endsWith(".png")) {
			directory += ".png";
		}
    	
    	// When this returns true, no loader is created and the previous static loader remains.
    	if(AssetsBundleManager.ensureBundleLoaded(directory)) return;
    	
        loader = new Pixmap(AssetsBundleManager.getBundleFile(directory));
    }
    
    public void dispose() {
        if(atlas != null) {
            atlas.dispose();
        }
        
        // Only drops the reference here; releaseStatics is the path that disposes activeTexture.
        activeTexture = null;
        
        if(loader != null) {
            loader.dispose();
        }
        loader = null;
    }
   
    public static boolean setPackingDone(boolean bool) { return packingDone = bool; }
    public static TextureAtlas setActiveTexture(TextureAtlas texture) { return activeTexture = texture; }
    public static PixmapPacker getAtlas(AtlasPacker packer) { return packer.atlas; }

    static public void releaseStatics() {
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
