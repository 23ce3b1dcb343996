/*
 * Holds a mutable float x, y, z that callers reuse as a position or an offset. Every copy and set
 * alias ends in one of the set overloads, and every release alias ends in dispose, which does
 * nothing. The two-float constructor and set(x, y) leave z alone, so a reused point keeps any
 * depth it had before.
 */
package com.taltavik.gamemanager;

/**
 * Mutable point or vector of floats. z is the depth or draw order where a caller uses one, and
 * stays 0 in the 2-float form.
 */
public class Point {
    /** Shared origin; callers pass it as a zero camera offset and must not change it. */
    public static final Point ZERO = new Point();

    public float x;
    public float y;
    public float z;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies all three coordinates of p.
     */
    public Point(Point p) {
        set(p);
    }

    /**
     * Takes x and y from the first two entries and z from the third when there is one.
     */
    public Point(float[] xyz) {
        // The array must have at least two entries or this throws ArrayIndexOutOfBoundsException;
        // entries past the third are ignored.
        x = xyz[0];
        y = xyz[1];
        if (xyz.length > 2) {
            z = xyz[2];
        }
    }

    /**
     * Sets x and y; z is kept.
     */
    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies all three coordinates of p.
     */
    public void set(Point p) {
        x = p.x;
        y = p.y;
        z = p.z;
    }

    public void setXYZ(float x, float y, float z) {
        set(x, y, z);
    }

    public void setValue(float x, float y) {
        set(x, y);
    }

    public void copyFrom(Point p) {
        set(p);
    }

    public void setFrom(Point p) {
        set(p);
    }

    /**
     * Zeroes all three coordinates.
     */
    public void clear() {
        x = 0;
        y = 0;
        z = 0;
    }

    public boolean isZero() {
        // The comparison is exact, so -0f counts as zero (-0f == 0 is true) while a tiny leftover
        // such as 1e-7 does not.
        return x == 0 && y == 0 && z == 0;
    }

    /**
     * A point holds no resources, so there is nothing to free; the coordinates are left as they are.
     */
    public void dispose() {
    }

    public void deallocate() {
        dispose();
    }

    public void release() {
        dispose();
    }

    public void destroy() {
        dispose();
    }

    @Override
    public String toString() {
        // Uses Java's float formatting, so a point at 1, 2 prints as (1.0, 2.0, 0.0).
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
