package com.taltavik.debug;

import b.b.a.j.K;
import b.c.a.q;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;

public class GameplayRecorder {

    public static boolean recording = false;
    public static DictionaryKeyValue<Integer, Object> objectRegistry = new DictionaryKeyValue<>();

    public static K recordBuffer = new K("#data\n");
    public static int frameCounter = 0;

    public static void recordFrame() {
        frameCounter = frameCounter + 1;
        // Frames count from 1, so the first frame written is frame 6.
        if (frameCounter % 6 != 0) {
            return;
        }
        recordBuffer.a("frame#");
        recordBuffer.a(frameCounter);
        recordBuffer.a("\n");
    }

    public static void recordObjectId(q object) {
        recordBuffer.a("@");
        recordBuffer.a(object.hashCode());
        recordBuffer.a("\n");
    }

    public static void recordScale(q object) {
        recordBuffer.a("scale:");
        recordBuffer.a(object.k().j());
        recordBuffer.a(",");
        recordBuffer.a(object.k().k());
        recordBuffer.a("\n");
    }

    public static void recordPosition(q object, Point offset) {
        recordBuffer.a("pos:");
        // The position is made relative to the offset and truncated to an int.
        recordBuffer.a((int) (object.m() - offset.x));
        recordBuffer.a(",");
        recordBuffer.a((int) (object.n() - offset.y));
        recordBuffer.a("\n");
    }

    public static void recordObject(q object, Point offset) {

        // This must use the same modulo as recordFrame, so object lines always follow a frame
        // header.
        if (frameCounter % 6 != 0) {
            return;
        }
        // Objects are keyed by hashCode, so two objects with equal hash codes share one registry
        // entry.
        if (objectRegistry.get(object.hashCode()) == null) {
            registerObject(object);
        }

        recordObjectId(object);
        recordPosition(object, offset);
        recordScale(object);
    }

    public static void registerObject(q object) {
        objectRegistry.put(object.hashCode(), object);
    }

}
