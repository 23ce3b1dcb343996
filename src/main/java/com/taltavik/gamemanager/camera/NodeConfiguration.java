/*
 * Parses a camera node's framing settings from map attributes, with a default for each one that is
 * missing. copy duplicates them field by field, so an active node can change its copy without
 * touching the values read from the map. rectOrigin and exitNode are never parsed here; they are
 * assigned elsewhere and copy shares them rather than duplicating them.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * How a camera node frames its target: the view scale (screen extent over view width), the
 * rectangle origin given by its CAMRECT, the target offset, the follow lerp, trap and scroll-lock
 * flags, the scroll function and the exit node. Attributes use the names the switches set
 * (offsetX, offsetY, lerp, scaleMax, isTrapPlayerX, isTrapPlayerY, lockScrollX, lockScrollY,
 * scrollFunction).
 */
public class NodeConfiguration {
    public int id;
    /**
     * The scale is not read from the attributes, so it stays 1 unless other code assigns it.
     */
    public float scale = 1;
    public float scaleMax;
    public Point rectOrigin;
    public TeleportNode exitNode;
    public float offsetX;
    public float offsetY;
    public float lerp = 0.1f;
    public boolean trapPlayerX;
    public boolean trapPlayerY;
    /** 1 locks scrolling on the axis, -1 leaves it free. */
    public byte lockScrollX = -1;
    public byte lockScrollY = -1;
    public int scrollFunction;

    public NodeConfiguration(int id, DictionaryKeyValue<String, String> attributes) {
        this.id = id;
        if (attributes == null) {
            // A null attribute map keeps every default; copy relies on this before it overwrites
            // each field.
            return;
        }
        // A value that is not a number makes Float.parseFloat throw, which aborts building the
        // node.
        offsetX = Float.parseFloat(attributes.getOrDefault("offsetX", "0"));
        offsetY = Float.parseFloat(attributes.getOrDefault("offsetY", "0"));
        lerp = Float.parseFloat(attributes.getOrDefault("lerp", "0.1"));
        scaleMax = Float.parseFloat(attributes.getOrDefault("scaleMax", "0"));
        trapPlayerX = attributes.getOrDefault("isTrapPlayerX", "false").equalsIgnoreCase("true");
        trapPlayerY = attributes.getOrDefault("isTrapPlayerY", "false").equalsIgnoreCase("true");
        // Any value other than "true", ignoring case, leaves the axis free with -1.
        lockScrollX = (byte) (attributes.getOrDefault("lockScrollX", "false").equalsIgnoreCase("true") ? 1 : -1);
        lockScrollY = (byte) (attributes.getOrDefault("lockScrollY", "false").equalsIgnoreCase("true") ? 1 : -1);
        String function = attributes.get("scrollFunction");
        // The scan compares the value against every name, ignoring case, so "Cubic" gives 1; an
        // unknown or missing name leaves 0, linear.
        for (int i = 0; function != null && i < CamNode.scrollFunctionNames.length; i++) {
            if (function.equalsIgnoreCase(CamNode.scrollFunctionNames[i])) {
                scrollFunction = i;
            }
        }
    }

    public NodeConfiguration copy() {
        // Passing null skips the attribute parsing, since every field is set right after.
        NodeConfiguration c = new NodeConfiguration(id, null);
        c.scale = scale;
        c.scaleMax = scaleMax;
        // The origin point and the exit node are shared by reference between the copy and the
        // original.
        c.rectOrigin = rectOrigin;
        c.exitNode = exitNode;
        c.offsetX = offsetX;
        c.offsetY = offsetY;
        c.lerp = lerp;
        c.trapPlayerX = trapPlayerX;
        c.trapPlayerY = trapPlayerY;
        c.lockScrollX = lockScrollX;
        c.lockScrollY = lockScrollY;
        c.scrollFunction = scrollFunction;
        return c;
    }

    /**
     * Debug panel: writes the values as text lines from position, in the given colour.
     */
    public void render(PolygonSpriteBatch g, Point position, Point cameraPosition, int red, int green, int blue, int alpha) {
        float x = position.x - cameraPosition.x + 5, y = position.y - cameraPosition.y + 5;
        String[] lines = {"id: " + id, "scale: " + scale, "offset: " + offsetX + ", " + offsetY, "lerp: " + lerp,
                "lock: " + lockScrollX + ", " + lockScrollY, "exit: " + (exitNode != null ? exitNode.name : "-")};
        for (int i = 0; i < lines.length; i++) {
            Bitmap.drawTextInt(g, lines[i], (int) x, (int) (y + i * 22), red, green, blue, alpha);
        }
    }

    public void dispose() {
        // Only these two references are cleared here; copies made earlier keep their own.
        rectOrigin = null;
        exitNode = null;
    }
}
