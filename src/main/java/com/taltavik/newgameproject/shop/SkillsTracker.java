/*
 * Each Skill wraps a catalogue item id and reports itself active when InformationCenter says that
 * item is available; init replaces xpSkill with a fresh instance.
 */
package com.taltavik.newgameproject.shop;

/**
 * Skills the player can buy in the shop. A skill is active once its catalogue item is owned.
 */
public class SkillsTracker {

    public static Skill xpSkill = new Skill("xpSkill");

    public static void init() {
        xpSkill = new Skill("xpSkill");
    }

    public static class Skill {
        public String itemId;

        public Skill(String itemId) {
            this.itemId = itemId;
        }

        public boolean isActive() {
            return InformationCenter.isAvailable(itemId);
        }
    }
}
