/*
 * Tracks one entity's edits: the constructor snapshots its position, rotation, scale and tint, and
 * later calls either compare the live entity with that snapshot or restore it. saveCurrent and
 * restoreSaved give a second checkpoint. The get methods read base values from the entity's
 * scene_0_values attribute when it exists, and describeChanges and toString add the live delta to
 * those bases.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.DictionaryKeyValue;

public class EntityUpdatedData {
    public Entity entity;

    /**
     * Only initialTintA and savedScaleY carry an explicit = 0; the other fields in each
     * declaration start at 0 as Java's default for float fields.
     */
    public float initialX, initialY, initialZ, initialRotation, initialScaleX, initialScaleY, initialTintR, initialTintG, initialTintB, initialTintA = 0;
    public float savedX, savedY, savedZ, savedRotation, savedScaleX, savedScaleY = 0;
    public String customProp = null;
    public String originalProps = null;
    public String customSuffix = "";

    /**
     * The constructor writes defaults into the entity itself: a null name becomes the string
     * "null", and missing mapInfo or attributes are created, so the get methods can read
     * attributes without a null check.
     */
    public EntityUpdatedData(Entity entity) {
        if (entity.name == null) {
            entity.name = "null";
        }

        if (entity.mapInfo == null) {
            entity.mapInfo = new EntityMapInfo();
        }
        if (entity.mapInfo.attributes == null) {
            entity.mapInfo.attributes = new DictionaryKeyValue<String, String>();
        }

        initialX = entity.position.x;
        initialY = entity.position.y;
        initialZ = entity.position.z;
        initialRotation = entity.positionZ;
        initialScaleX = entity.getScaleX();
        initialScaleY = entity.getScaleY();

        // The four colorTint fields r, g, b and a are stored and compared as the tint channels
        // R, G, B and A.
        initialTintR = entity.colorTint.r;
        initialTintG = entity.colorTint.g;
        initialTintB = entity.colorTint.b;
        initialTintA = entity.colorTint.a;

        this.entity = entity;
    }

    public void restoreInitial() {
        entity.position.x = initialX;
        entity.position.y = initialY;
        entity.position.z = initialZ;
        // sortKey is kept equal to the depth; it is assigned after position.z so it copies the
        // restored value.
        entity.sortKey = entity.position.z;
        // The parallax factor is recomputed from the depth z restored above.
        DebugEntityEditor.updateParallaxFromDepth(entity);
        entity.positionZ = initialRotation;
        entity.setScaleXY(initialScaleX, initialScaleY);

        entity.colorTint.r = initialTintR;
        entity.colorTint.g = initialTintG;
        entity.colorTint.b = initialTintB;
        entity.colorTint.a = initialTintA;

        // Only this restore resets tint, since only the initial snapshot records it; clearing
        // customProp affects what isUnchanged and describeChanges report.
        customProp = null;
    }


    public float getX() {
        // scene_0_values is split on | and read by index: fields 0 to 5 are x, y, z, rotation,
        // scaleX and scaleY in these getters, and Float.parseFloat throws NumberFormatException if
        // the chosen field is not a number. Without the attribute, the initial snapshot value is
        // returned.
        if (entity.mapInfo.attributes.get("scene_0_values") != null) {
            return Float.parseFloat(Utility.splitByDelimiter(entity.mapInfo.attributes.get("scene_0_values"), "|")[0]);
        } else {
            return initialX;
        }
    }

    public float getY() {
        if (entity.mapInfo.attributes.get("scene_0_values") != null) {
            return Float.parseFloat(Utility.splitByDelimiter(entity.mapInfo.attributes.get("scene_0_values"), "|")[1]);
        } else {
            return initialY;
        }
    }

    public float getZ() {
        if (entity.mapInfo.attributes.get("scene_0_values") != null) {
            return Float.parseFloat(Utility.splitByDelimiter(entity.mapInfo.attributes.get("scene_0_values"), "|")[2]);
        } else {
            return initialZ;
        }
    }

    public float getRotation() {
        if (entity.mapInfo.attributes.get("scene_0_values") != null) {
            return Float.parseFloat(Utility.splitByDelimiter(entity.mapInfo.attributes.get("scene_0_values"), "|")[3]);
        } else {
            return initialRotation;
        }
    }

    public float getScaleX() {
        if (entity.mapInfo.attributes.get("scene_0_values") != null) {
            return Float.parseFloat(Utility.splitByDelimiter(entity.mapInfo.attributes.get("scene_0_values"), "|")[4]);
        } else {
            return initialScaleX;
        }
    }

    public float getScaleY() {
        if (entity.mapInfo.attributes.get("scene_0_values") != null) {
            return Float.parseFloat(Utility.splitByDelimiter(entity.mapInfo.attributes.get("scene_0_values"), "|")[5]);
        } else {
            return initialScaleY;
        }
    }

    public String describeChanges() {
        // Each position value is base plus live delta: with initialX 100, live x 130 and no
        // attribute, getX is 100 and the result is 130; with a stored x of 50 it is 80. Scale uses
        // the live-to-initial ratio instead, so a stored 2 with scale moved from 1 to 1.5 gives 3,
        // and an initial scale of 0 gives Infinity or NaN.
        return "positionX=" + ((getX() + entity.position.x) - initialX) +
                ",positionY=" + ((getY() + entity.position.y) - initialY) +
                ",rotation=" + ((getRotation() + entity.positionZ) - initialRotation) +
                ",scaleX=" + ((getScaleX()) * (entity.getScaleX() / initialScaleX)) +
                ",scaleY=" + ((getScaleY()) * (entity.getScaleY() / initialScaleY)) +
                ",positionZ=" + ((getZ() + entity.position.z) - initialZ) +
                ",tintColor=" + entity.colorTint.r + "|" + entity.colorTint.g + "|" + entity.colorTint.b + "|" + entity.colorTint.a +
                ",customProp=" + customProp +
                customSuffix;
    }

    public boolean isUnchanged() {
        if (entity.position != null) {
            // Geometry differences are rounded to two places, so tiny drift counts as no change,
            // while tint channels must match exactly and both property strings must still be null;
            // a null position counts as unchanged.
            return roundTo2Places((entity.position.x - initialX)) == 0 &&
                    roundTo2Places((entity.position.y - initialY)) == 0 &&
                    roundTo2Places((entity.position.z - initialZ)) == 0 &&
                    roundTo2Places((entity.positionZ - initialRotation)) == 0 &&
                    roundTo2Places((entity.getScaleX() - initialScaleX)) == 0 &&
                    roundTo2Places((entity.getScaleY() - initialScaleY)) == 0 &&
                    entity.colorTint.r == initialTintR &&
                    entity.colorTint.g == initialTintG &&
                    entity.colorTint.b == initialTintB &&
                    entity.colorTint.a == initialTintA &&
                    originalProps == null &&
                    customProp == null;
        } else {
            return true;
        }
    }

    /**
     * Saves geometry only, not tint, so restoreSaved leaves the current tint in place.
     */
    public void saveCurrent() {
        savedX = entity.position.x;
        savedY = entity.position.y;
        savedZ = entity.position.z;
        savedRotation = entity.positionZ;
        savedScaleX = entity.getScaleX();
        savedScaleY = entity.getScaleY();
    }

    public void restoreSaved() {
        entity.position.x = savedX;
        entity.position.y = savedY;
        entity.position.z = savedZ;
        entity.sortKey = entity.position.z;
        DebugEntityEditor.updateParallaxFromDepth(entity);
        entity.positionZ = savedRotation;
        entity.setScaleXY(savedScaleX, savedScaleY);
        customProp = null;
    }

    public float roundTo2Places(float value) {
        // Multiplies by 100, rounds to the nearest integer and divides back: 0.004 becomes 0 and
        // 0.007 becomes 0.01.
        return Math.round(value * 100.0f) / 100.0f;
    }

    @Override
    public String toString() {
        // Same per-field values as describeChanges but rounded, with z before rotation and without
        // tint or custom data.
        return "x = " + roundTo2Places((getX() + entity.position.x) - initialX) +
                " y = " + roundTo2Places((getY() + entity.position.y) - initialY) +
                " z = " + roundTo2Places((getZ() + entity.position.z) - initialZ) +
                " rot = " + roundTo2Places((getRotation() + entity.positionZ) - initialRotation) +
                " sx = " + roundTo2Places((getScaleX()) * (entity.getScaleX() / initialScaleX)) +
                " sy = " + roundTo2Places((getScaleY()) * (entity.getScaleY() / initialScaleY));
    }
}
