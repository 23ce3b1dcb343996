/*
 * Builds a text log of skeleton states in one static buffer: recordFrame counts frames and writes
 * a header every sixth, and on those same frames recordObject appends an id, a position and a
 * scale for a skeleton. All state is static and shared by every caller.
 */
package com.taltavik.debug;

import com.badlogic.gdx.utils.StringBuilder;
import com.esotericsoftware.spine.Skeleton;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;

public class GameplayRecorder {

    public static boolean recording = false;
    public static DictionaryKeyValue<Integer, Object> objectRegistry = new DictionaryKeyValue<>();

    public static StringBuilder recordBuffer = new StringBuilder("#data\n");
    public static int frameCounter = 0;

    public static void recordFrame() {
        frameCounter = frameCounter + 1;
        // With the counter at 5, this call makes it 6 and writes frame#6; recordObject tests the
        // same counter, so it lands under that header only when called after recordFrame.
        if (frameCounter % 6 != 0) {
            return;
        }
        recordBuffer.append("frame#");
        recordBuffer.append(frameCounter);
        recordBuffer.append("\n");
    }

    public static void recordObjectId(Skeleton object) {
        recordBuffer.append("@");
        recordBuffer.append(object.hashCode());
        recordBuffer.append("\n");
    }

    public static void recordScale(Skeleton object) {
        recordBuffer.append("scale:");
        recordBuffer.append(object.getRootBone().getScaleX());
        recordBuffer.append(",");
        recordBuffer.append(object.getRootBone().getScaleY());
        recordBuffer.append("\n");
    }

    public static void recordPosition(Skeleton object, Point offset) {
        recordBuffer.append("pos:");
        // Position is offset-relative and cast to int, which drops the fraction toward zero: 12.9
        // becomes 12.
        recordBuffer.append((int) (object.getX() - offset.x));
        recordBuffer.append(",");
        recordBuffer.append((int) (object.getY() - offset.y));
        recordBuffer.append("\n");
    }

    public static void recordObject(Skeleton object, Point offset) {

        if (frameCounter % 6 != 0) {
            return;
        }
        // Registry keys are hash codes, so two skeletons with equal hash codes share one entry,
        // and the first one registered stays.
        if (objectRegistry.get(object.hashCode()) == null) {
            registerObject(object);
        }

        recordObjectId(object);
        recordPosition(object, offset);
        recordScale(object);
    }

    public static void registerObject(Skeleton object) {
        objectRegistry.put(object.hashCode(), object);
    }

}
