/*
 * Holds one switch rule as plain data: each getter and setter only reads or writes its public
 * field. Nothing here checks the -999 or null-string conventions; they hold only as far as the
 * values stored follow them.
 */
package com.taltavik.gamemanager;

/**
 * One rule of a switch ("attribute,actor,on,off"): what the switch sets on the actor when it turns
 * on and when it turns off. A value is a number or a string; -999 is a number not applied, and a
 * null string means the value is a number.
 */
public class SwitchRule_v2 {
    public String attribute;
    public String actorName;
    /**
     * The actor matching actorName; nothing here keeps the two in step, so setting one leaves the
     * other unchanged.
     */
    public Entity entity;
    /**
     * Read as the value only when onString is null; for example, onValue 1 with onString null sets
     * 1 when the switch turns on.
     */
    public float onValue;
    public float offValue;
    public String onString;
    public String offString;

    public String getAttribute() {
        return attribute;
    }

    /** The rule's name is its attribute. */
    public String getName() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public float getOnValue() {
        return onValue;
    }

    public void setOnValue(float onValue) {
        this.onValue = onValue;
    }

    public float getOffValue() {
        return offValue;
    }

    public void setOffValue(float offValue) {
        this.offValue = offValue;
    }

    public String getOnString() {
        return onString;
    }

    public void setOnString(String onString) {
        this.onString = onString;
    }

    public String getOffString() {
        return offString;
    }

    public void setOffString(String offString) {
        this.offString = offString;
    }
}
