/*
 * Holds the atlas and skeleton data of one Spine folder, or a pair passed in directly. Folder
 * resources remember their skeleton path and scale, so load can read them again after dispose has
 * cleared them. The two are loaded by the same steps: path helpers build the file names, and
 * readSkeletonData picks the JSON or binary reader from the file's extension.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineEventData;

/**
 * The loaded data of one Spine skeleton folder: its atlas and skeleton data, shared by every
 * SpineSkeleton built from it. A folder holds skeleton.atlas (with its images) and skeleton.skel
 * (binary) or skeleton.json.
 */
public class SkeletonResources {
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    /** The skeleton file that was read, e.g. "Images/GUI/notification/skeleton.skel". */
    public String path;
    /** Set for resources read from a folder (with the loader's scale): they are read again after a dispose. */
    public boolean fromFolder;
    public float scale;
    /** Sound groups of the skeleton's events; null when it has none. */
    public DictionaryKeyValue<Integer, int[]> soundGroups;
    /** Event data keyed by the event's float value; empty when it has none. */
    public DictionaryKeyValue<Float, SpineEventData> eventData = new DictionaryKeyValue<>();

    public SkeletonResources() {
    }

    public SkeletonResources(TextureAtlas atlas, SkeletonData skeletonData) {
        this.atlas = atlas;
        this.skeletonData = skeletonData;
    }

    /**
     * Reads skeleton.skel from the folder, or skeleton.json when the folder has no skeleton.skel.
     */
    public SkeletonResources(String folder, float scale) {
        // JSON is used only when the bundle has no skeleton.skel in that folder.
        this(folder, scale, !AssetsBundleManager.getBundleFile(skeletonFile(folder, false)).exists());
    }

    /**
     * Reads skeleton.json when json is true, else skeleton.skel; the atlas is always
     * skeleton.atlas. The scale is applied by the loader, so a bone at x 100 read with scale 0.5
     * sits at 50.
     */
    public SkeletonResources(String folder, float scale, boolean json) {
        path = skeletonFile(folder, json);
        this.scale = scale;
        // Marking the resources as folder-backed lets load read them again.
        fromFolder = true;
        load();
    }

    /**
     * Reads the atlas and skeleton data from the folder of path: at construction, and again when a
     * skeleton is built from resources that were disposed (the loaders hand the same object out).
     */
    public SkeletonResources load() {
        // Resources built from an atlas and data are never reloaded. Folder resources load only
        // while their skeleton data is missing, so repeated calls cost nothing.
        if (skeletonData == null && fromFolder) {
            // The atlas sits next to the skeleton file: "a/b/skeleton.skel" gives
            // "a/b/skeleton.atlas".
            atlas = Bitmap.loadTextureAtlas(path.substring(0, path.lastIndexOf('/')) + "/skeleton.atlas");
            skeletonData = readSkeletonData(atlas, AssetsBundleManager.getBundleFile(path), scale);
            // dispose sets eventData to null, so it is recreated empty here. soundGroups stay
            // null.
            if (eventData == null) eventData = new DictionaryKeyValue<>();
        }
        return this;
    }

    /**
     * Backslashes become slashes and a leading or trailing slash is dropped, so
     * "Images\\GUI\\HomePop\\" gives "Images/GUI/HomePop".
     */
    public static String normalizePath(String folder) {
        String dir = folder.replace('\\', '/');
        // The loops remove every trailing and leading slash, so "//a//" gives "a".
        while (dir.endsWith("/")) {
            dir = dir.substring(0, dir.length() - 1);
        }
        while (dir.startsWith("/")) {
            dir = dir.substring(1);
        }
        return dir;
    }

    public static String skeletonFile(String folder, boolean json) {
        return normalizePath(folder) + (json ? "/skeleton.json" : "/skeleton.skel");
    }

    /**
     * A file ending in .json is read as Spine JSON, any other as Spine binary.
     */
    public static SkeletonData readSkeletonData(TextureAtlas atlas, FileHandle file, float scale) {
        // The choice goes by the file name's ending alone.
        if (file.name().endsWith(".json")) {
            SkeletonJson loader = new SkeletonJson(atlas);
            loader.setScale(scale);
            return loader.readSkeletonData(file);
        }
        SkeletonBinary loader = new SkeletonBinary(atlas);
        loader.setScale(scale);
        return loader.readSkeletonData(file);
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Disposes the atlas; the skeleton data holds no native resources and is only dropped.
     */
    public void dispose() {
        // fromFolder and path stay set, which is what lets load read the data again.
        if (atlas != null) {
            atlas.dispose();
        }
        atlas = null;
        skeletonData = null;
        soundGroups = null;
        eventData = null;
    }
}
