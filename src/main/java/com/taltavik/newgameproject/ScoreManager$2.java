package com.taltavik.newgameproject;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Logs "freeBoosterUsed". place and levelName must be set before run, and count is always the
 * literal "free".
 */
public final class ScoreManager$2 implements Runnable {
    public String place;

    public String levelName;

    @Override
    public void run() {
        try {
            DictionaryKeyValue ob = new DictionaryKeyValue();
            ob.put("place", this.place);
            ob.put("level", this.levelName);
            ob.put("count", "free");
            AnalyticsManager.logEvent("freeBoosterUsed", ob, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
