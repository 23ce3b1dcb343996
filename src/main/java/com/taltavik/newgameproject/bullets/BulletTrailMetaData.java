/*
 * Describes how to build a bullet trail: which asset to use, how many points, an optional bone to
 * follow, the width, the alpha and a speed threshold. BitmapTrail.init reads it and treats a
 * positive speedThreshold as the spacing for recording history.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;

/**
 * Holds info about trail effects.
 */

public class  BulletTrailMetaData {
    /**
     * Only the three-argument constructor keeps this default of 20. set and the five-argument
     * constructor force it to 0, which turns history mode off, and the six-argument constructor
     * takes it as given.
     */
    public int speedThreshold = 20;
    public String trailName;
    public int segmentCount;
    public Bone positionSource;
    public int width;
    public int alpha;

    public BulletTrailMetaData(String trailName, int segmentCount, Bone positionSource) {
        this.trailName = trailName;
        this.segmentCount = segmentCount;
        this.positionSource = positionSource;
        width = 8;
        alpha = 255;
    }

    public void set(String trailName, int segmentCount, Bone positionSource, int width, int alpha) {
        this.trailName = trailName;
        this.segmentCount = segmentCount;
        this.positionSource = positionSource;
        this.width = width;
        this.speedThreshold = 0;
        this.alpha = alpha;
    }

    public void deallocate() {
        this.trailName = null;
        this.positionSource = null;
    }

    public BulletTrailMetaData(String trailName, int segmentCount, Bone positionSource, int width, int alpha) {
        this.trailName = trailName;
        this.segmentCount = segmentCount;
        this.positionSource = positionSource;
        this.width = width;
        this.speedThreshold = 0;
        this.alpha = alpha;
    }

    public BulletTrailMetaData(String trailName, int segmentCount, Bone positionSource, int width, int speedThreshold, int alpha) {
        this.trailName = trailName;
        this.segmentCount = segmentCount;
        this.speedThreshold = speedThreshold;
        this.positionSource = positionSource;
        this.width = width;
        this.alpha = alpha;
    }
}
