package com.taltavik.platform;

import b.b.a.f.a.h;
import b.b.a.f.a.p;
import b.b.a.f.l;

import com.taltavik.newgameproject.AssetsBundleManager;

/**
 * loader, texture and activeTexture are static and shared by every packer, so dispose on any
 * instance clears them for all.
 */
public class AtlasPacker {
	
    public h atlas;
    public static l loader = null;
    public static p texture = null;
    public static p activeTexture = null;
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
    	
        loader = new l(AssetsBundleManager.getBundleFile(directory));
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
    public static p setActiveTexture(p texture) { return activeTexture = texture; }
    public static h getAtlas(AtlasPacker packer) { return packer.atlas; }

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
