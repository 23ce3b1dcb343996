/*
 * Loads and owns the trail images and animations, and a pool of 60 BitmapTrail objects that obtain
 * draws from and release returns to. load must run before obtain, because obtain and
 * BitmapTrail.init read these static fields. unload disposes the assets and the pool and leaves
 * all three fields null. Image keys are file or region names without folder or extension, the form
 * BitmapTrail.init looks up.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.Gdx;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class BulletTrailPool {

    //Utility References- Universally cached resources
    public static ObjectPool trailPool;
    public static DictionaryKeyValue<String, Bitmap> atlasImages;
    public static DictionaryKeyValue<String, FrameAnimation> animations;

    /**
     * Logs and returns null when the pool has no free trail, so callers must handle null.
     */
    public static BitmapTrail obtain(BulletTrailMetaData metaData, Entity owner) {
        BitmapTrail trail = (BitmapTrail) trailPool.getObject(BitmapTrail.class);

        if (trail == null) {
            Bullet.logPoolEmpty("BitmapTrail");
            return null;
        }
        trail.init(metaData, owner);
        return trail;
    }

    //load atlas and animations
    public static void load() {
        Bitmap.loadTexture("Images/trails/package");

        animations = new DictionaryKeyValue<>();
        atlasImages = new DictionaryKeyValue<>();

        ArrayList<String> allFiles = new ArrayList<>();

        // Collects png paths from disk first, then adds the names of the trail atlas regions that
        // are not animated.
        findTrailAssets("Images/trails/", allFiles);

        TextureAtlas trailAtlas = Bitmap.packages.get("Images/trails/package.atlas");

        if (trailAtlas!=null) {
            for (int i = 0; i < trailAtlas.getRegions().size; i++) {
                TextureAtlas.AtlasRegion region = trailAtlas.getRegions().get(i);
                if (!region.name.contains("animated")) {
                    allFiles.add("Images/trails/"+region.name);
                }
            }
        }

        // Each path becomes a Bitmap keyed by its last segment; for example, "Images/trails/t3" is
        // stored as "t3".
        for (int i = 0; i < allFiles.size(); i++) {
            // Paths containing "animated" are dropped here and loaded by the animation pass below.
            if (allFiles.get(i).contains("animated")) {
                allFiles.remove(allFiles.get(i));
                // Steps back after a removal so the element that moved into this index is not
                // skipped.
                i--;
            } else {
                Bitmap image = new Bitmap(allFiles.get(i));
                String[] stringBreak = allFiles.get(i).split("/");
                String key = stringBreak[stringBreak.length - 1];
                atlasImages.put(key, image);
            }
        }

        allFiles = new ArrayList<>();
        findTrailAssets("Images/trails/animated", allFiles);

        //loads animated files

        for (int i = 0; i < Bitmap.packages.getKeys().length; i++) {
            // Searches every loaded package atlas, not only the trail one, for regions with
            // "animated" in their names.
            TextureAtlas atlas = Bitmap.packages.get((String) Bitmap.packages.getKeys()[i]);
            for (int j = 0; j < atlas.getRegions().size; j++) {
                TextureAtlas.AtlasRegion region = atlas.getRegions().get(j);
                if (region.name.contains("animated")) {
                    allFiles.add("Images/trails/"+region.name);
                }
            }
        }

        for (int i = 0; i < allFiles.size(); i++) {
            FrameAnimation frameAnimation = new FrameAnimation(null);

            try {

                // Frames are loaded for each path, with 150 passed as the second argument; a path
                // that fails to load is skipped and the rest continue.
                frameAnimation.setFrames(SpriteFrame.loadFrames(allFiles.get(i)), 150);
                String[] stringBreak = allFiles.get(i).split("/");
                String key = stringBreak[stringBreak.length - 1];
                animations.put(key, frameAnimation);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            trailPool = new ObjectPool();
            // The pool's 60 trails bound how many trails can be in use at once.
            trailPool.createPool(BitmapTrail.class, 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each animation is deallocated and each bitmap disposed before the maps are dropped; calling
     * this again finds null fields and does nothing.
     */
    public static void unload() {
        if (animations != null) {
            Object keys[] = animations.getKeys();
            for (int i = 0; i < keys.length; i++) {
                animations.get((String) keys[i]).deallocate();
            }
            animations = null;
        }
        if (atlasImages != null) {
            Object keys[] = atlasImages.getKeys();
            for (int i = 0; i < keys.length; i++) {
                atlasImages.get((String) keys[i]).dispose();
            }
            atlasImages = null;
        }

        if (trailPool != null) {
            trailPool.deallocate();
        }
        trailPool = null;

    }

    /**
     * @param folder   - assets folder in which to search for assets
     * @param assets   uses this arraylist to save the assets path
     */
    public static boolean findTrailAssets(String folder, ArrayList<String> assets) {
        // An extracted bundle folder in local storage, when present, replaces the internal assets
        // folder entirely.
        if (Gdx.files.local("assets_bundles_extracted/" + folder).exists()) {
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/" + folder), assets);
        } else {
            collectPngFiles(Gdx.files.internal(folder), assets);
        }

        // The result is always false; callers learn what was found only from the list.
        return false;

    }

    /**
     * Walks the folder tree depth first, adding the path without its extension for each file whose
     * extension contains "png".
     */
    public static void collectPngFiles(FileHandle directory, ArrayList<String> result) {
        FileHandle[] children = directory.list();

        for (FileHandle child : children) {
            if (child.isDirectory()) {
                collectPngFiles(child, result);
            } else {
                if (child.extension().contains("png")) {
                    result.add(child.pathWithoutExtension());
                }
            }
        }
    }

    public static void release(BitmapTrail trail) {
        // After unload there is no pool, so the trail is not returned to one.
        if (trailPool !=null) {
            trailPool.freeObject(trail);
        }
    }
}
