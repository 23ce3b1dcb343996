/*
 * An invisible spawner (type 336) that, while activated, creates near-player SniperMarkers one at
 * a time until its count runs out. Each wait between markers is drawn from a NumberPool built from
 * comma-separated seconds. Activation by cinematic or switch refills remainingCount from
 * totalCount, so the batch can repeat. Config is static and shared across instances, loaded
 * lazily.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;

public class SniperMarkerCreator extends GameObject {

    public static ConfigrationAttributes configAttributes;

    /**
     * Decremented on each spawn, and spawning stops at zero. totalCount keeps the loaded count for
     * refills.
     */
    public int remainingCount;
    public int totalCount;
    public Float[] intervals;
    public NumberPool<Float> intervalPool;
    public Timer spawnTimer;
    public float currentInterval;

    public boolean activated;
    public boolean exiting = false;

    public SniperMarkerCreator(EntityMapInfo entityMapInfo) {
        super(336, entityMapInfo);
        // loadConfig must come first, because initTimer builds its pool from intervals.
        loadConfig();
        initTimer();
        setBoundsFromMap(entityMapInfo);
    }

    public static void clearConfig() {
        configAttributes = null;
    }

    public static void resetStatics() {
        if (configAttributes != null) {
            configAttributes.dispose();
        }
        configAttributes = null;
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void updateMovement() {
        if (!activated) {
            return;
        }
        if (remainingCount == 0) {
            return;
        }
        // The timer advances by animationSpeed. When it expires the next interval is taken, the
        // timer restarts, and a marker spawns, so the first marker appears one interval after
        // activation.
        if (spawnTimer.advance(animationSpeed)) {
            currentInterval = intervalPool.getNext();
            spawnTimer.start();
            spawnTimer.setDurationSeconds(currentInterval);

            spawnMarker();
        }
    }

    public final void spawnMarker() {
        // Subtype 1 places the marker near the player. Sharing this mapInfo gives it the same
        // attributes, such as ranges and damage.
        Entity sniperMarker = new SniperMarker(1, mapInfo);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), sniperMarker, sniperMarker.mapInfo.name, sniperMarker.mapInfo.attributes);
        remainingCount--;
    }

    public void initTimer() {
        intervalPool = new NumberPool<>(intervals);
        currentInterval = intervalPool.getNext();
        spawnTimer = new Timer(currentInterval);
        spawnTimer.start();
    }

    public void loadConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }
        remainingCount = mapInfo.attributes.containsKey("count") ? Integer.parseInt(mapInfo.attributes.get("count")) : configAttributes.count;
        totalCount = remainingCount;
        // Java's float parsing accepts the f suffix, so "1f,2.5f,0.5f" yields 1.0, 2.5 and 0.5.
        String[] times = Utility.split(mapInfo.attributes.getOrDefault("timeInterval", "1f,2.5f,0.5f"), ",");
        intervals = new Float[times.length];
        for (int i = 0; i < intervals.length; ++i) {
            intervals[i] = Float.parseFloat(times[i]);
        }
    }

    @Override
    public void handleAnimationEventData(int trackID, float trackTime, String eventName) {

    }

    @Override
    public void handleCinematicAction(String actionName, String[] params, Cinematic cinematic) {
        super.handleCinematicAction(actionName, params, cinematic);
        if (actionName.equals("activate")) {
            activated = true;
            // Activating refills the count, even after a completed batch.
            remainingCount = totalCount;
        } else if (actionName.equals("deactivate")) {
            activated = false;
        }
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public void handleIntEvent(int id) {

    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {

    }

    @Override
    public void deallocate() {
    }

    @Override
    public void disposeFields() {
        // The flag stops re-entrant disposeFields calls from pulsing and clearing the timer twice.
        if (exiting) {
            return;
        }
        exiting = true;
        intervalPool = null;
        intervals = null;
        if (spawnTimer != null) {
            spawnTimer.pulse();
        }
        spawnTimer = null;
        super.disposeFields();
        exiting = false;
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 switch_v2, String message, float value) {
        if (message.equals("activate")) {
            activated = (value == 1);
            // Every activate message refills the count, including one that deactivates.
            remainingCount = totalCount;
        }
    }

    public final void setBoundsFromMap(EntityMapInfo entityMapInfo) {
        // Bounds are offsets from the object's position, in the order left, top, right, bottom.
        // Position x 100 with bounds[0] -50 gives boundLeft 50.
        boundLeft = position.x + entityMapInfo.bounds[0];
        boundRight = position.x + entityMapInfo.bounds[2];
        boundTop = position.y + entityMapInfo.bounds[1];
        boundBottom = position.y + entityMapInfo.bounds[3];
    }
}
