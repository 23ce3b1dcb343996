/*
 * Static helpers that turn seconds or milliseconds into zero-padded clock text; negative input
 * clamps to zero, and every millisecond form goes through formatMillis.
 */
package com.taltavik.newgameproject.shop;

/**
 * Formats the shop's timers (pack offers, crate and stamina recharges, mission limits) as clock
 * text. A time already passed shows as zero.
 */
public class Time {

    public static long millisToSeconds(long millis) {
        // Integer division drops the remainder, e.g. 1,999 ms gives 1.
        return millis / 1000;
    }

    /**
     * Seconds as "m:ss", e.g. 75 gives "1:15".
     */
    public static String format(int seconds) {
        if (seconds < 0) seconds = 0;
        // Minutes are neither padded nor capped: 3,600 seconds gives "60:00".
        return (seconds / 60) + ":" + twoDigits(seconds % 60);
    }

    /**
     * Seconds as "mm:ss", e.g. 75 gives "01:15".
     */
    public static String formatSeconds(int seconds) {
        if (seconds < 0) seconds = 0;
        return twoDigits(seconds / 60) + ":" + twoDigits(seconds % 60);
    }

    /**
     * Milliseconds as "hh:mm:ss", e.g. 3723000 gives "01:02:03".
     */
    public static String formatMillis(long millis) {
        int seconds = (int) millisToSeconds(Math.max(0, millis));
        // Hours do not wrap at a day, so 25 hours gives "25:00:00".
        return twoDigits(seconds / 3600) + ":" + twoDigits((seconds / 60) % 60) + ":" + twoDigits(seconds % 60);
    }

    public static String formatTime(long millis) {
        return formatMillis(millis);
    }

    public static String formatRemaining(long millis) {
        return formatMillis(millis);
    }

    public static String twoDigits(int value) {
        // Only single digits are padded: 7 gives "07" and 123 stays "123".
        return value < 10 ? "0" + value : "" + value;
    }
}
