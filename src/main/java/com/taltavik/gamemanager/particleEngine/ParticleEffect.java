package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.Gdx;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Wraps one native particle instance. The Java side keeps position, rotation and scale, and paint
 * reads the per-particle output from the shared static buffers.
 */
public class ParticleEffect{

    public static ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();



    /**
     * These buffers are static and shared by every effect. paintNative overwrites them on each
     * call, so their contents are only valid for the paint loop that directly follows.
     */
    public static FloatBuffer floatData; // 7 floats per particle: x, y, origin x/y, rotation, scale x/y
    public static IntBuffer intData; // active particle count, particle count, then image id of each particle
    public static ShortBuffer shortData; // cA, cR, cG, cB
    public static ByteBuffer byteData; // is additive

    public boolean isFinished;
    public boolean isEmitting;
    public Bone positionSource;
    public boolean followsSource;
    public CollisionAABB bounds;
    public String effectName;
    public String basePath; // Used for loading/de-allocation purposes
    public Point position;
    public float rotation;
    public float scaleFactor;
    public int particleCount;
    public Integer[][] soundIds; // Holds sound IDs of each effect depending on index
    public ArrayList<ParticleEffectEventListener> listeners;
    public DictionaryKeyValue<Integer, Bitmap> bitmapsById = new DictionaryKeyValue();

    public ByteBuffer nativeHandle;
    public float packScale;
    private boolean sharesResources; // true for clones, which use the source's package and bitmaps

    public float timeScale;
    public int updatesEmitting; // the stand-in's updates since start

    public static float scale;

    public static void init() {

    }

    public static ArrayList getBitmaps() {
        return bitmaps;
    }

    public static void setScale(float scale1) {
        if (scale1 == scale)
            return;
        scale = scale1;
    }

    public static void clearStatics() {
        // Do nothing
    }

    /**
     * Loads from file system and initializes this particle effect.
     *
     * @param dataSource The base path containing the effect. The package will be loaded from this path + package
     * @param maxParticles The maximum amount of particles allowed
     */
    public ParticleEffect(String dataSource, int maxParticles) {
        // Check string integrity
        dataSource = dataSource.replace("\\", "/");
        // Paths become relative with forward slashes and a trailing slash. For example "/fx\\fire"
        // becomes "fx/fire/", which is also the prefix for package, package.atlas,
        // pack_settings.txt and data.xml.
        if(dataSource.startsWith("/"))
            dataSource = dataSource.substring(1);
        if(!dataSource.endsWith("/"))
            dataSource += "/";

        Debug.print("Loading Particle Effect: " + dataSource, (short) 1);

        // Load the effect
        Bitmap.loadTexture(dataSource + "package");
        // Read pack scale
        packScale = 1;
        // The pack scale is read only when both the atlas and the settings file exist. It expects
        // "key=value", so "scale=0.5" gives 0.5. Only IOException is caught, so other parse errors
        // propagate out of the constructor.
        if(LoadResources.fileExists(dataSource + "package.atlas") && LoadResources.fileExists(dataSource + "pack_settings.txt"))
            try {
                packScale = Float.parseFloat(LoadResources.readTextFile(dataSource + "pack_settings.txt").split("=")[1]);
            } catch (IOException e) {
                e.printStackTrace();
            }

        this.basePath = dataSource;

        // The native side gets the XML text, the screen size and the particle cap. A null handle
        // means the load failed, and construction aborts.
        nativeHandle = initNative(Gdx.files.internal(dataSource + "data.xml").readString(), GameManager.screenWidth, GameManager.screenHeight, maxParticles);
        if(nativeHandle == null)
            throw new RuntimeException("Error loading particle effect at Native side: " + dataSource);

        setIdleTimeLimit(10);

        // -1 means the effect has not been painted yet. paintWithOffset replaces it with
        // intData[1].
        particleCount = -1;

        this.position = new Point(0,0);
        rotation = 0;
        scaleFactor = 1;
    }

    /**
     * Creates a shallow copy of an effect.
     *
     * @param src The particle effect to copy
     * @param maxParticles Max particles for the new effect
     */
    public ParticleEffect(ParticleEffect src, int maxParticles) {
        if(src.nativeHandle == null)
            throw new RuntimeException("Particle Effect: Native instance cannot be null");

        basePath = src.basePath;
        packScale = src.packScale;
        nativeHandle = cloneNative(src.nativeHandle, GameManager.screenWidth, GameManager.screenHeight, maxParticles);

        if(nativeHandle == null)
            throw new RuntimeException("Error loading particle effect at Native side: " + basePath);

        if(nativeHandle == null)
            throw new RuntimeException("Particle Effect: Native instance handle not valid");

        // The bitmap map is shared with the source, not copied. Only the effect that loaded the
        // package disposes those bitmaps and clears the map when deallocated.
        this.bitmapsById = src.bitmapsById;
        sharesResources = true;

        particleCount = -1;

        setIdleTimeLimit(10);
        
        this.position = new Point(0,0);
        rotation = 0;
        scaleFactor = 1;
        // Clones start with -1, while the loading constructor leaves 0. The value goes unchanged
        // to updateNative every frame.
        timeScale = -1;
    }

    /**
     * After this call, nativeHandle and bitmapsById are null. The effect must not be updated,
     * painted or started again.
     */
    public void deallocate() {

        // Dispose of package from graphics
        if(!sharesResources)
            Bitmap.unloadPackage(basePath + "package");
        // Dispose of package from native
        deallocateNative(nativeHandle);

        // Delete all cached bitmaps
        if(!sharesResources) {
            Object[] list = bitmapsById.valuesToArray();

            for (int i = 0; i < list.length; i++) {
                ((Bitmap) list[i]).dispose();
            }

            bitmapsById.clear();
        }
        this.bitmapsById = null;
        this.nativeHandle = null;
    }

    /**
     * When no effect name was queued, this only kills the particles.
     */
    public void restart() {
        kill();
        startQueued();
    }

    public void startQueued() {
        if(effectName != null)
            start(effectName);
    }

    public void stopEmission() {
        stopEmissionNative(nativeHandle);
    }

    public void update() {
        if(Debug.debugScreenEnabled)
            DebugScreenDisplay.particleUpdateCount++;
        // The source position is copied before the native update, so particles spawn at this
        // frame's position. positionSource must be non-null whenever followsSource is set.
        if(followsSource)
            setPosition(positionSource.getWorldX(), positionSource.getWorldY());
        updateNative(nativeHandle, position.x, position.y, timeScale);
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void kill() {
        killNative(nativeHandle);
    }

    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        paintWithOffset(g, cameraOffset, rotation, scaleFactor);
    }

    public void paintWithOffset(PolygonSpriteBatch g, Point cameraOffset, float rotation, float scale) {
        // Reset bounding box
        if (bounds!=null) {
            // Sentinel values. If no sprite grows the box, the check after the loop detects them
            // still in place.
            bounds.minX = 99999;
            bounds.maxX = -99999;
            bounds.minY = 99999;
            bounds.maxY = -99999;
        }


        // paintNative fills the buffers with the most recent data
        paintNative(nativeHandle, floatData, intData, shortData, byteData, rotation, scale);

        // intData layout: [0] active count, [1] particle count, then one image id per particle
        // from index 2. For example, particle 3 uses intData[5], floats 21..27, shorts 12..15 and
        // byte 3.
        int activeParticles = intData.get(0);
        particleCount = intData.get(1);

        for(int i = 0; i < activeParticles; i++) {
            // Paint sprite
            paintSprite(g,
                    intData.get(i*1 + 2),
                    floatData.get(i*7 + 0),
                    floatData.get(i*7 + 1),
                    floatData.get(i*7 + 2),
                    floatData.get(i*7 + 3),
                    floatData.get(i*7 + 4),
                    floatData.get(i*7 + 5),
                    floatData.get(i*7 + 6),
                    shortData.get(i*4 + 0),
                    shortData.get(i*4 + 1),
                    shortData.get(i*4 + 2),
                    shortData.get(i*4 + 3),
                    byteData.get(i * 1) == 1, cameraOffset);
        }

        if(Debug.debugScreenEnabled)
            DebugScreenDisplay.particleCount += particleCount;

        // No particle was drawn, use a small box around the position
        if(bounds!=null && bounds.minX == 99999 && bounds.maxX == -99999) {
            // When nothing was drawn, the box falls back to 20 by 20 centred on the position.
            bounds.minX = (int)(position.x - 10);
            bounds.maxX = (int)(position.x + 10);
            bounds.minY = (int)(position.y - 10);
            bounds.maxY = (int)(position.y + 10);
        }

        if(Debug.debugDrawEnabled) {
            Bitmap.drawText(g, "" + particleCount, position.x - cameraOffset.x, position.y - cameraOffset.y);
        }

        if(bounds!=null) {
            bounds.draw(g,cameraOffset);
        }
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setPosition(float x, float y) {
        position.setValue(x, y);
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public void start(String effectName) {
        // Old particles are killed first, so a restart never mixes two runs.
        kill();
        this.isEmitting=this.isFinished = false;
        this.effectName = effectName;
        startNative(nativeHandle, effectName);
    }

    public void setIdleTimeLimit(int seconds) {
        setIdleTimeLimitNative(nativeHandle, seconds);
    }

    public void addListener(ParticleEffectEventListener listener) {
        // The list is created on first use. A null listener is stored as given.
        if(listeners == null)
            listeners = new ArrayList<ParticleEffectEventListener>();

        listeners.add(listener);
    }

    /**
     * Paints a single particle sprite and grows the bounds to include it.
     *
     * @param g The Graphics object
     * @param bitmapId ID of bitmap to use
     * @param x X location of particle
     * @param y Y location of particle
     * @param originX X origin of the sprite
     * @param originY Y origin of the sprite
     * @param rotation Rotation
     * @param scaleX X scale
     * @param scaleY Y scale
     * @param cA Alpha color
     * @param cR Red color
     * @param cG Green color
     * @param cB Blue color
     * @param additive Whether the particle is additive
     * @param cameraOffset Camera offset
     */
    public final void paintSprite(PolygonSpriteBatch g, int bitmapId, float x, float y, float originX, float originY, float rotation,
                             float scaleX, float scaleY,
                             short cA, short cR, short cG, short cB,
                             boolean additive, Point cameraOffset) {
        // Get bitmap
        Bitmap bitmap = bitmapsById.get(bitmapId);

        // Validity check
        if(bitmap == null || bitmap.sprite == null)
            return;

        // Set blending
        if (additive) {
            g.setBlendFunction(770, 1); // Source alpha, one
        } else {
            g.setBlendFunction(770, 771); // Normal blending
    }

        // The sprite is placed by its origin, and rotation is negated for the draw call. Width and
        // height of -1 are passed through as given.
        Bitmap.drawBitmap(g,bitmap, x - originX - cameraOffset.x, (y - originY - cameraOffset.y), -1, -1, -1, -1, cA, cR, cG, cB,
                originX, originY, -rotation,
                scaleX, scaleY);

        if(bounds!=null) {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();

            // The box extends a full scaled width and height on each side of x,y. For example, a
            // 32 px wide sprite at scaleX 0.5 spans x-16 to x+16.
            float s = 1f;
            w *= scaleX / s;
            h *= scaleY / s;
            float minX = x-w;
            float minY = y-h;
            float maxX = x+w;
            float maxY = y+h;

            if(minX<bounds.minX)
                bounds.minX = (int) minX;
            if(maxX>bounds.maxX)
                bounds.maxX = (int) maxX;
            if(minY<bounds.minY)
                bounds.minY = (int) minY;
            if(maxY>bounds.maxY)
                bounds.maxY = (int) maxY;

        }
    }

    // No native particle library ships with the game: the *Native methods below are Java stand-ins.
    // An effect loads, starts and updates; a started effect paints one particle, the image "particle" of its package,
    // at its position for its first 30 updates (half a second), so each effect shows as one plain shape.
    // As the native side would, the first load provides the shared output buffers that paint reads.
    /**
     * This method will initialize the native resources for the particle system.
     */
    public final ByteBuffer initNative(String configXml, int screenWidth, int screenHeight, int maxParticles) {
        if (intData == null) {
            floatData = FloatBuffer.allocate(7 * maxParticles);
            intData = IntBuffer.allocate(2 + maxParticles);
            shortData = ShortBuffer.allocate(4 * maxParticles);
            byteData = ByteBuffer.allocate(maxParticles);
        }
        if (Bitmap.containsTexture(basePath + "particle")) bitmapsById.put(0, new Bitmap(basePath + "particle"));
        return ByteBuffer.allocateDirect(4);
    }

    /**
     * This method will deallocate the native resources for the particle system.
     */
    public final void deallocateNative(ByteBuffer instance) { }

    /**
     * This method calls the update function in the native side. The effect is expected to already have been initialized.
     * @param instance The instance of the particle effect
     * @param x X position in world space
     * @param y Y position in world space
     * @param timeScale The time scale to update particle properties by
     */
    public final void updateNative(ByteBuffer instance, float x, float y, float timeScale) { if (isEmitting && ++updatesEmitting >= 30) isEmitting = false; }

    /**
     * Calling this method will add the particle data to the native buffers.
     *
     * @param instance The native handle for the particle effect
     * @param floatData Buffer to store float particle data
     * @param intData Buffer for int data used for particles, contains the particle counts and the image ID of each particle
     * @param shortData Buffer for short data used for particles, color data is stored as short data
     * @param byteData Buffer for byte data used for particles, stores if the particle is additive
     * @param rotation Rotation of the effect
     * @param scale Scale of the effect
     */
    public final void paintNative(ByteBuffer instance, FloatBuffer floatData, IntBuffer intData, ShortBuffer shortData, ByteBuffer byteData, float rotation, float scale) {
        Bitmap particle = isEmitting ? bitmapsById.get(0) : null;
        intData.put(0, particle == null ? 0 : 1).put(1, particle == null ? 0 : 1).put(2, 0);
        if (particle == null) return;
        floatData.put(0, position.x).put(1, position.y).put(2, particle.getWidth() / 2f).put(3, particle.getHeight() / 2f).put(4, 0).put(5, scale).put(6, scale);
        shortData.put(0, (short) 255).put(1, (short) 255).put(2, (short) 255).put(3, (short) 255);
        byteData.put(0, (byte) 0);
    }

    /**
     * Starts a loaded effect.
     * @param instance The native handle for the particle effect
     * @param effectName Name of loaded effect to start
     */
    public final void startNative(ByteBuffer instance, String effectName) { isEmitting = true; updatesEmitting = 0; }

    /**
     * Kills all of the active particles in the particle effect.
     * @param instance The native handle for the particle effect
     */
    public final void killNative(ByteBuffer instance) { isEmitting = false; }

    /**
     * Stop the emission of particles in the particle effect.
     * @param instance The native handle for the particle effect
     */
    public final void stopEmissionNative(ByteBuffer instance) { }


    /**
     * Time limit for the idle update loop
     * @param ref Effect reference
     * @param timeLimit Time limit
     */
    public final void setIdleTimeLimitNative(ByteBuffer ref, int timeLimit) { }

    /**
     * Clone the specified particle effect.
     * @param refToClone The effect to clone
     * @param screenWidth screen width in pixels
     * @param screenHeight screen height in pixels
     * @param maxParticles maximum number of particles for the cloned effect
     * @return The native handle of the clone
     */
    public final ByteBuffer cloneNative(ByteBuffer refToClone, int screenWidth, int screenHeight, int maxParticles) { return ByteBuffer.allocateDirect(4); }


}
