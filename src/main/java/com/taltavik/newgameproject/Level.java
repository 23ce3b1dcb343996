/*
 * Holds one level's metadata, filled from a JSON entry by load, which calls populate and then sets
 * availability and a per-mission difficulty multiplier. Most accessors return fields unchanged,
 * and setAvailable alone guards its field, through isFixed. The static isGunSetupInvalid checks
 * the equipped guns against thresholds from the current game mode or the current level.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.GameMode;
import com.taltavik.newgameproject.shop.InformationCenter;

public class Level {

    public MODE mode;
    public String name;
    public String displayName;
    public boolean available;
    public String titleText;
    public String world;
    public String area;
    public String mission;
    public boolean finished;
    public boolean isFixed;
    public boolean hidden;
    public int levelIndex;
    public int levelNumber;
    public boolean isBossMission;
    public int areaNumber;
    public String iconName;
    public String prefabName;
    public String tilesetName;
    public String layoutName;
    public String sceneName;
    public String mapName;
    public String backgroundName;
    public String musicName;
    /**
     * Thresholds for isGunSetupInvalid; populate and load leave them at 0, which fails only guns
     * at level 0 or below.
     */
    public int primaryGunLevel;
    public int secondaryGunLevel;
    public int specialGunLevel;

    public String category;
    public int[] stats = new int[4];

    public static int stage;
    public int starCountDefault = 1;
    /**
     * Default 2.0; load lowers it to 1.5 for area 2 mission 5 and area 3 mission 1.
     */
    public float difficultyMultiplier = 2.0f;

    public String startingPowerUp;
    public int staminaCost;
    public static int prologueLevel = 0;

    public Level(int i) {
        levelIndex = i;
    }

    public void setAvailable(boolean available) {
        // Fixed levels keep their availability here, but load writes the field directly and
        // bypasses this check.
        if (isFixed) {
            return;
        }
        this.available = available;
    }

    public String getWorld() {
        return world;
    }

    public int getLevelIndex() {
        return levelIndex;
    }

    /**
     * Same value as getLevelIndex.
     */
    public int getId() {
        return levelIndex;
    }

    public int getStaminaCost() {
        return staminaCost;
    }

    public String getMission() {
        return mission;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the default count, 1 unless changed, not a stored result.
     */
    public int getStars() {
        return starCountDefault;
    }

    public String getStartingPowerUp() {
        return startingPowerUp;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public String toString() {
        // populate always sets world to "1", so a loaded level prints as "1-" followed by its
        // display name.
        return world + "-" + getDisplayName();
    }

    public enum MODE {
        NORMAL;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static Level load(int levelIndex, JsonValue currentLevel) {
        Level level = new Level(levelIndex);
        Level.populate(currentLevel, level);
        // Availability is the negation of LevelInfo.isAtOrPastLastUnlocked, and is then forced true
        // whenever remote features are off.
        level.available = !LevelInfo.isAtOrPastLastUnlocked(level.levelIndex);
        if (!Game.isRemoteEnabled) level.available = true;

        // Compared as text, so a mission stored as "05" would not match "5" even though populate
        // parsed it as 5.
        if (level.getArea().equalsIgnoreCase("2") && level.getMission().equalsIgnoreCase("5"))
            level.difficultyMultiplier = 1.5f;
        else if (level.getArea().equalsIgnoreCase("3") && level.getMission().equalsIgnoreCase("1"))
            level.difficultyMultiplier = 1.5f;

        return level;
    }

    public static void populate(JsonValue currentLevel, Level level) {
        level.name = currentLevel.getString("name");
        level.displayName = currentLevel.getString("displayName");
        level.world = "1";

        level.area = currentLevel.getString("area");
        // Area and mission must be numeric text, or parseInt throws NumberFormatException; the
        // mission key is spelled "Mission".
        level.areaNumber = Integer.parseInt(level.area);
        level.mission = currentLevel.getString("Mission");
        level.mode = Level.MODE.NORMAL;
        // Every fifth mission is a boss mission: mission 10 gives 10 % 5 == 0, mission 7 does not.
        level.isBossMission = Integer.parseInt(level.mission) % 5 == 0;
        // Runs after name, area and mission are set, so the lookup can read them.
        level.category = LevelInfo.getLevelMapPath(level);

        level.titleText = level.displayName;

        // Optional keys: when absent, startingPowerUp stays null and staminaCost stays 0.
        if (currentLevel.has("startingPowerUp"))
            level.startingPowerUp = currentLevel.getString("startingPowerUp");
        if (currentLevel.has("staminaCost"))
            level.staminaCost = currentLevel.getInt("staminaCost");
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getArea() {
        return area;
    }


    public static boolean isGunSetupInvalid() {
        // Fetched before the mode checks but only used in the final branch.
        Level level = LevelInfo.getCurrentLevel();

        // No primary gun in slot 0 is invalid in every mode, and returning here keeps the later
        // getPrimaryGun(0).name calls from reading a null gun.
        if (GunSlotAndEquip.getPrimaryGun(0) == null)
            return true;

        if (LevelInfo.currentGameMode.modeId == 1004 || LevelInfo.currentGameMode.modeId == 1008)
        {
            // For modes 1004 and 1008 the thresholds come from the game mode: primaryGunLevel for
            // primaries, pistolLevel for the pistol, meleeLevel for melee, each divided by 1.6; e.g.
            // primaryGunLevel 8 fails a primary at level 5 or below.
            return InformationCenter.getLevel(GunSlotAndEquip.getPrimaryGun(0).name) <= LevelInfo.currentGameMode.primaryGunLevel / 1.6f
                    || !InformationCenter.isAvailable("secondPrimaryGunSlot") && (GunSlotAndEquip.getPrimaryGun(1) != null && InformationCenter.getLevel(GunSlotAndEquip.getPrimaryGun(1).name) <= LevelInfo.currentGameMode.primaryGunLevel / 1.6f)
                    || InformationCenter.getLevel(GunSlotAndEquip.getPistolGun(0).name) <= LevelInfo.currentGameMode.pistolLevel / 1.6f
                    || InformationCenter.getLevel(GunSlotAndEquip.getMeleeGunName()) <= LevelInfo.currentGameMode.meleeLevel / 1.6f;
        } else if (LevelInfo.currentGameMode.bossMode) {
            // Boss mode ignores levels: any equipped gun whose stock level is not "ok" fails. The
            // second primary counts only when the secondPrimaryGunSlot feature is unavailable and
            // a gun is equipped there.
            return !GunSlotAndEquip.getGunStockLevel(GunSlotAndEquip.getPrimaryGun(0).name).equals("ok")
                    || (!InformationCenter.isAvailable("secondPrimaryGunSlot") && GunSlotAndEquip.getPrimaryGun(1) != null && !GunSlotAndEquip.getGunStockLevel(GunSlotAndEquip.getPrimaryGun(1).name).equals("ok"))
                    || !GunSlotAndEquip.getGunStockLevel(GunSlotAndEquip.getPistolGun(0).name).equals("ok")
                    || !GunSlotAndEquip.getGunStockLevel(GunSlotAndEquip.getMeleeGunName()).equals("ok");
        }

        // Outside those modes, no current level means no thresholds, and the setup counts as
        // valid.
        if (level == null) return false;

        // Same rule as the 1004/1008 branch, with the pistol checked against secondaryGunLevel and
        // melee against specialGunLevel; e.g. secondaryGunLevel 4 gives 2.5, so a pistol at level
        // 2 fails and one at level 3 passes.
        return InformationCenter.getLevel(GunSlotAndEquip.getPrimaryGun(0).name) <= level.primaryGunLevel / 1.6f
                || (!InformationCenter.isAvailable("secondPrimaryGunSlot") && (GunSlotAndEquip.getPrimaryGun(1) != null && InformationCenter.getLevel(GunSlotAndEquip.getPrimaryGun(1).name) <= level.primaryGunLevel / 1.6f))
                || InformationCenter.getLevel(GunSlotAndEquip.getPistolGun(0).name) <= level.secondaryGunLevel / 1.6f
                || InformationCenter.getLevel(GunSlotAndEquip.getMeleeGunName()) <= level.specialGunLevel / 1.6f;
    }
}
