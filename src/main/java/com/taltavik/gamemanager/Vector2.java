/*
 * Holds a mutable pair of floats and computes its Euclidean length with a double-precision square
 * root.
 */
package com.taltavik.gamemanager;

/**
 * Plain 2D vector of floats.
 */
public class Vector2 {
    public float x;
    public float y;

    /**
     * Euclidean length of v; 0 for the zero vector.
     */
    public static float length(Vector2 v) {
        return (float) Math.sqrt(v.x * v.x + v.y * v.y);
    }
}
