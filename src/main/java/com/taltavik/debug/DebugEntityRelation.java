/*
 * A single static switch for that display, off at start.
 */
package com.taltavik.debug;

/**
 * Debug display of the relations between entities; the entity editor turns it off while
 * attributes are edited.
 */
public class DebugEntityRelation {

    public static boolean active = false;
}
