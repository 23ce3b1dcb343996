/*
 * Builds a visual effect description from a name, a prefixed key or an id, and spawns the matching
 * entity from it. Each factory sets one field to mark which kind of effect it is and leaves the
 * rest at their defaults. parsePrefixed reads the prefix, checks or loads the resource, and hands
 * the bare name to createFromName. spawnAtCoords tests the fields in a fixed order and sends the
 * first one that is set to that kind's spawner.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFXManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

// Effect types: 1 spine, 2 additive spine, 3 timeline FX, 4 sprite, 5 trail, 6 GDX particle effect
public class VFXData {
	/**
	 * Zero means unset, and the same holds for additiveSpineId. spawnAtCoords tests
	 * additiveSpineId first, so if both ids were set the additive spine would win.
	 */
	public int spineId=0;
	public int additiveSpineId=0;
	public String timelineFxName=null;
	public String spriteName=null;
	/**
	 * The value -999, not zero, marks that no trail is set, and spawnAtCoords compares against
	 * -999.
	 */
	public int trailId =-999;
	public String particleEffectPath = null;

	/**
	 * Any type outside 1 to 6 returns an object with every field at its default, which
	 * spawnAtCoords turns into null.
	 */
	public static VFXData createFromName(String name, int type)
	{
		VFXData vfxData = new VFXData();
		if( type == 2 ) {
			vfxData.additiveSpineId = PlatformService.stringToId(name);
		} else if(type == 1) {
			vfxData.spineId = PlatformService.stringToId(name);
		} else if(type == 3) {
			vfxData.timelineFxName = name;
		} else if(type == 4) {
			vfxData.spriteName = name;
		} else if(type == 5) {
            vfxData.trailId = Trail.typeFromName(name);
        }else if(type == 6)
		{
			// For the name "smoke" the path becomes "particleEffect/smoke/smoke.p", and the next
			// line preloads the same path.
			vfxData.particleEffectPath = "particleEffect/" + name + "/" + name + ".p";
			GdxParticleVFXManager.preload("particleEffect/" + name + "/" + name + ".p");
		}

		return vfxData;
	}

	/**
	 * Returns null for a null key or for "---". Otherwise the prefix picks the type and is cut
	 * off, so "spine/boss" becomes createFromName("boss", 1). A key with no known prefix uses
	 * defaultType as it is.
	 */
	public static VFXData parsePrefixed(String key, int defaultType )
	{
		if(key != null && !key.equals("---")) {
			if( key.startsWith("spine/") ) {
				return createFromName(key.substring("spine/".length()), 1 );
			} else if( key.startsWith("additiveSpine/")) {
				return createFromName(key.substring("additiveSpine/".length()), 2 );
			} else if( key.startsWith("timelineFX/")) {
				String name = key.substring("timelineFX/".length() );
				// The check loads the effect as a side effect, and a failed load makes the whole
				// parse return null.
				if ( !particleEffectExists ( name ) ) {
					return null;
				} else {
					return createFromName( name, 3 );
				}
			} else if( key.startsWith("trailSprite/")) {
				String name = key.substring("trailSprite/".length() );
				return createFromName( name, 5 );
			} else if( key.startsWith("sprite/")) {
				String name = key.substring("sprite/".length() );
				// The sprite frames are loaded into the cache before the object is created.
				if( !loadSpriteFrame( name ) ) {
					return null;
				} else {
					return createFromName( name, 4 );
				}
			} else if( defaultType == 3 && !particleEffectExists(key)) {
				return null;
			} else {
				return createFromName(key, defaultType);
			}
		} else {
			return null;
		}
	}

	/**
	 * With no prefix, the name is read as an additive spine.
	 */
	public static VFXData createAdditiveSpine( String name )
	{
		return parsePrefixed(name, 2);
	}

	public static VFXData load( String name ) { return createAdditiveSpine(name); }

	public VFXData(){}

	/**
	 * Does the same job as createFromName, but starts from an id. For types 3 and 4 the id is
	 * turned back into a name with idToString. Type 6 and unknown types leave every field at its
	 * default.
	 */
	public static VFXData createFromId(int id, int type)
	{
		VFXData vfxData = new VFXData();
		if( type == 2) {
			vfxData.additiveSpineId = id;
		} else if(type == 1){
			vfxData.spineId = id;
		} else if(type == 3) {
			vfxData.timelineFxName = PlatformService.idToString(id);
		} else if(type == 4) {
			vfxData.spriteName = PlatformService.idToString(id);
		} else if(type == 5) {
            vfxData.trailId = id;
        }
		return vfxData;
	}


	public static Entity spawnAtPoint( VFXData vfxData, Point p, boolean loop, int animId, float scaleX, float scaleY, boolean flip, Entity follow, boolean behindGameobject, Bone bone ) {
		return spawnAtCoords(vfxData, p.x, p.y, loop, animId, scaleX, scaleY, flip, follow, behindGameobject, bone);
	}

	/**
	 * Passes -1 as trailVisualDataId, so any trail comes from Trail.createDefault.
	 */
	public static Entity spawnAtCoords( VFXData vfxData, float x, float y, boolean loop, int animId, float scaleX, float scaleY, boolean flip, Entity follow, boolean behindGameobject, Bone bone ) {
		return spawnAtCoords( vfxData, x, y, loop, animId, scaleX, scaleY, flip, follow, behindGameobject, bone, -1 );
	}

	/**
	 * Checks additive spine, spine, sprite, timeline FX and trail, in that order. It returns null
	 * when no field is set or when timeline FX are turned off and nothing later in the chain
	 * matches.
	 */
	public static Entity spawnAtCoords( VFXData vfxData, float x, float y, boolean loop, int animId, float scaleX, float scaleY, boolean flip, Entity follow, boolean behindGameobject, Bone bone, int trailVisualDataId ) {
		if( vfxData.additiveSpineId != 0 ) {
			return AdditiveVFX.spawn(vfxData.additiveSpineId, x, y, loop, animId, scaleX, scaleY, flip, 1.0F, 1.0F, 1.0F, 1.0F, 1, follow, behindGameobject, bone);
		} else if( vfxData.spineId != 0 ) {
			return VFX.spawn(vfxData.spineId, x, y, behindGameobject, animId, scaleX, scaleY, flip, 1.0F, 1.0F, 1.0F, 1.0F, bone, follow, true, false );
		} else if( vfxData.spriteName != null ) {
			return SpriteVFX.spawn(PlatformService.stringToId(vfxData.spriteName), x, y, behindGameobject, animId, scaleX, scaleY, flip, 1.0F, 1.0F, 1.0F, 1.0F, bone, follow, -1);
		} else if( vfxData.timelineFxName != null && Game.timelineFxEnabled ) {
			ParticleFX particleFX = ParticleFX.create(vfxData.timelineFxName, x, y, behindGameobject, 1, scaleX, scaleY, false, 255, 255, 255, 255, bone, follow, false, false, true);
			// markInitialized runs only when ParticleFX.create returned an object.
			if( particleFX != null ) particleFX.markInitialized();
			return particleFX;
		} else if( vfxData.trailId != -999 ) {
			TrailJsonData trailJsonData = null;
			// A template is looked up only for an id other than -1 and only once templates exist.
			// A missing template also leads to the default trail.
			if( trailVisualDataId != -1 && Trail.templates != null ) {
				trailJsonData = Trail.templates.get(trailVisualDataId);
			}
			return trailJsonData == null ? Trail.createDefault(vfxData.trailId, 40, x, y, behindGameobject, scaleY, bone, follow) : Trail.createFromData(Trail.templates.get(trailVisualDataId), x, y, behindGameobject, bone, follow);
		} else if(vfxData.particleEffectPath != null )
		{

		}
		return null;
	}

	/**
	 * Frames are cached under the stringToId key of the path. They load only when the cache exists
	 * and has no entry for that key, and a fresh load also sets a lifetime of 1000. An IOException
	 * is printed. The method returns true on every path.
	 */
	public static boolean loadSpriteFrame(String path)
	{
		int mapKey = PlatformService.stringToId(path);
		if( SpriteVFX.frameCache != null && SpriteVFX.frameCache.get(mapKey) == null ) {
			try {
				SpriteVFX.frameCache.put(mapKey, SpriteFrame.loadFrames("Images/Sprites/" + path));
				SpriteVFX.lifetimes.put(PlatformService.stringToId(path), 1000);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public static Entity spawn(VFXData vfxData, Point p, boolean loop, int animId, float scaleX, float scaleY, boolean flip, Entity follow, boolean behindGameobject, Bone bone) { return spawnAtPoint(vfxData, p, loop, animId, scaleX, scaleY, flip, follow, behindGameobject, bone); }

	public static Entity spawn(VFXData vfxData, float x, float y, boolean loop, int animId, float scaleX, float scaleY, boolean flip, Entity follow, boolean behindGameobject, Bone bone) { return spawnAtCoords(vfxData, x, y, loop, animId, scaleX, scaleY, flip, follow, behindGameobject, bone); }

	public static Entity spawn(VFXData vfxData, Point p, boolean loop, int animId, float scaleX, float scaleY, boolean flip, Entity follow, boolean behindGameobject, Bone bone, int trailVisualDataId) { return spawnAtPointWithTrail(vfxData, p, loop, animId, scaleX, scaleY, flip, follow, behindGameobject, bone, trailVisualDataId); }

	public static Entity spawnAtPointWithTrail(VFXData vfxData, Point p, boolean loop, int animId, float scaleX, float scaleY, boolean flip, Entity follow, boolean behindGameobject, Bone bone, int trailVisualDataId) {
		return spawnAtCoords(vfxData, p.x, p.y, loop, animId, scaleX, scaleY, flip, follow, behindGameobject, bone, trailVisualDataId );
	}

	/**
	 * Reports whether the effect loads, and it really loads it from
	 * "Images/GameObjects/particleEffects/" + key. A RuntimeException is printed and logged at
	 * level 2. An exception thrown while logging is caught as well, so the method still returns
	 * false.
	 */
	public static boolean particleEffectExists( String key )
	{
		try {
			ParticleEffectManager.getInstance().loadEffect( "Images/GameObjects/particleEffects/" + key );
			return true;
		} catch( RuntimeException e ) {
			try {
				e.printStackTrace();
				Debug.print("VFXData Effect Missing: " + key, (short) 2);
			} catch( Exception f ) {
				f.printStackTrace();
			}
			return false;
		}
	}


}
