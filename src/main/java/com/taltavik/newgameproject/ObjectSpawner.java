/*
 * A map-placed spawner that, on a timer, picks one of the types named in its "objects" attribute
 * and works out a spawn point for it in spawnAt. The constructor runs computeBounds before
 * readConfig, which sizes boundsWidth and boundsHeight from those bounds, then parses the types
 * and starts the timer. Each updateMovement checks whether a counted spawner is finished. Then,
 * while spawning is enabled and at least one type exists, it advances the timer and calls
 * spawnObject. A switch "activate" event turns spawning on or off, a "count" attribute caps the
 * number of spawns, and resetToDefaults restores that cap.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class ObjectSpawner extends GameObject {
    /**
     * Passed to the Timer constructor in readConfig, and replaced by the "spawnInterval" attribute
     * when present.
     */
    public int spawnInterval = 2;
    public boolean global;
    public boolean inBounds;
    public Timer spawnTimer;
    public int[] spawnTypes;
    /**
     * When set, spawnAt skips while singleEntity is set and not removed.
     */
    public boolean singleObject;
    public Entity singleEntity;
    public int totalCount;
    public boolean hasCount;
    /**
     * Counts down from totalCount as spawns happen.
     */
    public int remaining;
    public boolean spawningEnabled = true;
    public int boundsWidth;
    public int boundsHeight;
    public Rect cameraBounds = new Rect();
    public static ConfigrationAttributes config;
    public boolean disposed = false;
    public int direction = 1;

    public ObjectSpawner(EntityMapInfo data) {
        super(345, data);
        this.computeBounds(data);
        this.readConfig(data.attributes);
        this.parseSpawnTypes(data.attributes.get("objects"));
        this.spawnTimer.start();
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        return false;
    }

    @Override
    public void handleIntEvent(int intData) {

    }

    @Override
    public void handleAnimationEventData(int trackIndex, float time, String data) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void updateMovement() {
        // The previous position is saved on every update, even when spawning is off.
        savePreviousPosition();
        checkCompletion();
        if (!this.spawningEnabled) {
            return;
        }
        if (spawnTypes.length <= 0) {
            return;
        }
        if (this.spawnTimer.advance(this.animationSpeed)) {
            int randomIndex = PlatformService.random(spawnTypes.length);
            spawnObject(randomIndex);
        }
        // Reached only while spawning is enabled and types exist.
        moveChildrenByDelta();
    }

    @Override
    public void onCreated() {
        try {

            // Integer division: a bounds width of 101 gives a half-width of 50. These replace the
            // bounds from computeBounds with a box of the same size, centered on the position.
            this.boundLeft = this.position.x - this.boundsWidth / 2;
            this.boundRight = this.position.x + this.boundsWidth / 2;
            this.boundTop = this.position.y - this.boundsHeight / 2;
            this.boundBottom = this.position.y + this.boundsHeight / 2;
        } catch (Exception e) {
            Debug.print("ID ................ " + this.typeId);
            e.printStackTrace();
        }

    }

    public final void checkCompletion() {
        // Only a counted spawner finishes, and only once its count is used up and all its children
        // are gone.
        if (this.hasCount && this.remaining <= 0 && this.children.size() <= 0){
            setRemove(true);
            this.removeFromParent();
        }
    }

    @Override
    public boolean isVisibleIn(Rect cameraBounds) {
        // Global spawners report as visible whatever the camera rect.
        return super.isVisibleIn(cameraBounds) || this.global;
    }

    public final void readConfig(DictionaryKeyValue<String, String> map) {
        if (map.containsKey("spawnInterval")) {
            this.spawnInterval = Integer.parseInt(map.get("spawnInterval"));
        }

        // The key's presence alone sets the flag; its value is not read, so "isGlobal" set to
        // "false" still makes the spawner global.
        if (map.containsKey("isGlobal")) {
            this.global = true;
        }

        if (map.containsKey("spawnInBounds")) {
            this.inBounds = true;
        }

        if (map.containsKey("spawnSingleObject")) {
            this.singleObject = true;
        }

        if (map.containsKey("count")) {
            this.hasCount = true;
            // remaining and totalCount start equal so that resetToDefaults can restore the count.
            this.remaining = this.totalCount = Integer.parseInt(map.get("count"));
        }

        // The timer is built here, after spawnInterval may have been replaced.
        this.spawnTimer = new Timer(this.spawnInterval);
        // Reads the bounds set by computeBounds, which is why that runs first.
        this.boundsWidth = (int)(this.boundRight - this.boundLeft);
        this.boundsHeight = (int)(this.boundBottom - this.boundTop);
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {
        // Draws only with debug shapes on: a grey 50 by 50 square centered on the position, with a
        // 6 by 6 magenta dot.
        if (Debug.drawDebugShapes) {
            this.renderDebugShape(g, cameraOffset);
            Bitmap.drawRegion(g, this.position.x - cameraOffset.x - 25.0F, this.position.y - cameraOffset.y - 25.0F, 50.0F, 50.0F, 175, 175, 175, 255);
            Bitmap.drawRegion(g, this.position.x - cameraOffset.x - 3.0F, this.position.y - cameraOffset.y - 3.0F, 6.0F, 6.0F, 255, 0, 255, 255);
            this.renderDebugShape(g, cameraOffset);
        }

    }

    public final void parseSpawnTypes(String objString) {
        ArrayList<Integer> types = new ArrayList();
        String[] tokens = Utility.splitByRegex(objString, ",");

        // Tokens are matched case-insensitively as substrings. A token naming
        // "enemySmallBugBotCrawler" maps to type 47 and others are dropped, so
        // "enemySmallBugBotCrawler,foo" gives {47}. No match gives an empty array, which stops
        // spawning in updateMovement.
        for (String token : tokens) {
            if (token.toUpperCase().contains("enemySmallBugBotCrawler".toUpperCase())) {
                types.add(47);
            }
        }

        this.spawnTypes = new int[types.size()];

        for(int i = 0; i < types.size(); ++i) {
            this.spawnTypes[i] = types.get(i);
        }

    }

    public final void computeBounds(EntityMapInfo data) {
        // A negative scale on either axis mirrors the spawner by swapping the left and right
        // offsets. At x 0, offsets of -50 and 100 give left -50 and right 100 normally, or left
        // 100 and right -50 when mirrored. The vertical bounds are not mirrored.
        if (data.scale[0] < 0.0F || data.scale[1] < 0.0F) {
            this.direction = -1;
        }

        if (this.direction == -1) {
            this.boundLeft = this.position.x + data.bounds[2];
            this.boundRight = this.position.x + data.bounds[0];
        } else {
            this.boundLeft = this.position.x + data.bounds[0];
            this.boundRight = this.position.x + data.bounds[2];
        }

        this.boundBottom = this.position.y + data.bounds[3];
        this.boundTop = this.position.y + data.bounds[1];
    }

    public final void spawnObject(int rand) {
        // With a count, a spawn happens only while remaining is above 0, and each spawn uses one.
        if (this.hasCount) {
            if (this.remaining > 0) {
                this.spawnAt(this.spawnTypes[PlatformService.random(this.spawnTypes.length)]);
                --this.remaining;
            }
        } else {
            this.spawnAt(this.spawnTypes[PlatformService.random(this.spawnTypes.length)]);
        }

    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 sw, String cmd, float param) {
        if (cmd.equalsIgnoreCase("activate")) {
            // Only a parameter of exactly 1 enables spawning; any other value disables it.
            this.spawningEnabled = param == 1.0F;
        }

    }

    @Override
    public void resetToDefaults() {
        // Without a count totalCount is 0, but remaining is only read when hasCount is set.
        this.remaining = this.totalCount;
    }

    @Override
    public void disposeFields() {
        // The disposed flag makes a re-entrant call return while teardown runs, and it is cleared
        // afterwards so a later call runs again.
        if (!this.disposed) {
            this.disposed = true;
            if (this.spawnTimer != null) {
                // The timer is pulsed once before being dropped.
                this.spawnTimer.pulse();
            }

            this.spawnTimer = null;
            this.spawnTypes = null;
            if (this.singleEntity != null) {
                this.singleEntity.disposeFields();
            }

            this.singleEntity = null;
            if (this.cameraBounds != null) {
                this.cameraBounds.dispose();
            }

            this.cameraBounds = null;
            super.disposeFields();
            this.disposed = false;
        }
    }

    public static void resetConfig() {
        config = null;
    }

    public static void resetStatics() {
        // Unlike resetConfig, this releases the shared config before clearing the reference.
        if (config != null) {
            config.release();
        }

        config = null;
    }

    public final void spawnAt(int id) {
        // The point starts at the spawner's position and stays there when neither global nor
        // inBounds is set.
        Point position = new Point(this.position.x, this.position.y);
        // In single-object mode, no point is worked out while the last single entity is still
        // live.
        if (this.singleObject && this.singleEntity != null && !this.singleEntity.isRemoved()) {
            return;
        }

        if (this.global) {
            CameraController.copyViewRectTo(this.cameraBounds);
            // Global: x is the camera's left edge plus a multiple of 25 drawn from random(32), and
            // y is 20 less than the camera top; a draw of 4 gives left + 100.
            position.x = this.cameraBounds.getLeft() + (float)(PlatformService.random(32) * 25);
            position.y = this.cameraBounds.getTop() - 20.0F;
        } else if (this.inBounds) {
            // In-bounds: the random ranges come from the difference of the bounds' absolute
            // values. For example, left 100 and right 300 give x as left plus random(200).
            int randX = (int)Math.abs(Math.abs(this.boundLeft) - Math.abs(this.boundRight));
            int randY = (int)Math.abs(Math.abs(this.boundTop) - Math.abs(this.boundBottom));
            position.x = this.boundLeft + (float)PlatformService.random(randX);
            position.y = this.boundTop + (float)PlatformService.random(randY);
        }
    }
}
