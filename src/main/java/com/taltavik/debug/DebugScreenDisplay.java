/*
 * A static, process-wide store for on-screen debug data. It keeps values and messages keyed by
 * text, counters keyed by String.valueOf of their source, and lists of drawn entities and
 * collisions. The many add, show and set names all end in addValue or addMessage. onViewChange
 * resets most of this between views; nothing in this class draws.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Collects the debug values, messages and per-frame counters shown on screen in a debug build.
 * A value is kept under its key and replaced by the next value for that key; a message is kept
 * until its time runs out. enabled is off unless a debug tool turns it on.
 */
public class DebugScreenDisplay {

    public static boolean enabled = false;
    public static boolean showFillRate = false;

    public static DebugScreenDisplay instance = new DebugScreenDisplay();

    /** Key to shown text, in the order the keys first arrived. */
    public static LinkedHashMap<String, String> values = new LinkedHashMap<>();
    /** Messages and the time, in ms, at which each one stops being shown. */
    public static LinkedHashMap<String, Long> messages = new LinkedHashMap<>();
    /** How often each skeleton, updated entity or drawn entity was seen since the last view change. */
    public static LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
    public static ArrayList<String> collisionLog = new ArrayList<>();

    /** Sprite outlines queued while drawing with no batch. */
    public static ArrayList<Object> drawables = new ArrayList<>();
    public static ArrayList<String> drawnEntityNames = new ArrayList<>();
    public static ArrayList<Integer> drawnEntityIds = new ArrayList<>();

    public static int lineCount, columnCount;
    public static int skeletonUpdateCount, updatedEntityCount, drawnCount, particleCount, particleUpdateCount;

    //region Values
    public static void addValue(String key, Object value) {
        // String.valueOf turns a null value into "null". Putting an existing key replaces its text
        // but keeps its place in the order.
        values.put(key, String.valueOf(value));
    }

    public static void setValue(String key, Object value) {
        addValue(key, value);
    }

    public static void display(String key, Object value) {
        addValue(key, value);
    }

    public static void showValue(Object key, Object value) {
        addValue(String.valueOf(key), value);
    }

    public static void showInfo(String key, Object value) {
        addValue(key, value);
    }

    public static void addDebugText(String key, Object value) {
        addValue(key, value);
    }

    public static void setLine(String key, Object value) {
        addValue(key, value);
    }

    public static void addEntry(String key, Object value) {
        addValue(key, value);
    }

    public static void show(String key, Object value) {
        addValue(key, value);
    }

    public static void removeEntry(String key) {
        values.remove(key);
    }

    public static void clearEntries() {
        values.clear();
    }
    //endregion

    //region Messages
    public static void addMessage(String message, int durationMs) {
        long now = System.currentTimeMillis();
        // Expired messages are pruned only when a new one arrives. With now at 1000, an entry
        // ending at 999 is removed and one ending at 1000 stays.
        messages.values().removeIf(end -> end < now);
        // Re-adding the same text resets its end time and keeps its old place. A durationMs of 0
        // makes it end now, so the next add at a later millisecond prunes it.
        messages.put(message, now + durationMs);
    }

    public static void show(String message, int durationMs) {
        addMessage(message, durationMs);
    }

    public static void showMessage(String message, int durationMs) {
        addMessage(message, durationMs);
    }
    //endregion

    //region Counters
    private static void count(Object source) {
        // Keys are String.valueOf(source), so two sources with the same text share one count. The
        // first sighting stores 1 and each later one adds 1.
        counts.merge(String.valueOf(source), 1, Integer::sum);
    }

    public static void addSkeletonUpdate(Object listener) {
        count(listener);
    }

    public static void addUpdatedEntity(Entity entity) {
        count(entity);
    }

    public static void addDrawnEntity(Entity entity) {
        count(entity);
    }

    public static void trackEntity(Entity entity) {
        count(entity);
    }

    public static void showEntity(Entity entity) {
        // The two lists grow in step, so a name and its id share an index.
        drawnEntityNames.add(entity.name);
        drawnEntityIds.add(entity.entityId);
    }

    public static void logCollision(Entity first, Entity second) {
        collisionLog.add(first + " x " + second);
    }

    public void clearCollisionLog() {
        collisionLog.clear();
    }

    /** A new view starts with no values, counts or queued outlines left from the last one. */
    public static void onViewChange() {
        values.clear();
        counts.clear();
        drawables.clear();
        collisionLog.clear();
        // messages, drawnEntityNames, drawnEntityIds, lineCount and columnCount are kept across
        // the change.
        skeletonUpdateCount = updatedEntityCount = drawnCount = particleCount = particleUpdateCount = 0;
    }
    //endregion
}
