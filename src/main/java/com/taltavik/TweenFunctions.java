/*
 * Cubic ease-in-out: time is measured in half-durations, with a rising cubic over the first half
 * and a mirrored one over the second. For example, start 0, end 10, duration 2 and time 1 give 5.
 */
package com.taltavik;

/**
 * Easing curves: ease gives the value between start and end after time of duration.
 */
public class TweenFunctions {

    public static class Cubic {

        /** Cubic ease-in-out: slow at both ends, full speed halfway. */
        public static float ease(float start, float end, float time, float duration) {
            float t = time / (duration / 2);
            float change = end - start;
            if (t < 1) {
                return change / 2 * t * t * t + start;
            }
            t -= 2;
            return change / 2 * (t * t * t + 2) + start;
        }
    }
}
