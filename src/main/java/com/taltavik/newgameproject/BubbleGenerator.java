package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * Draws a stream of rising bubbles, either from a map-placed position or
 * from a bone of another {@link GameObject}.
 *
 * <b>Bubble pool.</b> {@link #bubbleCount} slots are allocated up front and
 * all queued in {@link #pendingIndices}; {@link #updateLogic()} releases one
 * queued slot per call at the spawn point. Each update, a slot that has
 * risen past the top of the paint rect:
 * <ul>
 *   <li>if {@link #isTriggered}: is marked popped and no longer drawn; once
 *       all {@link #bubbleCount} slots are popped, the generator calls
 *       {@code setRemove(true)};</li>
 *   <li>otherwise: is queued again once it is at least 100 px above
 *       {@link #spawnBaseY}.</li>
 * </ul>
 * Slots that leave the paint rect on the sides or bottom are queued again
 * in both modes.
 */
public class BubbleGenerator extends GameObject implements EntityLifecycleListener {
    /** Set by {@link #onEntityRemoved(Entity)}; stops bubbles from respawning after leaving the top. */
    public boolean isTriggered;
    /** Re-entrancy guard for {@link #disposeFields()}. */
    public boolean isReleasing = false;
    /** Parallax factor {@code -z / 1000} from the map position; 0 when |z| is 20 or less. */
    public float parallaxFactor = 0.0f;
    /** Number of bubble slots. */
    public int bubbleCount = 10;
    /** Y-axis movement per update. Multiplied by per-slot {@link #scales} for variable rise rates. */
    public float riseSpeed = -1.1f;

    /** Lower bound for the per-slot random scale tenths. {@code scale = randomInt(min,max)/10}. */
    public int minScaleRange = 5;
    /** Upper bound for the per-slot random scale tenths. */
    public int maxScaleRange = 10;

    /** Global draw scale, taken from the map scale X in the map-placed constructor. */
    public float scaleFactor = 1.0f;

    /** Bubble sprite width. */
    public float bubbleWidth;
    /** Bubble sprite height. */
    public float bubbleHeight;

    /** Per-slot world position; reused on release. */
    public Point[] positions;
    /** Per-slot scale multiplier; resampled in {@link #releaseBubble(int)}. */
    public float[] scales;
    /** Never allocated; only cleared on dispose. */
    public boolean[] unusedFlags;
    /** Per-slot pop flag — set when a triggered slot rises past the top. */
    public boolean[] popped;

    /** Bone used as the spawn point; {@code null} for map-placed generators. */
    public Bone target;
    /** Object that owns {@link #target}; {@code null} for map-placed generators. */
    public GameObject targetObject;

    /** Y of the debug label, picked at random on first draw and reused after that. */
    public int debugTextY = -99;

    /** Y of the latest respawn point; used by the 100 px rise check. */
    public float spawnBaseY;
    /** Number of popped slots. */
    public int poppedCount;
    /** Slots waiting to be respawned, released one per {@link #updateLogic()} call. */
    public ArrayList<Integer> pendingIndices;

    /**
     * Bone-anchored generator. Registers itself as a lifecycle listener of
     * {@code parent}. The map info stays null in this mode.
     */
    public BubbleGenerator(GameObject parent, Bone bone) {
        // Depth 347; in this mode the map info stays null, so onCreated uses the default bounds.
        super(347);
        target = bone;
        targetObject = parent;
        // The bone-anchored generator releases slots every 90 updates, and the map-placed one
        // every 120.
        setUpdateInterval(90);
        BitmapCacher.loadBubble();
        bubbleWidth = BitmapCacher.bubbleBitmap.getWidth();
        bubbleHeight = BitmapCacher.bubbleBitmap.getHeight();
        // Registering as a listener lets the removal of parent set isTriggered, which stops
        // respawning.
        parent.addLifecycleListener(this);
        pendingIndices = new ArrayList<Integer>();
        initBubbles();
    }

    /**
     * Map-placed generator. The map scale X becomes {@link #scaleFactor}; an
     * optional {@code moveWithPlayer} attribute replaces the z position, and
     * {@link #parallaxFactor} is derived from z.
     */
    public BubbleGenerator(EntityMapInfo mapInfo) {
        super(347, mapInfo);

        // The scale must be read before onCreated, which uses it for the bounds.
        scaleFactor = getScaleX();
        // onCreated runs while bubbleWidth and bubbleHeight are still 0, so the bounds do not
        // include the sprite size.
        onCreated();

        if(mapInfo.attributes.containsKey("moveWithPlayer")){
            // The moveWithPlayer value overwrites z, and the parallax below is derived from the
            // new z.
            mapInfo.position[2] = Float.parseFloat(mapInfo.attributes.get("moveWithPlayer"));
            position.z = mapInfo.position[2];
        }
        // Parallax uses -z/1000, for example z=200 gives -0.2; a |z| of 20 or less gives no
        // parallax.
        if(Math.abs(mapInfo.position[2])> 20) parallaxFactor = -mapInfo.position[2]/1000f;
        else parallaxFactor = 0;
        setUpdateInterval(120);

        BitmapCacher.loadBubble();
        bubbleWidth = BitmapCacher.bubbleBitmap.getWidth();
        bubbleHeight = BitmapCacher.bubbleBitmap.getHeight();
        pendingIndices = new ArrayList<Integer>();
        initBubbles();
    }

    /** Release the first queued slot, if any. */
    @Override
    public void updateLogic() {
        if (pendingIndices.size() > 0) {
            // Only the head of the queue is released; releaseBubble also removes it from the
            // queue.
            releaseBubble(pendingIndices.get(0).intValue());
        }
    }

    /**
     * Follow the bone (when there is one), move every bubble up and queue or
     * pop the slots that left the paint rect.
     */
    @Override public void updateMovement() {
        // Movement runs only in mission type 11, so in other missions the bubbles stay frozen.
        if (!LevelInfo.isWaterLevel()) return;
        // map-placed generators have no bone to follow
        if (target != null) {
            position.x = target.getWorldX();
            position.y = target.getWorldY();
        }
        if (targetObject instanceof Enemy) Debug.log("bubbleGene: "+ targetObject + " : " + targetObject.entityId);

        // Bigger bubbles rise faster, for example scale 0.5 moves -0.55 per update.
        for(int i= 0;i < positions.length;i++){
            positions[i].y += riseSpeed * scales[i];

            if (isAboveTop(i)) {
                if(isTriggered){
                    if(!popped[i]){
                        popped[i] = true;
                        poppedCount++;
                        // Once every slot has popped the object is flagged; this fires only once,
                        // because the count only grows up to bubbleCount.
                        if(poppedCount == bubbleCount)setRemove(true);
                    }
                } else {
                    // Respawning waits until the bubble is 100 px above the latest spawn point,
                    // which spaces the stream out.
                    if(!popped[i] && spawnBaseY - positions[i].y >= 100 && !pendingIndices.contains(Integer.valueOf(i))) pendingIndices.add(Integer.valueOf(i));
                }

            } else if (isOutOfBounds(i) && !pendingIndices.contains(Integer.valueOf(i))) {
                pendingIndices.add(Integer.valueOf(i));
            }
        }
    }

    /** No-op. */
    @Override public void onUpdate() {

    }

    /**
     * Bounds for map-placed generators, widened by the parallax depth;
     * otherwise the default bounds.
     */
    @Override public void onCreated() {
        if (mapInfo != null) {
            boundLeft = (position.x - ((bubbleWidth / 2) * Math.abs(getScaleX())));
            boundRight = (position.x + ((bubbleWidth / 2) * Math.abs(getScaleX())));
            boundTop = (position.y - ((bubbleHeight / 2) * Math.abs(getScaleY())));
            boundBottom = (position.y + ((bubbleHeight / 2) * Math.abs(getScaleY())));

            // Bounds are widened only for |z| up to 1000; at 1000 the divisor would be zero.
            if (Math.abs(mapInfo.position[2]) <= 1000) {
                // The widening factor is |z|/(1000-|z|), for example z=500 gives 1.0 times half of
                // the scaled screen span.
                boundLeft -= ((Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]))) * ((GameManager.screenHeight * 2.8875f + bubbleWidth) / 2));
                boundRight += +((Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]))) * ((GameManager.screenHeight * 2.8875f + bubbleWidth) / 2));
                boundTop -= ((Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]))) * ((GameManager.screenWidth * 2.8875f + bubbleHeight) / 2));
                boundBottom += ((Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]))) * ((GameManager.screenWidth * 2.8875f + bubbleHeight) / 2));
            }

        } else {
            super.onCreated();
        }
    }

    /**
     * @return random scale in [min/10, max/10].
     */
    public final float randomScale() {
        // With the default range of 5 to 10, the scale runs from 0.5 to 1.0, assuming randomInt
        // includes both ends.
        return PlatformService.randomInt(minScaleRange, maxScaleRange) / 10f;
    }

    /**
     * Allocate the {@link #positions} / {@link #scales} / {@link #popped}
     * arrays and queue every slot in {@link #pendingIndices}.
     */
    public final void initBubbles() {
        int count = bubbleCount;
        positions = new Point[count];
        scales = new float[count];
        popped = new boolean[count];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Point();
            // Every slot starts queued, so bubbles appear one per logic update.
            pendingIndices.add(Integer.valueOf(i));
        }
    }

    @Override
    public boolean isVisibleIn(Rect bounds) {
        // Once triggered, the generator stays visible so the remaining bubbles can finish popping.
        if (isTriggered) return true;
        if (targetObject != null) return targetObject.isVisibleIn( bounds);
        return super.isVisibleIn( bounds);
    }

    /** Draws the bubbles with the parallax shift, plus debug markers. */
    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        if (!LevelInfo.isWaterLevel()) return;
        // The parallax shift grows with the distance between the camera centre and the generator.
        float cameraParallaxShiftX = (CameraController.getCenterX() - position.x) * parallaxFactor;
        float cameraParallaxShiftY = (CameraController.getCenterY() - position.y) * parallaxFactor;

        for(int i=0;i< positions.length;i++){
            if(!popped[i]) {
                // The bitmap is offset by half its scaled size, so it is centred on the slot.
                Bitmap.drawBitmapTransform(g,BitmapCacher.bubbleBitmap, (int)(positions[i].x - (bubbleWidth * scales[i] * scaleFactor)/2 - cameraPos.x + cameraParallaxShiftX),
                        (int)(positions[i].y - (bubbleHeight * scales[i] * scaleFactor)/2 - cameraPos.y + cameraParallaxShiftY), 0f,0f,0f,scales[i] * scaleFactor,scales[i] * scaleFactor);
                renderDebugShape( g,cameraPos);
            }
        }

        if(mapInfo!=null) {
            Bitmap.drawDot(g, position.x - cameraPos.x + cameraParallaxShiftX,
                    position.y - cameraPos.y + cameraParallaxShiftY);
        }

        if (targetObject != null) {
            // The -99 sentinel means the label's y has not been picked yet.
            if (debugTextY == -99) debugTextY = PlatformService.randomInt(30,200);
            drawAtPoint( g,"bg: " + targetObject.name + ": " + targetObject.entityId,debugTextY, cameraPos);
            Bitmap.drawLineAt( g,position.x, position.y, targetObject.position.x, targetObject.position.y,1,255,0,0,255, cameraPos);
        }
    }

    @Override public void deallocate() {
        positions = null;
        scales = null;
        // This clears the shared bubble bitmap for every generator.
        BitmapCacher.bubbleBitmap = null;
    }

    /**
     * @return true once {@code positions[index]} has risen past the top edge
     *         of {@link PolygonMap#paintRect}.
     */
    public final boolean isAboveTop(int index) {
        // Slots that have never been released start at (0,0) and may already count as past the
        // top.
        return positions[index].y < PolygonMap.paintRect.getTop();
    }

    /**
     * @return true if {@code positions[index]} is left or right of
     *         {@link PolygonMap#paintRect} or below its bottom edge.
     */
    public final boolean isOutOfBounds(int index) {
        return positions[index].x < PolygonMap.paintRect.getLeft() ||
                positions[index].x > PolygonMap.paintRect.getRight() ||
                positions[index].y > PolygonMap.paintRect.getBottom();
    }

    /**
     * Respawn a slot: resample its scale, move it to the spawn point and take
     * it out of the pending queue.
     */
    public final void releaseBubble(int index) {
        scales[index] = randomScale();
        resetBubblePosition(index);
        // The null check matters because disposeFields sets pendingIndices to null.
        if(pendingIndices!=null && pendingIndices.contains(Integer.valueOf(index)))
            pendingIndices.remove(Integer.valueOf(index));
    }

    /**
     * Move {@code positions[index]} to the bone's position, or to this
     * object's position when there is no bone, and record the new
     * {@link #spawnBaseY}.
     */
    public final void resetBubblePosition(int index) {
        if(target != null) {
            positions[index].x = target.getWorldX();
            positions[index].y = target.getWorldY();
            // spawnBaseY is shared by all slots and tracks the latest respawn.
            spawnBaseY = positions[index].y;
        } else {
            positions[index].x = position.x;
            positions[index].y = position.y;
            spawnBaseY = positions[index].y;
        }
    }

    @Override
    public void disposeFields() {
        if (isReleasing) return;
        isReleasing = true;

        positions = null;
        scales = null;
        unusedFlags = null;
        popped = null;

        // Disposing the generator also disposes the object that owns the bone.
        if (targetObject != null) targetObject.disposeFields();
        targetObject = null;
        target = null;
        if (pendingIndices != null) pendingIndices.clear();
        pendingIndices = null;

        super.disposeFields();
        isReleasing = false;
    }

    /** Sets {@link #isTriggered}. */
    @Override
    public void onEntityRemoved(Entity entity) {
        // Any removal event triggers popping, whatever the entity is.
        isTriggered = true;
    }

    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void handleIntEvent(int eventId) {
    }

    @Override
    public void handleAnimationEventData(int eventId, float floatValue, String stringValue) {
    }

    /** No-op. */
    @Override
    public void onEntityAdded(Entity entity) {

    }
}
