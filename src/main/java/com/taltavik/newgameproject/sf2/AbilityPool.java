/*
 * Wraps one level's candidate abilities and picks from them an ability that is neither active nor
 * already offered.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

import java.util.Collections;

public class AbilityPool {
    public ArrayList<AbilityInfo> abilities;

    public AbilityPool(ArrayList<AbilityInfo> abilities) {
        this.abilities = abilities;
    }

    public ArrayList<AbilityInfo> getAbilities() {
        return abilities;
    }

    public AbilityInfo pickAbility() {
        // Shuffles the wrapped list in place, which also reorders it for every pool sharing it. It
        // then returns the first ability that is neither active nor pending; when none is left, it
        // shows a debug message and falls back to the global pool.
        Collections.shuffle(abilities.list);
        for (int i = 0; i < abilities.size(); i++) {
            if(!AbilityManager.isActive(abilities.get(i).id)&&!AbilityManager.isPending(abilities.get(i).id))return abilities.get(i); //return a random ability from this pool
        }
        if(Debug.debugMode) PlatformService.showMessage("Pool empty", "No ability to give, all abilities in this pool are used " + abilities.toString());
        return AbilityManager.nextFromPool();
    }

    public void resetAll() {
        for (int i = 0; i < abilities.size(); i++) {
            abilities.get(i).unlock();
        }
    }
}
