/*
 * Holds the state of one timed pack and formats the time left until endTime.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.PlatformService;

public class ActivePacksAndTimeInfo {
    public long endTime;
    public boolean active;
    public boolean visible;
    public String description;
    public String label;
    public int priority;

    public String getRemainingText() {
        long now = PlatformService.currentTimeMillis();
        // The separators blink: on even counts of the shared flash timer the colons stay, and on
        // odd counts they become spaces.
        if (SidePacksManager.flashTimer.getCount() % 2 == 0)
            return Time.formatTime(endTime - now);
        else
            return Time.formatTime(endTime - now).replaceAll(":", " ");
    }
}
