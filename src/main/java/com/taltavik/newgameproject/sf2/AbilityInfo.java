/*
 * Holds one ability's configuration plus its unlock, notification and purchase flags. These flags
 * are read from Storage in the constructor and written back, under the id with a suffix, whenever
 * they change. inUse, selected and unlockLevel live only in memory.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class AbilityInfo {
    public String name;
    public String id;
    public String description;
    public boolean shouldShowUnlockNotification;
    public boolean unlocked;
    /**
     * This default is replaced in the constructor, which parses the cost string; a non-numeric
     * string throws NumberFormatException.
     */
    public int cost = 1000;
    public boolean purchased = false;
    public boolean inUse;
    public DictionaryKeyValue<String,String> attributes;

    public boolean selected;

    /**
     * The first level whose pool lists this ability, set by AbilityManager.useAbility during init.
     */
    public int unlockLevel;

    public void setUnlockLevel(int level){
        this.unlockLevel = level;
    }
    public void markInUse(){
        inUse =  true;
    }

    public int getCost() {
        return cost;
    }

    public int getUnlockLevel() {
        return unlockLevel;
    }

    public boolean isInUse() {
        return inUse;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void purchase() {
        purchased = true;
        Storage.save(id + "_purchased", "true");
    }

    public void deselect(){
        this.selected = false;
    }
    public boolean isUnlocked(){
        return unlocked;
    }
    /**
     * Writes to storage only when the flag is set, so repeated calls do not write again.
     */
    public void clearUnlockNotification() {
        if(shouldShowUnlockNotification){
            Storage.save(id + "_shouldShowUnlockNotification", "false");
            shouldShowUnlockNotification = false;
        }
    }

    public void clearInUse() {
        inUse = false;
    }

    /**
     * Only the first unlock raises and stores the notification flag, so unlocking again cannot
     * bring back a notification that was cleared.
     */
    public void unlock() {
        if(!unlocked){
            shouldShowUnlockNotification = true;
            Storage.save(id + "_shouldShowUnlockNotification", "true");
            Storage.save(id + "_unlocked", "true");
            unlocked = true;
        }
    }

    public boolean isRestricted(){
        return false;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Clears the stored purchase and drops inUse, but leaves unlocked unchanged.
     */
    public void resetPurchase() {
        inUse = false;
        purchased = false;
        Storage.save(id + "_purchased", "false");
    }

    public AbilityInfo(String id, String name, String description, String cost,DictionaryKeyValue<String, String> attributes) {
        this.name = name;
        this.id = id;
        this.description = description;
        this.attributes = attributes;
        unlocked = Boolean.parseBoolean(Storage.get(id + "_unlocked", "false"));
        shouldShowUnlockNotification = Boolean.parseBoolean(Storage.get(id + "_shouldShowUnlockNotification", "false"));
        this.cost = Integer.parseInt(cost);
        this.purchased = Boolean.parseBoolean(Storage.get(id + "_purchased", "false"));
    }
}
