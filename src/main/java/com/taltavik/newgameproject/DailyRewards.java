/*
 * Tracks a seven-day reward streak as a seven-character string of '0' and '1', one character per
 * day, and stores it in Storage together with the last access date. resetRecord must have filled
 * the string before setDayClaimed indexes into it.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class DailyRewards {
    public static String recordOfDays = "";
    public static String lastDateAccessed = "";
    public boolean busy = false;
    public static boolean initialized = false;
    public static boolean isRewardAvailable;

    public static void init() {
    }

    /**
     * Days 1 to 7 set the matching character, and other values change nothing. Claiming day 7
     * resets and saves the whole record.
     */
    public static void setDayClaimed(int day) {
        Storage.getString("LAST_DATE_APP_ACCESSED", PlatformService.getCurrentDate());

        // An empty record, as it is before resetRecord, throws when a valid day is written.
        char[] array = recordOfDays.toCharArray();
        for (int i = 0; i < 7; i++) {
            if (day - 1 == i) {
                array[i] = '1';
            }
        }
        recordOfDays = new String(array);
        if (day != 7) {
            Storage.putString("RECORD_OF_DAYS", recordOfDays);
            Storage.putString("LAST_DATE_APP_ACCESSED", PlatformService.getCurrentDate());
        } else {
            resetAndSave();
        }
    }

    public static int getNextUnclaimedDay() {
        // Gives the zero-based index of the first unclaimed day, so day 1 unclaimed yields 0. It
        // gives -1 once every day is claimed.
        return recordOfDays.indexOf('0');
    }

    public static void resetRecord() {
        recordOfDays = "";
        for (int i = 0; i < 7; i++) {
            recordOfDays += "0";
        }
    }

    public static void resetAndSave() {
        resetRecord();
        lastDateAccessed = PlatformService.getCurrentDate();
        Storage.putString("RECORD_OF_DAYS", recordOfDays);
        Storage.putString("LAST_DATE_APP_ACCESSED", lastDateAccessed);
    }

}
