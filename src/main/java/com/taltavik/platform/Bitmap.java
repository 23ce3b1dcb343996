/*
 * Wraps libGDX image loading and 2D drawing: a Bitmap holds a Sprite over a region of a loaded
 * TextureAtlas package, a region of the run-time DEFAULT PixmapAtlas, or a texture read straight
 * from the asset bundle, tried in that order by the path constructor, while paths under map or
 * coinSprites come from the RuntimePacker instead. Static maps and flags hold the shared atlases,
 * packages and packer. Work that needs the GL context is posted to the main thread, and the
 * calling thread sleeps in a loop until a completion flag flips. initialize must run first,
 * because drawing reads the tintColor, sharedSprite, pixelBitmap and font it sets. Most draw
 * helpers funnel into the seventeen-argument drawBitmap, text goes to the shared font, and lines,
 * rectangles, dots and circles are pixelBitmap stretched and rotated.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ScreenUtils;

import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugDrawable;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.RuntimePacker;
import com.taltavik.gamemanager.Utility;
import com.taltavik.localization.StringOnBitmap;
import com.taltavik.localization.StringsOnBitmapManager;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Game;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * represents an image
 * this class encapsulates a gdx Sprite and its Texture.
 */
public class Bitmap {


    /**
     * Image loaded in initialize that drawRegion, drawRect and drawLine stretch with their width
     * and height as scale factors, so a filled shape is those factors times this image's own size.
     */
    public static Bitmap pixelBitmap;
    /**
     * Shared GameFont, set in initialize, behind every text helper as well as getFontSize and
     * getTextWidth.
     */
    public static GameFont font;
    /**
     * When debugDrawEnabled is set, drawBitmap and drawTexturedPolygon outline and label each
     * image they draw. mipMaps is passed to each new Texture and also makes toFilter pick mipmap
     * minification filters.
     */
    public static boolean debugDrawEnabled = false, mipMaps; // used for debug drawing
    /**
     * Increases by one per debug label, so labels read "0: path", "1: path" and so on until
     * something resets it.
     */
    public static int debugCounter;
    /**
     * Maps bitmap paths to the location of their texture.
     */
    public static DictionaryKeyValue<String, String> textureLocations;
    /**
     * Set in initialize from GameGDX.instance; drawTexturedPolygon draws through its
     * polygonRenderer.
     */
    public static GameGDX gdx;
    /**
     * Source of instanceId values; initialize puts it back to 0, so ids start over after each
     * initialization.
     */
    public static int idCounter = 0;
    /**
     * One Color reused by every drawBitmap call; its channels are overwritten from the 0–255
     * arguments before each sprite is tinted.
     */
    public static Color tintColor;
    /**
     * Scratch sprite for sub-rectangle draws; each such draw overwrites its texture, region, size,
     * colour and transform.
     */
    public static Sprite sharedSprite;
    /**
     * Loaded TextureAtlas packages keyed by their normalised ".atlas" path; filled by loadTexture,
     * searched by containsTexture and getAtlasRegion, and set to null by disposePackages until
     * loadTexture builds a new map.
     */
    public static DictionaryKeyValue<String, TextureAtlas> packages;
    /**
     * Completion flag for the runnables that loadPackage and loadTexture post to the main thread.
     */
    public static boolean loadDone;
    /**
     * Result slot for loadPackage, cleared to null at the start of every call and filled either
     * directly or by the posted runnable.
     */
    public static TextureAtlas loadedPackage;
    /**
     * packerReady and atlasUpdated are completion flags for isPacked and addToAtlasAsync;
     * atlasLoading lets only one loadTextureAtlas call run its load-and-rebase steps at a time.
     */
    public static boolean packerReady, atlasUpdated, atlasLoading;
    /**
     * Read from the platform in initialize; createAtlases makes the DEFAULT atlas 4096 square when
     * this is at least 4096 and 2048 square otherwise.
     */
    public static int maxTextureSize;
    /**
     * runtimePacked is set by containsTexture when the RuntimePacker holds the path, and the next
     * getAtlasRegion call answers from the packer and clears it, so the two must be called in that
     * order. atlasOpDone is the completion flag for atlas creation and disposal, and
     * disableRuntimePacking turns every RuntimePacker lookup off.
     */
    public static boolean runtimePacked, atlasOpDone = false, disableRuntimePacking = false;
    /**
     * Built and filled by packTextures; disposed by disposeAtlases and disposePackages.
     */
    public static RuntimePacker runtimePacker;
    /**
     * Run-time pixmap atlases keyed by Packing; createAtlases puts in DEFAULT and HUD, and NONE
     * never gets an entry.
     */
    public static DictionaryKeyValue<Packing, PixmapAtlas> atlases;

    /**
     * The four workers packTextures uses to decode image files into Pixmaps in parallel.
     */
    public static ExecutorService packingPool = Executors.newFixedThreadPool(4);
    /**
     * A single thread, so packTextures hands decoded Pixmaps to the RuntimePacker one at a time in
     * file-list order.
     */
    public static ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Corner image loaded in initialize; drawBox draws it four times, mirrored for each corner.
     */
    public static Bitmap selectionCorner;

    /**
     * Returns its argument so a main-thread runnable can release a waiting thread in one call;
     * isPacked waits on this flag.
     */
    public static boolean setPackerReady(boolean value) {
        packerReady = value;
        return value;
    }

    /**
     * Called at the end of main-thread runnables in reloadAtlases and unloadPixmapAtlas to end
     * their callers' wait loops.
     */
    public static boolean setAtlasOpDone(boolean value) {
        atlasOpDone = value;
        return value;
    }

    /**
     * Called by the runnable in addToAtlasAsync once the atlas change is made, ending that
     * method's wait loop.
     */
    public static boolean setAtlasUpdated(boolean value) {
        atlasUpdated = value;
        return value;
    }

    /**
     * Fills the colour buffer with the colour last given to setClearColor; depth and stencil
     * buffers are left as they are.
     */
    public static void clearScreen() {
        Gdx.gl.glClear(16384); // color buffer bit
    }


    /**
     * Disposes the DEFAULT and HUD atlases, each in its own try so a GdxRuntimeException from the
     * first still lets the second be disposed. atlases must already exist here; unloadPixmapAtlas
     * returns early for an entry that is absent.
     */
    public static void disposeAtlases() {
        try {
            unloadPixmapAtlas(atlases.get(Packing.DEFAULT));
        } catch (GdxRuntimeException e) {
            Debug.print("already Disposed");
        }
        try {
            unloadPixmapAtlas(atlases.get(Packing.HUD));
        } catch (GdxRuntimeException e) {
            Debug.print("already Disposed");
        }

        // Emptying the map makes isAtlasEmpty true, so a following reloadAtlases starts without
        // its warning.
        if (atlases != null) atlases.clear();

        // Dropping the reference makes containsTexture skip its RuntimePacker check until
        // packTextures builds a new packer.
        if (runtimePacker != null) runtimePacker.dispose();
        runtimePacker = null;
    }


    /**
     * Checks the RuntimePacker first and then each loaded package. A package is searched by the
     * path without ".png" and without the package's folder: key "Images/ui/hud.atlas" and path
     * "Images/ui/button.png" give region name "button". A key with no slash gives an empty prefix
     * and leaves the path as it is.
     */
    public static boolean containsTexture(String path) {
        // Backslashes become forward slashes so Windows-style paths match the names the packer and
        // atlases store.
        path = path.replace('\\', '/');

        // A hit leaves the static runtimePacked flag set as a side effect, and the next
        // getAtlasRegion call depends on it.
        if (!disableRuntimePacking && runtimePacker != null && runtimePacker.getRegion(path) != null) {
            runtimePacked = true;
            return true;
        }
        // Without loaded packages, and after a miss in the packer, nothing is found.
        if (packages == null) return false;

        path = path.replace(".png", "");
        // Keys are tried in the order getAllKeys returns them, and the first package that holds
        // the region settles the answer.
        Object[] keyList = packages.getAllKeys();
        for (int i = 0; i < keyList.length; i++) {
            TextureAtlas tempAtlas = packages.get((String) (keyList[i]));
            String relpath = path.replace(((String) keyList[i]).substring(0, ((String) keyList[i]).lastIndexOf("/") + 1), "");

            AtlasRegion reg = tempAtlas.findRegion(relpath);

            if (reg != null) return true;
        }
        return false;
    }

    /**
     * Builds a TextureAtlas from the asset bundle and registers it for disposal. A missing bundle
     * entry returns null without registering anything. Callers share the static loadedPackage
     * slot, and loadTextureAtlas uses atlasLoading to keep its own calls one at a time.
     */
    public static TextureAtlas loadPackage(String path) {
        loadedPackage = null;
        if (AssetsBundleManager.isMissing(path)) {
            return null;
        }

        // Building a TextureAtlas uploads textures, which OpenGL allows only on the thread that
        // owns the GL context, so other threads post the work to the main loop and wait. The main
        // thread itself loads directly; posting and then waiting there would never let the
        // runnable run.
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            loadDone = false;
            final String n = path;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    loadedPackage = new TextureAtlas(AssetsBundleManager.getFileHandle(n));
                    loadDone = true;
                }
            });
            // Sleeps 1 ms per check until the posted runnable has built the atlas and set
            // loadDone.
            while (!loadDone)
                PlatformService.sleep(1);

        } else {
            loadedPackage = new TextureAtlas(AssetsBundleManager.getFileHandle(path));
        }

        // Handed to ListsToDisposeLists so the atlas is freed with the other tracked resources.
        ListsToDisposeLists.addDisposableList(loadedPackage);
        return loadedPackage;

    }

    /**
     * Line height of the shared font, used as the text size.
     */
    public static int getFontSize() {
        return font.getLineHeight();
    }

    /**
     * Fills the DEFAULT atlas from a name made of the prefix plus " DEFAULT_ATLAS", so prefix
     * "level1" gives "level1 DEFAULT_ATLAS"; loadPixmapAtlas ignores a missing atlas.
     */
    public static void loadDefaultAtlas(String prefix) {
        loadPixmapAtlas(atlases.get(Packing.DEFAULT), prefix + " DEFAULT_ATLAS");
    }

    /**
     * Resets the shared state and loads the shared images; drawing needs tintColor, sharedSprite,
     * font and pixelBitmap from here. If loading the font throws IOException, the exception is
     * logged and reported, and the steps after it in the try block, including sharedSprite and
     * gdx, are skipped.
     */
    public static void initialize() {
        atlasLoading = false;
        idCounter = 0;
        tintColor = new Color(Color.GRAY);
        // The location map must exist before the first path constructor runs, since that
        // constructor looks every path up in it.
        textureLocations = new DictionaryKeyValue<String, String>();

        // createAtlases sizes the DEFAULT atlas from this value, so initialize has to run before
        // it.
        maxTextureSize = PlatformService.getMaxTextureSize();

        setPacking(Packing.NONE);
        // Fresh, empty atlas and package maps replace any earlier ones before the first Bitmap
        // below is built.
        atlases = new DictionaryKeyValue<Packing, PixmapAtlas>();
        packages = new DictionaryKeyValue<String, TextureAtlas>();

        try {
            pixelBitmap = new Bitmap("donotdelete/pixel.png");
            font = new GameFont("/donotdelete/font");

            selectionCorner = new Bitmap("selectionCorner.png");

            // Assigned only after the font and images load, so a failure above leaves gdx unset.
            gdx = GameGDX.instance;  // a reference to the instance of the gdx class.

            sharedSprite = new Sprite();

            debugDrawEnabled = false;

        } catch (IOException e) {
            Debug.print("Bitmap->static initializer", e);
            PlatformService.reportException("Bitmap->static initializer", e);
        }
    }


    /**
     * Replaces the map's contents with a new DEFAULT atlas and a 2048-square HUD atlas. Worked
     * sizes: maxTextureSize 8192 or 4096 gives a 4096 DEFAULT atlas, while 2048 or 1024 gives
     * 2048. Entries dropped by clear are not disposed here; disposeAtlases does that.
     */
    public static void createAtlases() {
        atlases.clear(); //clear out
        //could be too big for some
        int AtlasSizes = (maxTextureSize >= 4096) ? 4096 : 2048;

        PixmapAtlas DEFAULT_ATLAS, HUD_ATLAS;

        Debug.print("Using Atlas Size Of : " + AtlasSizes);

        Debug.print("Creating ATLAS: DEFAULT");
        DEFAULT_ATLAS = new PixmapAtlas("DEFAULT", AtlasSizes, AtlasSizes, 2, true, true);
        Debug.print("Creating ATLAS: HUD");
        HUD_ATLAS = new PixmapAtlas("HUD", 2048, 2048, 2, true, false);
        atlases.put(Packing.DEFAULT, DEFAULT_ATLAS);
        atlases.put(Packing.HUD, HUD_ATLAS);
    }


    /**
     * Rebuilds DEFAULT and HUD on the main thread. It shows a GameError if atlases still holds
     * entries, because clear drops them without disposing them. Off the main thread it posts
     * initAtlases and sleeps 5 ms per check until atlasOpDone is set.
     */
    public static void reloadAtlases() {
        if (!isAtlasEmpty()) GameError.showError("ATLAS INITIALZIED WITHOUT DEALLOCATING PREVIOUS");

        atlases.clear(); //clear out
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            atlasOpDone = false;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    initAtlases();
                    setAtlasOpDone(true);
                }
            });
            while (!atlasOpDone)
                PlatformService.sleep(5);
        } else {
            createAtlases();
        }

    }

    /**
     * True before createAtlases and after any clear of the atlas map.
     */
    public static boolean isAtlasEmpty() {
        return atlases.size() == 0;
    }

    /**
     * Disposes the runtime packer and every loaded package, then drops the map; loadTexture
     * creates a new one on its next call. The keys are fetched into an array before the loop, so
     * unloadPackage removing entries does not shorten what is iterated. Keys stored by loadTexture
     * already end in ".atlas" with no leading slash, so unloadPackage's normalisation leaves them
     * unchanged.
     */
    public static void disposePackages() {
        if (runtimePacker != null) runtimePacker.dispose();
        if (packages == null) return;
        Object[] keyList = packages.getAllKeys();
        for (int i = 0; i < keyList.length; i++) {
            unloadPackage((String) keyList[i]);
        }
        packages = null;
    }

    /**
     * Sets currentPacking to NONE.
     */
    public static void clearPacking() {
        setPacking(Packing.NONE);
    }

    /**
     * Fills the two run-time atlases from the names "DEFAULT_ATLAS" and "HUD_ATLAS"; each call
     * returns early if its atlas has not been created.
     */
    public static void loadDefaultAtlases() {
        loadPixmapAtlas(atlases.get(Packing.DEFAULT), "DEFAULT_ATLAS");
        loadPixmapAtlas(atlases.get(Packing.HUD), "HUD_ATLAS");
    }

    /**
     * Taken from idCounter; the path constructor assigns it only after loading succeeds.
     */
    public int instanceId;

    /**
     * Normalised path kept by the path constructor: a ".png" suffix added if needed, then a
     * leading "Content/" and a leading "/" removed. For example "Content/Images/a" becomes
     * "Images/a.png".
     */
    public String path;
    public float alpha;
    /**
     * For an atlas-backed image this is the atlas page texture, which other regions on that page
     * share.
     */
    public Texture texture;
    /**
     * Flipped vertically by each constructor; drawBitmap sets position, tint, origin, rotation and
     * scale on it for every whole-image draw.
     */
    public Sprite sprite;

    /**
     * Localised strings drawn over the image, looked up in StringsOnBitmapManager by the path
     * without its extension. A true hidesBitmap on the first entry suppresses the whole draw.
     */
    public StringOnBitmap[] stringsOnBitmap;
    /**
     * True when the sprite came from a loaded package or from the DEFAULT atlas rather than a file
     * of its own.
     */
    public boolean foundInAtlas;
    public boolean initialized;

    /**
     * Per-instance completion flag for the main-thread runnables posted by the constructor,
     * setFilter and setWrap.
     */
    public boolean asyncDone = false;
    /**
     * Set once the texture has been disposed, so later dispose calls do nothing.
     */
    public boolean disposed = false;

    /**
     * Disposes the texture once, on the main thread. Off that thread it posts the disposal and
     * sleeps 1 ms per check until disposed is set. A GdxRuntimeException from texture.dispose is
     * logged and the bitmap still counts as disposed, so a waiting caller is always released.
     */
    public void dispose() {
        if (texture != null && !disposed) {
            if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
                disposed = false;
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        Debug.print("Disposing: " + path + " packing: " + packing);
                        try {
                            texture.dispose();
                        } catch (GdxRuntimeException e) {
                            Debug.print("Already disposed");
                        }
                        disposed = true;

                    }
                });
                while (!disposed)
                    PlatformService.sleep(1);

            } else {
                Debug.print("Disposing: " + path + " packing: " + packing);
                try {
                    texture.dispose();
                } catch (GdxRuntimeException e) {
                    Debug.print("Already disposed");
                }
                disposed = true;
            }
        }
    }

    /**
     * Object's default identity string followed by the image path, for log messages.
     */
    @Override
    public String toString() {
        return super.toString() + " : " + path;
    }

    /**
     * Copied from currentPacking at the end of the path constructor and copied by copyRegion; the
     * code here reads it only in dispose's log message.
     */
    public Packing packing;

    /**
     * Keys into the atlases map; createAtlases makes atlases for HUD and DEFAULT only.
     */
    public enum Packing {
        NONE,
        HUD,
        DEFAULT,
    }

    /**
     * currentPacking is the value each path constructor records in its packing field.
     */
    public static Packing defaultPacking = Packing.NONE, currentPacking = Packing.NONE;

    /**
     * Runs on the main thread when reloadAtlases posts it from another thread.
     */
    public static void initAtlases() {
        createAtlases();
    }

    /**
     * Sprite height truncated to an int; the scale that drawBitmap sets on the sprite does not
     * change it.
     */
    public int getHeight() {
        return (int) (sprite.getHeight());
    }

    //image dimensions retrieval
    public int getWidth() {
        // Sprite width truncated to an int, unaffected by any scale set on the sprite.
        return (int) (sprite.getWidth());
    }

    /**
     * Empty bitmap with no sprite or texture, registered for disposal; copyRegion fills in its
     * fields.
     */
    public Bitmap() {
        instanceId = idCounter++;
        ListsToDisposeLists.addBitmap(this);
    }


    // in game constructor. Init with the path to a png file.
    public Bitmap(String path) {
        // Registered before any loading, so even a bitmap left empty by the early return for a
        // missing bundle entry is tracked. The sprite is then taken from a loaded package, the
        // DEFAULT atlas, the RuntimePacker or a file, in that order.
        ListsToDisposeLists.addBitmap(this);
        // NOTE: PATH RELATIVE TO THE Texture DIR OF THE FILE SYSTEM
        String p = path.substring(0);
        // Three lookups in textureLocations: the path itself, the path plus ".png", or for a
        // ".tex" path the same name with ".png", so "Images/a.tex" looks up "Images/a.png".
        if (textureLocations != null) {
            if (textureLocations.containsKey(p)) {
                p = textureLocations.get(p);
                Debug.print("/*-/*-/*-/-" + path + " found on location " + p + ".tex");
            } else if (textureLocations.containsKey(p + ".png")) {
                p = textureLocations.get(p + ".png");
            } else if (p.endsWith(".tex")) {
                p = p.replace(".tex", "") + ".png";
                p = textureLocations.get(p);
            }
        }

        // p is null only when the ".tex" lookup finds nothing; the path is then kept as given.
        if (p != null)
            path = p;


        // Adds ".png" only when the path ends in neither ".png" nor ".tex", so "Images/a" becomes
        // "Images/a.png" while "Images/a.tex" is unchanged.
        if (path.endsWith(".png") == false && path.endsWith(".tex") == false) path += ".png";

        if (path.endsWith(".png") == false && path.endsWith(".tex") == false) path += ".png";
        // Checked after the suffix is added, so "Content/Images/a" becomes "Images/a.png"; a path
        // starting "/Content/" keeps "Content/" once the slash is removed.
        if (path.startsWith("Content/")) path = path.replace("Content/", "");

        if (path.startsWith("/")) path = path.substring(1);
        Debug.print("Loading Bitmap..." + path, (short) 0x40);
        this.path = path;


        path.replace('/', '\\');

        // This local shadows the static runtimePacked. "maps/level1.png" and
        // "Images/GameObjects/coinSprites/c1.png" go to the RuntimePacker, but not when runtime
        // packing is disabled or the path ends in ".tex".
        boolean runtimePacked = (path.startsWith("map") || path.contains("Images/GameObjects/coinSprites")) && !disableRuntimePacking && !path.endsWith(".tex");
        AtlasRegion atlasRegion = null;

        boolean bb = false; // found in a loaded package
        // If an earlier containsTexture call left the static runtimePacked flag set,
        // getAtlasRegion answers from the RuntimePacker instead and clears the flag.
        if (sprite == null && !runtimePacked && ((atlasRegion = getAtlasRegion(path)) != null)) {
            bb = true;
            sprite = new Sprite(atlasRegion);
            // The sprite's texture here is the package page the region sits on.
            texture = sprite.getTexture();

            foundInAtlas = true;
        }

        // An image packed into the run-time DEFAULT atlas takes its sprite from the region there. The
        // region is read on the main loop; off it this thread waits for asyncDone.
        if (!bb && !runtimePacked && isPacked(path)) {
            // bb is set before the region is read so the file-loading fallback below is skipped.
            bb = true;
            final PixmapAtlas atlas = atlases.get(Packing.DEFAULT);
            final String regionName = path;
            // Reset before posting so the wait below sees this runnable's completion and not a
            // true left by an earlier one.
            asyncDone = false;
            Utility.runOnMainThread(new Runnable() {
                public void run() {
                    AtlasRegion aR = atlas.findRegion(regionName);
                    Sprite sprite = new Sprite(aR);
                    Bitmap.this.sprite = sprite;
                    texture = Bitmap.this.sprite.getTexture();
                    asyncDone = true;
                }
            });
            while (!asyncDone)
                PlatformService.sleep(1);

            foundInAtlas = true;
        }

        // Reached when neither a package nor the DEFAULT atlas held the path, and always for paths
        // meant for the RuntimePacker.
        if (!bb) {
            // A missing bundle entry returns with sprite and texture null, before instanceId and
            // packing are set.
            if (AssetsBundleManager.isMissing(path)) return;
            if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
                // This branch reads the packer region on the calling thread; only the file-texture
                // branch posts to the main loop.
                if (runtimePacked) {
                    AtlasRegion ar = runtimePacker.getRegion(path);
                    if (ar != null) {
                        sprite = new Sprite(ar);
                        texture = sprite.getTexture();
                    }
                } else {
                    // Cleared before posting so the wait loop below waits for this load and not a
                    // stale flag.
                    asyncDone = false;
                    final String name = path;
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            try {
                                FileHandle fh = AssetsBundleManager.getFileHandle(name);
                                texture = new Texture(fh, mipMaps);
                                // Sprite covers the whole texture, with width getWidth() and height getHeight().
                                sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                                // This runs on the main thread, so setFilter and setWrap apply
                                // directly. Value 2 is not 1, so the filters become Linear, or
                                // MipMapLinearNearest for minification when mipMaps is set, and
                                // both wrap axes become ClampToEdge.
                                setFilter(2, 2);
                                setWrap(2, 2);
                                asyncDone = true;
                            } catch (Exception e) {
                                asyncDone = true;
                            }

                        }
                    });
                    while (!asyncDone)
                        PlatformService.sleep(1);

                }
            } else {
                if (runtimePacked) {
                    AtlasRegion ar = runtimePacker.getRegion(path);
                    if (ar != null) {
                        sprite = new Sprite(ar);
                        texture = sprite.getTexture();
                    }
                } else {
                    // Same load as the posted runnable, done directly because this is already the
                    // GL thread.
                    texture = new Texture(AssetsBundleManager.getFileHandle(path), mipMaps);
                    sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                    setFilter(2, 2);
                    setWrap(2, 2);
                }
            }
        }

        //check whether string has been associated with bitmap
        if (StringsOnBitmapManager.bitmapStrings.containsKey(path.substring(0, path.lastIndexOf(".")))) {
            //get string data
            stringsOnBitmap = StringsOnBitmapManager.bitmapStrings.get(path.substring(0, path.lastIndexOf(".")));

            //load font data
            for (int i = 0; i < stringsOnBitmap.length; i++)
                stringsOnBitmap[i].loadFont();
        }

        // invert y axis
        sprite.flip(false, true);
        // Set only on the paths that get this far, so a bitmap that returned early keeps
        // instanceId 0 and packing null.
        instanceId = idCounter++;
        packing = currentPacking;
    }

    /**
     * Converts 0–255 channels to GL's 0–1 range, so 255 becomes 1.0 and 128 becomes about 0.502.
     */
    public static void setClearColor(ColorRGBA color) {
        Gdx.gl.glClearColor(color.redChannel / 255f, color.greenChannel / 255f, color.blueChannel / 255f, color.alpha / 255f);
    }

    // in game constructor. Init with an existing texture
    public Bitmap(Texture texture2d) throws Exception {
        // Registration happens before the null check, so a Bitmap is registered even when this
        // constructor then throws.
        ListsToDisposeLists.addBitmap(this);
        if (texture2d == null) {
            throw new Exception("texture2d null");
        }

        this.texture = texture2d;
        // The sprite covers the whole texture; packing is not assigned by this constructor and
        // stays null.
        sprite = new Sprite(texture, 0, 0, texture2d.getWidth(), texture2d.getHeight());

        // invert y axis
        sprite.flip(false, true);
        instanceId = idCounter++;
    }


    /**
     * Core draw. dxi and dyi give the position; sxi, syi, swi and shi give a source rectangle, or
     * all -1 for the whole image; red, green, blue and alpha are 0–255 tint; rx and ry are the
     * rotation origin, ra the angle in degrees, and rsx and rsy the scale. A null batch draws
     * nothing and, in debug mode, records the vertices for the debug screen.
     */
    public static void drawBitmap(PolygonSpriteBatch g, Bitmap bitmap, float dxi, float dyi, float sxi, float syi, float swi, float shi, int red, int green, int blue, int alpha, float rx, float ry, float ra, float rsx, float rsy) {

        // An active, valid shader takes over the whole draw. It gets the position, angle, scale
        // and tint, but not the source rectangle or origin, and the steps below are skipped.
        if (RIShader.activeShader != null && RIShader.activeShader.isValid()) {
            RIShader.activeShader.renderSprite(g, bitmap, dxi, dyi, ra, rsx, rsy, red, green, blue, alpha);
            return;
        }
        // When the first string on this bitmap hides it, neither the image nor its strings are
        // drawn, except while a resume is pending.
        if (!Game.isResumePending && bitmap.stringsOnBitmap != null && bitmap.stringsOnBitmap[0].hidesBitmap) return;

        // The sign flips before the angle reaches the sprite, so ra = 30 becomes setRotation(-30).
        // drawLine negates its angle too, and the two negations cancel.
        ra = -ra; //invert angle


        // 0–255 arguments scaled to 0–1 Color channels, so red 128 becomes r ≈ 0.502.
        tintColor.r = red / 255f;
        tintColor.g = green / 255f;
        tintColor.b = blue / 255f;
        tintColor.a = alpha / 255f;

        // All four source values at -1 select the whole image; anything else draws a sub-rectangle
        // through sharedSprite.
        if (sxi == -1 && syi == -1 && swi == -1 && shi == -1) {
            bitmap.sprite.setColor(tintColor);
            bitmap.sprite.setPosition(dxi, dyi);
            // Origin, rotation and scale are set only when they differ from what the sprite
            // already holds, so repeated identical draws skip these calls.
            if (bitmap.sprite.getOriginX() != rx || bitmap.sprite.getOriginY() != ry) bitmap.sprite.setOrigin(rx, ry);
            if (bitmap.sprite.getRotation() != ra) bitmap.sprite.setRotation(ra);
            if (bitmap.sprite.getScaleX() != rsx || bitmap.sprite.getScaleY() != rsy)
                bitmap.sprite.setScale(rsx, rsy);


            //bitmap.sprite.getVertices() is not always the same as the correct Debug bound of the image

            if (g == null) {
                // With no batch nothing is drawn; in debug mode the texture and its four corner
                // vertices are queued for DebugScreenDisplay.
                if (Debug.debugMode)
                    DebugScreenDisplay.drawables.add(new DebugDrawable(bitmap.sprite.getTexture(), bitmap.sprite.getVertices()));
            } else {
                bitmap.sprite.draw(g);
            }

        } else {
            // Saved so the bitmap's own flip state can be put back once its region origin has been
            // read.
            boolean flipX = bitmap.sprite.isFlipX();
            boolean flipY = bitmap.sprite.isFlipY();

            // Flip is cleared briefly so getRegionX() and getRegionY() report the unflipped region origin the offset
            // is measured from, then restored at 512.
            bitmap.sprite.setFlip(false, false);

            // The source offset is measured from the bitmap's own region, which also works for
            // atlas-backed images. Region at (100, 200) with sxi 10, syi 5, swi 32, shi 16 gives
            // setRegion(110, 205, 32, 16).
            sharedSprite.setTexture(bitmap.texture);
            sharedSprite.setRegion((int) (sxi + bitmap.sprite.getRegionX()), (int) (syi + bitmap.sprite.getRegionY()), (int) (swi), (int) (shi));
            // setRegion keeps the signed width and height while the sprite size uses their
            // absolute values, so swi = -32 still gives a sprite 32 wide.
            sharedSprite.setSize(Math.abs(swi), Math.abs(shi));

            // Flipped vertically like every constructed sprite, so the sub-rectangle keeps the
            // same orientation as whole-image draws.
            sharedSprite.flip(false, true);
            // Restores the flips saved above, leaving the bitmap's sprite as it was before this
            // draw.
            bitmap.sprite.setFlip(flipX, flipY);

            // From here the sub-rectangle draw repeats the whole-image steps on sharedSprite:
            // tint, position, and origin, rotation and scale set only when changed.
            sharedSprite.setColor(tintColor);


            sharedSprite.setPosition(dxi, dyi);
            if (sharedSprite.getOriginX() != rx || sharedSprite.getOriginY() != ry)
                sharedSprite.setOrigin(rx, ry);
            if (sharedSprite.getRotation() != ra) sharedSprite.setRotation(ra);
            if (sharedSprite.getScaleX() != rsx || sharedSprite.getScaleY() != rsy)
                sharedSprite.setScale(rsx, rsy);


            // As with whole images, a null batch only records the vertices in debug mode.
            if (g == null) {
                if (Debug.debugMode)
                    DebugScreenDisplay.drawables.add(new DebugDrawable(sharedSprite.getTexture(), sharedSprite.getVertices()));
            } else {
                sharedSprite.draw(g);
            }

            // Sub-rectangle draws end here, so the debug outline, fill-rate totals and strings
            // below apply only to whole-image draws.
            return;
        }

        // The pixel and font images are left out, since outlines and labels are drawn with them.
        // The flag is cleared while the outline is drawn so the nested drawBitmap calls of
        // drawLine do not outline their own lines, and it is set again afterwards.
        if (debugDrawEnabled && g != null && !bitmap.path.contains("pixel.png") && !bitmap.path.contains("font")) {
            debugDrawEnabled = false;

            // A libGDX Sprite keeps 20 vertex floats, five per corner, so indices 0/1, 5/6, 10/11
            // and 15/16 are the four corner positions.
            float[] points = bitmap.sprite.getVertices();
            if (!(sxi == -1 && syi == -1 && swi == -1 && shi == -1)) points = sharedSprite.getVertices();

            // Outline width is one screen pixel after zoom: zoom 0.5 gives 2 and zoom 2 gives
            // round(0.5) = 1.
            int size = Math.round(1f / GameManager.camera.getZoom());

            drawPolyline(g, new float[]{points[0], points[1], points[5], points[6], points[10], points[11], points[15], points[16]}, size, 4, 226, 70, 226, 255, 0, 0);
            // Label such as "7: Images/a.png", drawn at half scale at the draw position.
            if (bitmap.path != null)
                drawText(g, debugCounter++ + ": " + bitmap.path, dxi, dyi, 0, 0, 0xFF, 0xFF, 0.5f);
            debugDrawEnabled = true;
        }
        // pixelFill adds the scaled screen area and textureFill the unscaled image area, so a
        // 64×32 image at scale 2×2 adds 8192 and 2048.
        if (DebugScreenDisplay.showFillRate && g != null) {
            if (sxi == -1 && syi == -1 && swi == -1 && shi == -1)
                GameGDX.pixelFill += bitmap.getWidth() * rsx * bitmap.getHeight() * rsy;
            else
                GameGDX.pixelFill += swi * shi;
            GameGDX.textureFill += bitmap.getWidth() * bitmap.getHeight();
        }

        // Each string is drawn after the image with the same position and scale; rotation is not
        // passed to it.
        if (bitmap.stringsOnBitmap != null) {
            for (int i = 0; i < bitmap.stringsOnBitmap.length; i++) {
                bitmap.stringsOnBitmap[i].draw(g, bitmap, dxi, dyi, rsx, rsy);
            }
        }
    }

    /**
     * Whole image in full opaque white, which leaves the texture colours unchanged, with the given
     * origin, angle and scale.
     */
    public static void drawBitmapScaled(PolygonSpriteBatch g, Bitmap img, float x, float y, float rx, float ry, float ra, float rsx, float rsy) {
        drawBitmap(g, img, x, y, -1, -1, -1, -1, 255, 255, 255, 255, rx, ry, ra, rsx, rsy);
    }

    /**
     * Same as drawBitmapScaled but the position is cast to int, truncating toward zero: 10.7
     * becomes 10 and -10.7 becomes -10.
     */
    public static void drawBitmapAligned(PolygonSpriteBatch g, Bitmap image, float x, float y, float rx, float ry, float ra, float rsx, float rsy) {
        drawBitmap(g, image, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, 255, rx, ry, ra, rsx, rsy);
    }

    /**
     * Delegates to toFilter, whose result depends on the static mipMaps and not on the bitmap
     * passed in.
     */
    public static Texture.TextureFilter getFilter(Bitmap bitmap, int i) {
        return bitmap.toFilter(i);
    }

    /**
     * Argument 1 selects Repeat for that axis and any other value selects ClampToEdge. Off the
     * main thread the call is posted and waits on this bitmap's asyncDone, sleeping 1 ms per
     * check.
     */
    public void setWrap(int x, int y) {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            asyncDone = false;
            final int a = x;
            final int b = y;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    texture.setWrap((a == 1) ? (Texture.TextureWrap.Repeat) : (Texture.TextureWrap.ClampToEdge), (b == 1) ? (Texture.TextureWrap.Repeat) : (Texture.TextureWrap.ClampToEdge));
                    asyncDone = true;
                }
            });
            while (!asyncDone)
                PlatformService.sleep(1);

        } else {
            texture.setWrap((x == 1) ? (Texture.TextureWrap.Repeat) : (Texture.TextureWrap.ClampToEdge), (y == 1) ? (Texture.TextureWrap.Repeat) : (Texture.TextureWrap.ClampToEdge));
        }
    }

    //filter and wrapping
    public void setFilter(int i, int j) {

        // i picks the minification filter through toFilter, which may choose a mipmap filter,
        // while j picks magnification as Nearest for 1 and Linear otherwise. OpenGL accepts only
        // Nearest or Linear for magnification. Off the main thread the change is posted and waited
        // for.
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            asyncDone = false;
            final int a = i;
            final int b = j;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    texture.setFilter(getFilter(Bitmap.this, a), (b == 1) ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
                    asyncDone = true;
                }
            });
            while (!asyncDone)
                PlatformService.sleep(1);

        } else {
            texture.setFilter(getFilter(this, i), (j == 1) ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
        }
    }

    /**
     * Without mipmaps 1 maps to Nearest and anything else to Linear; with mipmaps 1 maps to
     * MipMapNearestNearest and anything else to MipMapLinearNearest. It reads mipMaps at call
     * time, so that flag should match how the texture was created.
     */
    public final Texture.TextureFilter toFilter(int i) {
        if (mipMaps) {
            return i == 1 ? Texture.TextureFilter.MipMapNearestNearest : Texture.TextureFilter.MipMapLinearNearest;
        } else {
            return i == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
        }
    }

    /**
     * Width of the string in the shared font.
     */
    public static int getTextWidth(String string) {
        return font.measureWidth(string);
    }

    /**
     * Loads a TextureAtlas package under a normalised ".atlas" key: "/Images/ui/hud.png" becomes
     * "Images/ui/hud", then "Images/ui/hud.atlas", then loses the slash. An existing key, a
     * missing bundle entry or a resource LoadResources reports unavailable returns without
     * loading.
     */
    public static void loadTexture(String path) {
        if (packages == null) packages = new DictionaryKeyValue<String, TextureAtlas>();
        if (path.endsWith(".png")) path = path.replace(".png", "");
        if (path.endsWith(".atlas") == false) path += ".atlas";
        if (path.startsWith("/")) path = path.substring(1);
        if (packages.containsKey(path)) return;
        if (AssetsBundleManager.isMissing(path)) {
            return;
        }
        if (!LoadResources.isAvailable(path)) return;
        // Off the main thread the atlas is built and stored in packages by the posted runnable,
        // and this thread sleeps 1 ms per check until loadDone.
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            loadDone = false;
            final String n = path;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    FileHandle fh = AssetsBundleManager.getFileHandle(n);
                    packages.put(n, new TextureAtlas(fh));
                    loadDone = true;
                }
            });
            while (!loadDone)
                PlatformService.sleep(1);

        } else {
            packages.put(path, new TextureAtlas(AssetsBundleManager.getFileHandle(path)));
        }

        // Registers the atlas just stored under this key for disposal with the other tracked
        // resources.
        ListsToDisposeLists.addDisposableList(packages.get(path));
    }

    /**
     * Builds the RuntimePacker from every file listed under path and the PowerUp and coinSprites
     * folders. Four pool workers decode the files into Pixmaps, the upload thread adds them to the
     * packer in list order, and this thread waits for all five before the main thread packs them
     * and updates the textures. Elapsed times are printed at the end.
     */
    public static void packTextures(String path) {
        if (AssetsBundleManager.isMissing(path)) {
            return;
        }

        // One-element arrays because the anonymous Runnables below cannot assign captured local
        // variables, only change the contents of captured arrays.
        final long longToReturn[] = new long[1];
        final long longToReturn2[] = new long[1];
        final long startTime = System.currentTimeMillis();
        final ArrayList<FileHandle> paths = new ArrayList<FileHandle>();
        runtimePacker = new RuntimePacker();
        GameGDX.instance.platform.listFiles(path, paths, true);
        GameGDX.instance.platform.listFiles("Images/GameObjects/PowerUp", paths, true);
        GameGDX.instance.platform.listFiles("Images/GameObjects/coinSprites", paths, true);

        final long CallTime = System.currentTimeMillis();

        final Pixmap[] pixmaps = new Pixmap[paths.size()];

        // Ten files give chunk 2, so workers 0–2 take indices 0–1, 2–3 and 4–5 and worker 3 takes
        // 6–9. With fewer than four files chunk is 0 and worker 3 takes them all.
        final int chunk = paths.size() / 4; // split among the four worker threads

        // Flags 0–3 belong to the pool workers and flag 4 to the upload thread; flag 0 is reused
        // afterwards for the main-thread packing step.
        final boolean[] done = {false, false, false, false, false};

        for (int i = 0; i < 4; i++) {
            final int worker = i;
            packingPool.submit(new Runnable() {
                @Override
                public void run() {
                    // Each worker's end index is the start of the next chunk, except the last
                    // worker's, which is the list size, so the remainder of the division goes to
                    // worker 3.
                    for (int i = worker * chunk; i < ((worker + 1 < 4) ? (worker * chunk + chunk) : paths.size()); i++) {
                        final long start = System.currentTimeMillis();
                        pixmaps[i] = new Pixmap(paths.get(i));
                        longToReturn[0] += System.currentTimeMillis() - start;

                    }
                    done[worker] = true;
                }
            });
        }

        uploadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Slots are taken in index order, and the thread polls every 2 ms until a slot is
                // filled, so packer order follows the file list whichever worker finishes first.
                for (int i = 0; i < paths.size(); i++) {
                    final long start = System.currentTimeMillis();
                    while (pixmaps[i] == null)
                        PlatformService.sleep(2);

                    // The "assets_bundles_extracted/" part is removed from the file path, so the
                    // stored name matches the relative paths the constructor later passes to
                    // runtimePacker.getRegion.
                    runtimePacker.addImage(paths.get(i).path().replace("assets_bundles_extracted/", ""), pixmaps[i]);
                    // Each Pixmap is disposed as soon as the packer has it, and its slot is
                    // cleared so the array no longer refers to it.
                    pixmaps[i].dispose();
                    pixmaps[i] = null;
                    longToReturn2[0] += System.currentTimeMillis() - start;
                }
                done[4] = true;
            }
        });

        // Returns only when every decoder and the uploader have finished, sleeping 5 ms per check.
        while (!done[0] || !done[1] || !done[2] || !done[3] || !done[4])
            PlatformService.sleep(5);

        final long startUpdate = System.currentTimeMillis();
        // Flag 0 is reused to wait for the main-thread step below.
        done[0] = false;
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                // Packing and the texture update run on the main thread, where GL calls are
                // allowed.
                runtimePacker.packImages();
                runtimePacker.updateTextures();
                done[0] = true;
            }
        });
        while (!done[0])
            PlatformService.sleep(5);
        final long endTime = System.currentTimeMillis();

        // All four figures are milliseconds: file listing, decoding time summed over the workers,
        // upload-loop time, and main-thread packing and update.
        System.out.println("EndTime Paths" + (CallTime - startTime));
        System.out.println("EndTime Pixmap" + longToReturn[0]);
        System.out.println("EndTime Pack" + longToReturn2[0]);
        System.out.println("EndTime Update" + (endTime - startUpdate));
    }

    /**
     * Same as addToAtlasAsync: blocks until the main thread has added the pixmap, or removed the
     * name when pixmap is null.
     */
    public static void addToAtlas(PixmapAtlas atlas, String name, final Pixmap pixmap) {
        addToAtlasAsync(atlas, name, pixmap);
    }

    /**
     * Adds the pixmaps straight to the DEFAULT atlas on the calling thread, without the
     * main-thread handoff that addToAtlas uses.
     */
    public static void addAllToDefaultAtlas(Array<Pixmap> pixmaps) {
        atlases.get(Packing.DEFAULT).addAll(pixmaps);
    }


    /**
     * Applies the same key normalisation as loadTexture, then removes and disposes that package.
     * An unknown key is logged and ignored, a null map does nothing, and exceptions from dispose
     * are printed.
     */
    public static void unloadPackage(String path) {
        if (path.endsWith(".png")) path = path.replace(".png", "");
        if (path.endsWith(".atlas") == false) path += ".atlas";
        if (path.startsWith("/")) path = path.substring(1);
        if (packages != null && !packages.containsKey(path)) {
            Debug.print("***Package not found: " + path, (short) 2);
            return;
        }
        try {
            if (packages != null) {
                packages.remove(path).dispose();
                Debug.print("***Removed package");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null atlas is ignored. Off the main thread the dispose is posted and this thread sleeps 1
     * ms per check until atlasOpDone.
     */
    public static void unloadPixmapAtlas(final PixmapAtlas atlas) {
        if (atlas == null) return;
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            atlasOpDone = false;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    Debug.print("Disposing Atlas: " + atlas.getName());
                    atlas.dispose();
                    setAtlasOpDone(true);
                }
            });
            while (!atlasOpDone)
                PlatformService.sleep(1);
        } else {
            Debug.print("Disposing Atlas: " + atlas.getName());
            atlas.dispose();
        }
    }

    public static void setPacking(Packing style) {
        currentPacking = Packing.NONE;
    }


    /**
     * Loads a package and, when the package's own image is itself a region in a loaded package or
     * the RuntimePacker, rebases every region onto that parent. A child at (10, 20, 32, 32) inside
     * a parent at (512, 256) becomes (522, 276, 32, 32) on the parent's texture.
     */
    public static TextureAtlas loadTextureAtlas(String path) {

        String atlasPath = path;
        // A doubled slash is collapsed to one before the path is used.
        if (path.contains("//")) atlasPath = path.replace("//", "/");

        Debug.print("loadTextuerAtlas: " + path);

        while (atlasLoading) PlatformService.sleep(2);
        // Claimed after the wait above, so a second caller stays in that loop until this call
        // clears the flag.
        atlasLoading = true;
        TextureAtlas tex = loadPackage(atlasPath);

        // containsTexture may set the static runtimePacked flag, which makes the getAtlasRegion
        // call below answer from the RuntimePacker; the two calls must stay in this order.
        if (containsTexture(atlasPath.replace(".atlas", ""))) {
            String finalPath = atlasPath.replace(".atlas", "");
            AtlasRegion parent = getAtlasRegion(finalPath);
            // move the package's regions into the packed parent region
            Array regions = tex.getRegions();
            for (int i = 0; i < regions.size; i++) {
                AtlasRegion ar = (AtlasRegion) regions.get(i);
                int x = parent.getRegionX() + ar.getRegionX();
                int y = parent.getRegionY() + ar.getRegionY();
                int w = ar.getRegionWidth();
                int h = ar.getRegionHeight();
                ar.setTexture(parent.getTexture());
                ar.setRegion(x, y, w, h);
            }
        }

        // Released so the next caller waiting in the loop above can proceed.
        atlasLoading = false;


        return tex;

    }


    /**
     * Ignores a null atlas, so loading before createAtlases does nothing.
     */
    public static void loadPixmapAtlas(PixmapAtlas atlas, String path) {
        if (atlas == null) return;
        atlas.load(path);
    }

    /**
     * Blocks until the main-thread runnable has made the change, sleeping 5 ms per check; a null
     * pixmap removes the named entry instead of adding one.
     */
    public static void addToAtlasAsync(final PixmapAtlas atlas, final String name, final Pixmap pixmap) {
        atlasUpdated = false;
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (pixmap == null) atlas.remove(name);
                else atlas.add(name, pixmap);
                setAtlasUpdated(true);
            }
        });


        while (!atlasUpdated) PlatformService.sleep(5);

    }

    /**
     * Whether the image is packed into the run-time DEFAULT atlas (filled by addToDefaultAtlas).
     * The lookup runs on the main loop and this thread waits for packerReady. Without that atlas
     * nothing counts as packed.
     */
    public static boolean isPacked(String path) {
        final PixmapAtlas atlas = atlases == null ? null : atlases.get(Packing.DEFAULT);
        if (atlas == null) return false;
        // A one-element array carries the region found on the main thread back to this thread.
        final AtlasRegion[] results = new AtlasRegion[1];
        final String regionName = path;
        // Cleared before posting so the wait below waits for this lookup.
        packerReady = false;
        Utility.runOnMainThread(new Runnable() {
            public void run() {
                results[0] = atlas.findRegion(regionName);
                setPackerReady(true);
            }
        });
        while (!packerReady) PlatformService.sleep(1);
        return results[0] != null;
    }

    /**
     * Returns the region for a path, from the RuntimePacker when containsTexture has just set the
     * static flag and otherwise from the first loaded package that holds it, using the same
     * folder-stripped name as containsTexture. Returns null when there are no packages.
     */
    public static AtlasRegion getAtlasRegion(String path) {
        if (packages == null) return null;
        path = path.replace('\\', '/');
        // Reading the flag also clears it, so it affects only the first call after containsTexture
        // sets it.
        if (runtimePacked) {
            runtimePacked = false;
            return runtimePacker.getRegion(path);
        } else {
            path = path.replace(".png", "");
            Object[] keyList = packages.getAllKeys();
            for (int i = 0; i < keyList.length; i++) {
                TextureAtlas tempAtlas = packages.get((String) (keyList[i]));
                String relpath = path.replace(((String) keyList[i]).substring(0, ((String) keyList[i]).lastIndexOf("/") + 1), "");

                AtlasRegion reg = tempAtlas.findRegion(relpath);

                if (reg != null) {
                    Debug.print("***Found in package: Bitmap: " + path + ", Package:" + keyList[i], (short) 64);
                    return tempAtlas.findRegion(relpath);
                }
            }
            return null;
        }
    }

    /**
     * Adds the pixmap to the DEFAULT atlas and waits for the main thread to finish.
     */
    public static void addToDefaultAtlas(String s, Pixmap pixmap) {
        addToAtlas(atlases.get(Packing.DEFAULT), s, pixmap);
    }

    /**
     * Reads the back buffer with its rows flipped into an RGBA8888 pixmap of the same size, four
     * bytes per pixel, and wraps a new texture of it. It reads the framebuffer and creates a
     * texture directly, so it needs the GL thread.
     */
    public static Bitmap captureScreen() throws Exception {
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);
        Pixmap pixmap2 = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
        BufferUtils.copy(pixels, 0, pixmap2.getPixels(), pixels.length);

        return new Bitmap(new Texture((pixmap2)));

    }

    /**
     * Draws the corner image centred on each corner of a width×height box around (x, y). For x = y
     * = 100, width 40, height 20 and an 8×8 corner: x1 = 76, y1 = 86, x2 = 116 and y2 = 106,
     * placing the first corner's centre at (80, 90).
     */
    public static void drawBox(PolygonSpriteBatch g, float x, float y, float width, float height) {
        float x1, y1;
        float x2, y2;

        x1 = x - width / 2 - selectionCorner.getWidth() / 2;
        y1 = y - height / 2 - selectionCorner.getHeight() / 2;
        x2 = x + width / 2 - selectionCorner.getWidth() / 2;
        y2 = y + height / 2 - selectionCorner.getHeight() / 2;

        // The origin is the corner image's centre, so negative scales mirror each copy in place:
        // (1, -1) flips vertically, (-1, 1) flips horizontally and (-1, -1) flips both.
        drawBitmap(g, selectionCorner, x1, y1, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0f, 1, 1);
        drawBitmap(g, selectionCorner, x1, y2, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0f, 1, -1);
        drawBitmap(g, selectionCorner, x2, y1, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0f, -1, 1);
        drawBitmap(g, selectionCorner, x2, y2, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0f, -1, -1);

    }

    /**
     * Whole image at one scale for both axes, with origin (0, 0) so scaling grows away from the
     * drawing position.
     */
    public static void drawBitmapUniform(PolygonSpriteBatch g, Bitmap image, float x, float y, float scale) {
        drawBitmap(g, image, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, scale, scale);
    }

    /**
     * Whole image tinted with the 0–255 colour at scale 1 with no rotation.
     */
    public static void drawBitmapInt(PolygonSpriteBatch g, Bitmap image, int x, int y, int red, int green, int blue, int alpha) {
        drawBitmap(g, image, x, y, -1, -1, -1, -1, red, green, blue, alpha, 0, 0, 0, 1, 1);
    }

    /**
     * Same draw as drawBitmapScaled, in opaque white.
     */
    public static void drawBitmapAlpha(PolygonSpriteBatch g, Bitmap image, float x, float y, float rx, float ry, float ra, float rsx, float rsy) {
        drawBitmap(g, image, x, y, -1, -1, -1, -1, 255, 255, 255, 255, rx, ry, ra, rsx, rsy);
    }

    /**
     * Position truncated to int, then drawn with the given tint and transform.
     */
    public static void drawBitmapAlphaInt(PolygonSpriteBatch g, Bitmap image, float x, float y, float rx, float ry, float ra, float rsx, float rsy, int red, int green, int blue, int alpha) {
        drawBitmap(g, image, (int) x, (int) y, -1, -1, -1, -1, red, green, blue, alpha, rx, ry, ra, rsx, rsy);
    }

    /**
     * Alpha is cast to int, so 127.9 becomes 127.
     */
    public static void drawBitmapWithAlpha(PolygonSpriteBatch g, Bitmap image, float x, float y, float rx, float ry, float ra, float rsx, float rsy, float a) {
        drawBitmap(g, image, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, (int) a, rx, ry, ra, rsx, rsy);
    }

    /**
     * Subtracting half the size and putting the origin at the image centre places that centre at
     * (x - point.x, y - point.y); a 64-wide image at x = 100 with point.x = 20 starts at 48.
     */
    public static void drawBitmapAtPoint(PolygonSpriteBatch g, Bitmap image, float x, float y, float ox, float oy, float ra, Point point) {
        drawBitmapWithAlpha(g, image, x - image.getWidth() / 2 - point.x, y - image.getHeight() / 2 - point.y, image.getWidth() / 2, image.getHeight() / 2, ox, oy, ra, 255.0f);
    }

    /**
     * Frame offset added and truncated; drawn white at scale 1 with the given alpha.
     */
    public static void drawFrame(PolygonSpriteBatch g, SpriteFrame frame, float x, float y, int a) {
        drawBitmap(g, frame.image, (int) (x + frame.offsetX), (int) (y + frame.offsetY), -1, -1, -1, -1, 255, 255, 255, a, 0, 0, 0, 1, 1);
    }

    /**
     * Frame offset added and point subtracted before truncation; opaque white at scale 1.
     */
    public static void drawFrameAtPoint(PolygonSpriteBatch g, SpriteFrame frame, float x, float y, Point point) {
        drawBitmap(g, frame.image, (int) (x + frame.offsetX - point.x),
                (int) (y + frame.offsetY - point.y),
                -1,
                -1,
                -1,
                -1,
                255,
                255, 255,
                255,
                0,
                0,
                0,
                1,
                1);
    }

    /**
     * The frame offset is scaled with the image: offsetX 10, rsx 2, x 100 and point.x 30 give 100
     * + 20 - 30 = 90.
     */
    public static void drawFrameTinted(PolygonSpriteBatch g, SpriteFrame frame, float x, float y, int red, int green, int blue, int alpha, float rx, float ry, float ra, float rsx, float rsy, Point point) {
        drawBitmap(g, frame.image, (int) (x + frame.offsetX * rsx - point.x), (int) (y + frame.offsetY * rsy - point.y), red, green, blue, alpha, 255, 255, 255, 255, rx, ry, ra, rsx, rsy);
    }

    /**
     * Same offset arithmetic as drawFrameTinted, drawing the whole image in opaque white with the
     * given transform.
     */
    public static void drawFrameScaledAt(PolygonSpriteBatch g, SpriteFrame frame, float x, float y, float rx, float ry, float ra, float rsx, float rsy, Point point) {
        drawBitmap(g, frame.image, (int) (x + frame.offsetX * rsx - point.x), (int) (y + frame.offsetY * rsy - point.y), -1, -1, -1, -1, 255, 255, 255, 255, rx, ry, ra, rsx, rsy);
    }

    /**
     * The scaled offset (ox, oy) = (offsetX·rsx, offsetY·rsy) is combined with
     * Utility.cosDegrees(ra) and sinDegrees(ra) as x + ox·c + oy·s and y − ox·s + oy·c before
     * truncation.
     */
    public static void drawFrameRotated(PolygonSpriteBatch g, SpriteFrame frame, float x, float y, float rx, float ry, float rsx, float rsy, float ra) {
        drawBitmap(g, frame.image, (int) (x + frame.offsetX * rsx * Utility.cosDegrees(ra) + frame.offsetY * rsy * Utility.sinDegrees(ra)),
                (int) (y - frame.offsetX * rsx * Utility.sinDegrees(ra) + frame.offsetY * rsy * Utility.cosDegrees(ra)),
                -1,
                -1,
                -1,
                -1,
                255, 255, 255, 255, rx, ry, ra, rsx, rsy);
    }

    /**
     * Whole image, opaque white, origin (0, 0), no rotation, scale 1.
     */
    public static void drawBitmap(PolygonSpriteBatch g, Bitmap image, float x, float y) {
        drawBitmap(g, image, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    /**
     * Point subtracted from the position before truncation, then forwarded to the
     * seventeen-argument drawBitmap.
     */
    public static void drawBitmapOffset(PolygonSpriteBatch g, Bitmap image, float x, float y, int red, int green, int blue, int alpha, float rx, float ry, float ra, float rsx, float rsy, Point point) {
        drawBitmap(g, image, (int) (x - point.x), (int) (y - point.y), red, green, blue, alpha, 255, 255, 255, 255, rx, ry, ra, rsx, rsy);
    }

    /**
     * Like drawBitmapOffset, forwarding both colour sets to drawBitmap.
     */
    public static void drawBitmapOffsetTinted(PolygonSpriteBatch g, Bitmap image, float x, float y, int red, int green, int blue, int alpha, float rx, float ry, float ra, float rsx, float rsy, Point point, int red2, int green2, int blue2, int alpha2) {
        drawBitmap(g, image, (int) (x - point.x), (int) (y - point.y), red, green, blue, alpha, red2, green2, blue2, alpha2, rx, ry, ra, rsx, rsy);
    }

    /**
     * Fills a rectangle by scaling pixelBitmap by width and height from origin (0, 0), so the fill
     * starts at the truncated (x, y).
     */
    public static void drawRegion(PolygonSpriteBatch g, float x, float y, float width, float height, int red, int green, int blue, int alpha) {
        drawBitmap(g, pixelBitmap, (int) x, (int) y, -1, -1, -1, -1, red, green, blue, alpha, 0, 0, 0, width, height);
    }

    /**
     * Same fill using the channels of a ColorRGBA.
     */
    public static void drawRegion(PolygonSpriteBatch g, float x, float y, float width, float height, ColorRGBA color) {
        drawBitmap(g, pixelBitmap, (int) x, (int) y, -1, -1, -1, -1, color.redChannel, color.greenChannel, color.blueChannel, color.alpha, 0, 0, 0, width, height);
    }

    /**
     * Integer version of the filled rectangle.
     */
    public static void drawRect(PolygonSpriteBatch g, int x, int y, int w, int h, int red, int green, int blue, int alpha) {
        drawBitmap(g, pixelBitmap, x, y, -1, -1, -1, -1, red, green, blue, alpha, 0, 0, 0, w, h);

    }

    /**
     * Truncates every coordinate and dimension, then draws the integer outline.
     */
    public static void drawRectOutline(PolygonSpriteBatch g, float x, float y, float w, float h, int red, int green, int blue, int alpha, int linewidth) {
        drawRectOutline(g, (int) x, (int) y, (int) w, (int) h, red, green, blue, alpha, linewidth);
    }

    /**
     * Corners in order (x, y), (x+w, y), (x+w, y+h), (x, y+h); drawPolyline closes the loop back
     * to the first. A 10×5 box at (0, 0) has corners (0,0), (10,0), (10,5) and (0,5).
     */
    public static void drawRectOutline(PolygonSpriteBatch g, int x, int y, int w, int h, int red, int green, int blue, int alpha, int linewidth) {
        float[] corners = new float[8];
        corners[0] = x;
        corners[1] = y;
        corners[2] = x + w;
        corners[3] = y;
        corners[4] = x + w;
        corners[5] = y + h;
        corners[6] = x;
        corners[7] = y + h;
        drawPolyline(g, corners, linewidth, 4, red, green, blue, alpha, 0, 0);
    }


    /**
     * Stretches pixelBitmap to the segment length along x and linewidth along y, rotated about its
     * corner. From (0, 0) to (3, 4): length 5 and atan2 ≈ 53.13°, so angle −53.13 is negated by
     * drawBitmap to setRotation(53.13). With origin (0, 0) the thickness lies to one side of the
     * segment.
     */
    public static void drawLine(PolygonSpriteBatch g, float x, float y, float tx, float ty, int linewidth, int red, int green, int blue, int alpha) {
        double angle = -(Math.atan2((double) (ty - y), (double) (tx - x)) * 180) / Math.PI;
        float length = (float) (Math.sqrt(Math.pow((tx - x), 2) + Math.pow((ty - y), 2)));

        drawBitmap(g, pixelBitmap, (int) x, (int) y, -1, -1, -1, -1, red, green, blue, alpha, 0, 0, (float) angle, length, (float) linewidth);
    }

    /**
     * The camera offset cancels out of dx and dy, so it only shifts the start point; start (110,
     * 50) and end (120, 50) with camera x 100 draw from (10, 50) with length 10.
     */
    public static void drawLineAt(PolygonSpriteBatch g, float x, float y, float tx, float ty, int linewidth, int red, int green, int blue, int alpha, Point camera) {
        float camX = camera.x;
        float startX = x - camX;
        float camY = camera.y;
        float startY = y - camY;
        double dy = ty - camY - startY;
        double dx = tx - camX - startX;
        float angle = -(float) (Math.atan2(dy, dx) * 180.0 / Math.PI);
        float length = (float) Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0));

        drawBitmap(g, pixelBitmap, (int) startX, (int) startY, -1, -1, -1, -1, red, green, blue, alpha, 0, 0, angle, length, linewidth);
    }

    /**
     * points holds x,y pairs, and count is the number of points. count 4 draws segments 0→1, 1→2
     * and 2→3, then closes with 3→0; count 1 draws a zero-length line from the point to itself.
     * Offsets are added to every coordinate.
     */
    public static void drawPolyline(PolygonSpriteBatch g, final float points[], int linewidth, final int count, int red, int green, int blue, int alpha, float xOffset, float yOffset) {
        if (count > 0) {
            int i = 0;
            for (; i < count * 2 - 2; i += 2) {
                drawLine(g, points[i] + xOffset, points[i + 1] + yOffset, points[i + 2] + xOffset, points[i + 3] + yOffset, linewidth, red, green, blue, alpha);
            }
            drawLine(g, points[i] + xOffset, points[i + 1] + yOffset, points[0] + xOffset, points[1] + yOffset, linewidth, red, green, blue, alpha);

        }
    }

    //OutlinePolygon
    public static void drawPolygon(PolygonSpriteBatch g, final Point points[], int linewidth, final int count, int red, int green, int blue, int alpha, float xOffset, float yOffset,
                                   boolean type) {
        // Joins consecutive Points with count − 1 segments, adding the offsets, and draws the
        // segment back to the first point only when type is true.
        if (count > 0) {
            int i = 0;
            for (; i < count - 1; ++i) {
                drawLine(g, points[i].x + xOffset, points[i].y + yOffset, points[i + 1].x + xOffset, points[i + 1].y + yOffset, linewidth, red, green, blue, alpha);
            }

            if (type)//closed
                drawLine(g, points[i].x + xOffset, points[i].y + yOffset, points[0].x + xOffset, points[0].y + yOffset, linewidth, red, green, blue, alpha);

        }
    }

    /**
     * Always closed: count − 1 segments plus one from the last point back to the first, with no
     * offsets.
     */
    public static void drawOutline(PolygonSpriteBatch g, final Vector2 points[], int linewidth, final int count, int red, int green, int blue, int alpha) {
        if (count > 0) {
            int i = 0;
            for (; i < count - 1; ++i) {
                drawLine(g, points[i].x, points[i].y, points[i + 1].x, points[i + 1].y, linewidth, red, green, blue, alpha);
            }

            drawLine(g, points[i].x, points[i].y, points[0].x, points[0].y, linewidth, red, green, blue, alpha);

        }
    }

    /**
     * Places steps points 2π/steps apart from angle 0 and draws them as a closed outline, shifted
     * by the camera. steps 4, radius 10, centre and camera at 0 give (10,0), (0,10), (−10,0) and
     * (0,−10). steps 0 gives an empty array, which drawOutline skips.
     */
    public static void drawCircleAtPoint(PolygonSpriteBatch g, Point v, float radius, int linewidth, int steps, int red, int green, int blue, int alpha, Point camT) {

        Vector2 v2[] = new Vector2[steps];

        double increment = ((Math.PI * 2.0f) / steps);
        double theta = 0.0f;

        for (int i = 0; i < steps; i++) {
            v2[i] = new Vector2((float) Math.cos(theta) * radius + v.x - camT.x, (float) Math.sin(theta) * radius + v.y - camT.y);

            theta += increment;
        }


        drawOutline(g, v2, linewidth, v2.length, red, green, blue, alpha);
    }


    /**
     * Same as drawCircleAtPoint without the camera shift.
     */
    public static void drawCircle(PolygonSpriteBatch g, Vector2 v, float radius, int linewidth, int steps, int red, int green, int blue, int alpha) {

        Vector2 v2[] = new Vector2[steps];

        double increment = ((Math.PI * 2.0f) / steps);
        double theta = 0.0f;

        for (int i = 0; i < steps; i++) {
            v2[i] = new Vector2((float) Math.cos(theta) * radius + v.x, (float) Math.sin(theta) * radius + v.y);

            theta += increment;
        }


        drawOutline(g, v2, linewidth, v2.length, red, green, blue, alpha);
    }

    /**
     * Makes a bitmap over a sub-rectangle of bmp that shares its texture, so dispose on either
     * frees the texture for both. bmp's sprite is flipped vertically, which makes getRegionY
     * report the region's bottom edge; subtracting the height recovers the top, so a region at y
     * 100 of height 50 reports 150, and 150 − 50 + y gives the new top.
     */
    public static Bitmap copyRegion(Bitmap bmp, int x, int y, int w, int h) {
        Bitmap region = new Bitmap();
        region.path = bmp.path;
        region.texture = bmp.texture;

        region.sprite = new Sprite(region.texture, bmp.sprite.getRegionX() + x, bmp.sprite.getRegionY() - bmp.getHeight() + y, w, h);
        // Flipped vertically like the constructors' sprites.
        region.sprite.flip(false, true);
        region.packing = bmp.packing;
        return region;
    }

    /**
     * Draws through gdx.polygonRenderer. With debug drawing on it outlines the vertices' bounding
     * box shifted by x and y, without applying ra or rs, and labels it, clearing the flag
     * meanwhile so the outline's own lines are not outlined.
     */
    public static void drawTexturedPolygon(PolygonSpriteBatch g, float[] vertices, float x, float y, float rx, float ry, float ra, float rs, short[] triangles, Bitmap bitmap, int red, int green, int blue, int alpha) {
        gdx.polygonRenderer.draw(g, vertices, x, y, rx, ry, ra, rs, triangles, bitmap, red, green, blue, alpha);
        if (debugDrawEnabled && !bitmap.path.contains("pixel.png")) {
            debugDrawEnabled = false;
            int size = Math.round(1f / GameManager.camera.getZoom());
            // vertices are five floats apart; find their bounding box
            float minX = vertices[0];
            float maxX = vertices[0];
            // Starting at index 5 skips the first vertex, which already seeds minX and maxX; for x
            // values 4, −2 and 9 at indices 0, 5 and 10 the range is −2 to 9.
            for (int i = 5; i < vertices.length; i += 5) {
                if (vertices[i] < minX) minX = vertices[i];
                if (vertices[i] > maxX) maxX = vertices[i];
            }
            float minY = vertices[1];
            float maxY = vertices[1];
            // y values sit one float after each x, at indices 1, 6, 11 and so on.
            for (int i = 6; i < vertices.length; i += 5) {
                if (vertices[i] < minY) minY = vertices[i];
                if (vertices[i] > maxY) maxY = vertices[i];
            }
            float left = minX + x;
            float right = maxX + x;
            float top = minY + y;
            float bottom = maxY + y;
            drawPolyline(g, new float[]{left, top, right, top, right, bottom, left, bottom}, size, 4, 226, 70, 226, 255, 0, 0);
            drawText(g, debugCounter++ + ": " + bitmap.path, x, y, 0, 0, 0xFF, 0xFF, 0.5f);
            debugDrawEnabled = true;
        }
    }

    /**
     * Same as the overload above with sx and sy also passed to the renderer; the debug box still
     * ignores rotation and scale.
     */
    public static void drawTexturedPolygon(PolygonSpriteBatch g, float[] vertices, float x, float y, float rx, float ry, float ra, float rs, short[] triangles, Bitmap bitmap, int red, int green, int blue, int alpha, float sx, float sy) {
        gdx.polygonRenderer.draw(g, vertices, x, y, rx, ry, ra, rs, triangles, bitmap, red, green, blue, alpha, sx, sy);
        if (debugDrawEnabled && !bitmap.path.contains("pixel.png")) {
            debugDrawEnabled = false;
            int size = Math.round(1f / GameManager.camera.getZoom());
            // vertices are five floats apart; find their bounding box
            float minX = vertices[0];
            float maxX = vertices[0];
            for (int i = 5; i < vertices.length; i += 5) {
                if (vertices[i] < minX) minX = vertices[i];
                if (vertices[i] > maxX) maxX = vertices[i];
            }
            float minY = vertices[1];
            float maxY = vertices[1];
            for (int i = 6; i < vertices.length; i += 5) {
                if (vertices[i] < minY) minY = vertices[i];
                if (vertices[i] > maxY) maxY = vertices[i];
            }
            float left = minX + x;
            float right = maxX + x;
            float top = minY + y;
            float bottom = maxY + y;
            drawPolyline(g, new float[]{left, top, right, top, right, bottom, left, bottom}, size, 4, 226, 70, 226, 255, 0, 0);
            drawText(g, debugCounter++ + ": " + bitmap.path, x, y, 0, 0, 0xFF, 0xFF, 0.5f);
            debugDrawEnabled = true;
        }
    }

    /**
     * Forwards the colour, origin, angle and final factor to the font's rotated, coloured text
     * draw.
     */
    public static void drawTextAtFull(PolygonSpriteBatch g, String string, float x, float y, int red, int green, int blue, int alpha, float rx, float ry, float ra, float rsx) {
        font.drawTextRotatedColored(string, g, x, y, red, green, blue, alpha, rx, ry, ra, rsx);
    }

    /**
     * Draws text in a fixed opaque red (255, 0, 0, 255), passing ra to drawTextScaled.
     */
    public static void drawTextSized(PolygonSpriteBatch g, String string, float x, float y, float ra) {
        font.drawTextScaled(string, g, x, y, 255, 0, 0, 255, ra);
    }

    /**
     * x and y are truncated before the point is subtracted.
     */
    public static void drawTextAtOffset(PolygonSpriteBatch g, String string, float x, float y, Point point) {
        drawText(g, string, (int) x - point.x, (int) y - point.y);
    }

    /**
     * Draws at the point's position relative to the camera.
     */
    public static void drawTextAtPoint(PolygonSpriteBatch g, String string, Point point, Point camera) {
        drawText(g, string, point.x - camera.x, point.y - camera.y);
    }

    /**
     * Camera-relative position with ra passed on to drawTextSized.
     */
    public static void drawTextAtPoint(PolygonSpriteBatch g, String string, Point point, Point camera, float ra) {
        drawTextSized(g, string, point.x - camera.x, point.y - camera.y, ra);
    }

    /**
     * Integer-position coloured text from the shared font.
     */
    public static void drawTextInt(PolygonSpriteBatch g, String string, int x, int y, int red, int green, int blue, int alpha) {
        font.drawTextColor(string, g, x, y, red, green, blue, alpha);
    }

    /**
     * Default text colour is opaque red.
     */
    public static void drawText(PolygonSpriteBatch g, String string, float x, float y) {
        drawTextInt(g, string, (int) x, (int) y, 255, 0, 0, 255);
    }


    /**
     * Coloured text through the font's scaled draw, passing ra along.
     */
    public static void drawText(PolygonSpriteBatch g, String string, float x, float y, int red, int green, int blue, int alpha, float ra) {
        font.drawTextScaled(string, g, x, y, red, green, blue, alpha, ra);
    }

    /**
     * Truncates the position and uses the ColorRGBA channels.
     */
    public static void drawTextColored(PolygonSpriteBatch g, String string, float x, float y, ColorRGBA color) {
        font.drawTextColor(string, g, (int) x, (int) y, color.redChannel, color.greenChannel, color.blueChannel, color.alpha);
    }

    /**
     * Truncated position, ColorRGBA channels and ra passed to drawTextScaled.
     */
    public static void drawTextColoredScaled(PolygonSpriteBatch g, String string, float x, float y, ColorRGBA color, float ra) {
        font.drawTextScaled(string, g, (int) x, (int) y, color.redChannel, color.greenChannel, color.blueChannel, color.alpha, ra);
    }

    /**
     * Truncated position with explicit 0–255 colour channels.
     */
    public static void drawText(PolygonSpriteBatch g, String string, float x, float y, int red, int green, int blue, int alpha) {
        font.drawTextColor(string, g, (int) x, (int) y, red, green, blue, alpha);
    }

    /**
     * Draws the default red dot at the point's coordinates.
     */
    public static void drawPoint(PolygonSpriteBatch g, Point point) {
        drawDot(g, point.x, point.y);
    }

    /**
     * 5×5 opaque red square whose top-left is the truncated (x, y), so the dot sits to one side of
     * the point, not centred on it.
     */
    public static void drawDot(PolygonSpriteBatch g, float x, float y) {
        drawRect(g, (int) x, (int) y, 5, 5, 0xff, 0, 0, 0xff);
    }

    /**
     * Red dot shifted by the camera position.
     */
    public static void drawDotAtPoint(PolygonSpriteBatch g, float x, float y, Point cam) {
        drawDot(g, x - cam.x, y - cam.y);
    }

    /**
     * Red dot at d relative to cam.
     */
    public static void drawDotRelative(PolygonSpriteBatch g, Point d, Point cam) {
        drawDot(g, d.x - cam.x, d.y - cam.y);
    }

    /**
     * 5×5 square in the given colour, top-left at the truncated position.
     */
    public static void drawDotColored(PolygonSpriteBatch g, float x, float y, ColorRGBA color) {
        drawRect(g, (int) x, (int) y, 5, 5, color.redChannel, color.greenChannel, color.blueChannel, color.alpha);
    }

    /**
     * 5×5 square in the given colour, relative to the camera, drawn through drawRegion.
     */
    public static void drawMarker(PolygonSpriteBatch g, float x, float y, Point camera, ColorRGBA color) {
        drawRegion(g, (int) x - camera.x, (int) y - camera.y, 5.0f, 5.0f, color.redChannel, color.greenChannel, color.blueChannel, color.alpha);
    }


    /**
     * Draws a 4-wide opaque line from (x, y) to (x + u, y) after Utility.rotatedX and rotatedY
     * transform that end with ox, with p subtracted from both ends.
     */
    public static void drawPointer(PolygonSpriteBatch g, float x, float y, float ox, float u, Point p, int red, int green, int blue) {
        float x0 = x + u;
        float y0 = y;
        float rx = Utility.rotatedX(x, y, x0, y0, ox);
        float ry = Utility.rotatedY(x, y, x0, y0, ox);
        float cx = p.x;
        float cy = p.y;

        drawLine(g, x - cx, y - cy, rx - cx, ry - cy, 4, red, green, blue, 0xff);
    }


    /**
     * The centre origin matters only for rotation and scale, which are 0 and 1 here, so the image
     * is drawn at (gameLoopX, d) with the given alpha.
     */
    public static void drawBitmapTopLeft(PolygonSpriteBatch g, Bitmap logo, float gameLoopX, float d, int alpha) {
        drawBitmapWithAlpha(g, logo, gameLoopX, d, logo.getWidth() / 2, logo.getHeight() / 2, 0.0f, 1, 1, alpha);
    }

    /**
     * Sets both packing values to NONE.
     */
    public static void resetDefaultPacking() {
        currentPacking = defaultPacking = Packing.NONE;
    }

    /**
     * Drops the atlas entries without disposing them; disposeAtlases disposes them first.
     */
    public static void clearAtlases() {
        atlases.clear();
    }

    /**
     * Turns the outline-and-label overlay in drawBitmap and drawTexturedPolygon on or off.
     */
    public static void setDebugDraw(boolean enabled) {
        debugDrawEnabled = enabled;

    }

    /**
     * Same as the four-argument drawBitmap.
     */
    public static void drawBitmapAt(PolygonSpriteBatch g, Bitmap image, float x, float y) {
        drawBitmap(g, image, x, y);
    }

    /**
     * Same as the four-argument drawBitmap.
     */
    public static void draw(PolygonSpriteBatch g, Bitmap image, float x, float y) {
        drawBitmap(g, image, x, y);
    }

    /**
     * Same as drawBitmapInt: tinted whole image at scale 1.
     */
    public static void drawBitmapColored(PolygonSpriteBatch g, Bitmap image, int x, int y, int red, int green, int blue, int alpha) {
        drawBitmapInt(g, image, x, y, red, green, blue, alpha);
    }

    /**
     * Same as drawBitmapScaled.
     */
    public static void drawBitmapTransform(PolygonSpriteBatch g, Bitmap img, float x, float y, float rx, float ry, float ra, float rsx, float rsy) {
        drawBitmapScaled(g, img, x, y, rx, ry, ra, rsx, rsy);
    }

    /**
     * Whole-image draw with origin, angle and scale, in opaque white.
     */
    public static void drawBitmap(PolygonSpriteBatch g, Bitmap img, float x, float y, float rx, float ry, float ra, float rsx, float rsy) {
        drawBitmapScaled(g, img, x, y, rx, ry, ra, rsx, rsy);
    }

    /**
     * Passes every argument straight to the seventeen-argument drawBitmap, including the source
     * rectangle.
     */
    public static void drawRegion(PolygonSpriteBatch g, Bitmap bitmap, float dxi, float dyi, float sxi, float syi, float swi, float shi, int red, int green, int blue, int alpha, float rx, float ry, float ra, float rsx, float rsy) {
        drawBitmap(g, bitmap, dxi, dyi, sxi, syi, swi, shi, red, green, blue, alpha, rx, ry, ra, rsx, rsy);
    }

    /**
     * Filled rectangle through pixelBitmap scaled to width by height.
     */
    public static void fillRect(PolygonSpriteBatch g, float x, float y, float width, float height, int red, int green, int blue, int alpha) {
        drawRegion(g, x, y, width, height, red, green, blue, alpha);
    }

    /**
     * Truncates the values, then draws the rectangle outline.
     */
    public static void drawRectangleScaled(PolygonSpriteBatch g, float x, float y, float w, float h, int red, int green, int blue, int alpha, int linewidth) {
        drawRectOutline(g, x, y, w, h, red, green, blue, alpha, linewidth);
    }

    /**
     * Same as the nine-argument coloured drawText with ra.
     */
    public static void drawTextRGBAScaled(PolygonSpriteBatch g, String string, float x, float y, int red, int green, int blue, int alpha, float ra) {
        drawText(g, string, x, y, red, green, blue, alpha, ra);
    }

};
