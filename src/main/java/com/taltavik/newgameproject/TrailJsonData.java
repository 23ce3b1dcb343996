/*
 * Plain data with no logic: each Min/Max pair bounds one trail parameter, with counts and
 * animation times held as ints and the rest as floats, and the class only carries what one
 * template holds.
 */
package com.taltavik.newgameproject;

/**
 * One template of jsonFiles/trailTemplates.json as Trail.loadTemplates reads it: the min/max range
 * of each trail parameter, the frame set (type) and whether it draws additive.
 */
public class TrailJsonData {
    public int type;
    public boolean additive;
    public float intervalMin, intervalMax;
    public float gravityMin, gravityMax;
    public float maxVelocityMin, maxVelocityMax;
    public int trailCountMin, trailCountMax;
    public float horizontalSpeedMin, horizontalSpeedMax;
    public float upwardVelocityMin, upwardVelocityMax;
    public float scaleMin, scaleMax;
    public int particleCountMin, particleCountMax;
    public int animationTimeMin, animationTimeMax;
}
