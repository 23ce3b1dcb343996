/*
 * Holds the player's persistent progress (kill and death counts, level and XP, name, trophy counts
 * and per-level top scores) in static fields that are read from and written to Storage as strings.
 * loadData must run first. It fills the fields, builds the XP thresholds from GameConfigManager or
 * a built-in fallback, starts the save timer and sets initialized, which updateXP checks. addXP
 * adds scaled XP and calls updateXP, which turns XP past the next threshold into a level and
 * raises flags that callers clear through markLevelUpHandled. saveData and saveTrophies write
 * everything back, while setPlayerName saves at once.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class PlayerDataManager {
    public static int totalKills;
    public static int totalDeaths;
    public static int currentLevel;
    public static int currentXP;
    public static int lifetimeXP;
    /**
     * Scales each amount passed to addXP before it reaches currentXP and lifetimeXP; with 2,
     * addXP(id, 500) adds 1000 to both.
     */
    public static int xpMultiplier = 1;
    public static String playerName = "Player";
    public static boolean isPlayerNameSet;
    /**
     * getNextLevelXP returns this as the threshold when xpThresholds is empty.
     */
    public static int maxXP = 1000000;
    /**
     * Entry n is the XP needed to leave level n, filled by loadData from config or from the
     * built-in list.
     */
    public static ArrayList<Integer> xpThresholds;
    public static DictionaryKeyValue<Integer, Integer> levelTopScores;
    public static boolean initialized;
    /**
     * Created by loadData; updateXP writes currentXP to Storage only on frames where this ticks,
     * so a level-up save can lag by up to one timer period.
     */
    public static Timer xpTimer;
    /**
     * Set together with levelUpUnhandled on each level-up, and cleared by updateXP once the
     * throttled save of currentXP runs.
     */
    public static boolean levelUpPending;
    /**
     * Stays true until markLevelUpHandled is called, so code polling hasUnhandledLevelUp still
     * sees the level-up after the save flag clears.
     */
    public static boolean levelUpUnhandled;
    public static int maxScore;
    public static int enemyCount;

    public static int goldenTrophies;
    public static int silverTrophies;
    public static int bronzeTrophies;

    public static void markUninitialized() {
        initialized = false;
    }

    public static void incrementTotalDeaths() {
        totalDeaths++;
    }

    public static void incrementTotalKills() {
        totalKills++;
    }

    public static void incrementEnemyCount() {
        enemyCount++;
    }

    public static int getCurrentLevel() {return currentLevel;}

    public static int getCurrentXP() {return currentXP;}

    public static int getLifetimeXP() {return lifetimeXP;}

    public static String getPlayerName() {return playerName;}

    /**
     * Returns the threshold indexed by currentLevel, or the last one past the end. With the 20
     * built-in values, level 0 needs 200000 and level 25 falls back to the final 1200000.
     */
    public static int getNextLevelXP() {
        if (xpThresholds.size() <= 0) return maxXP;
        return xpThresholds.size() > currentLevel ? xpThresholds.get(currentLevel) : xpThresholds.get(xpThresholds.count() - 1);
    }

    public static int getTotalDeaths() {return totalDeaths;}

    public static int getTotalKills() {return totalKills;}

    /**
     * Only the golden count is reported; saveTrophies stores it under the trophies key.
     */
    public static String getTrophies() {
        return goldenTrophies + "";
    }

    public static void incrementGoldenTrophies() {
        goldenTrophies++;
    }

    /**
     * Each counter defaults to 0 when its key is missing; Integer.parseInt throws
     * NumberFormatException if a stored value isn't an integer.
     */
    public static void loadData() {

        totalKills = Integer.parseInt(Storage.get("totalKills", "0"));
        totalDeaths = Integer.parseInt(Storage.get("totalDeaths", "0"));
        currentLevel = Integer.parseInt(Storage.get("currentLevel", "0"));
        currentXP = Integer.parseInt(Storage.get("currentXP", "0"));
        lifetimeXP = Integer.parseInt(Storage.get("lifetimeXP", "0"));
        // The default name takes the GameManager uuid from its fourth character on, and is saved
        // only later by saveTrophies or setPlayerName.
        playerName = Storage.get("playerName", "Player_" + GameManager.uuid.substring(3));
        goldenTrophies = Integer.parseInt(Storage.get("goldenTrophiesWon", "0"));
        silverTrophies = Integer.parseInt(Storage.get("silverTrophiesWon", "0"));
        bronzeTrophies = Integer.parseInt(Storage.get("bronzeTrophiesWon", "0"));

        isPlayerNameSet = Boolean.parseBoolean(Storage.get("isPlayerNameSet", "false"));

        JsonValue levelXpConfig = GameConfigManager.levelXpConfig;
        // If levelXpConfig or its xp array is missing, or any element fails to read, the catch
        // empties the list, discarding values already added, and loads 20 built-in thresholds
        // instead.
        try {
            xpThresholds = new ArrayList<>();

            JsonValue xpValues = levelXpConfig.get("xp");
            for (int i = 0; i < xpValues.size; i++) {
                int xpValue = xpValues.getInt(i);
                xpThresholds.add(xpValue);
            }

        } catch (Exception e) {
            // config missing or unreadable: use the built-in thresholds
            xpThresholds.clear();
            xpThresholds.add(200000);
            xpThresholds.add(200000);
            xpThresholds.add(300000);
            xpThresholds.add(300000);
            xpThresholds.add(300000);
            xpThresholds.add(500000);
            xpThresholds.add(500000);
            xpThresholds.add(500000);
            xpThresholds.add(600000);
            xpThresholds.add(600000);
            xpThresholds.add(800000);
            xpThresholds.add(800000);
            xpThresholds.add(1000000);
            xpThresholds.add(1000000);
            xpThresholds.add(1000000);
            xpThresholds.add(1000000);
            xpThresholds.add(1000000);
            xpThresholds.add(1200000);
            xpThresholds.add(1200000);
            xpThresholds.add(1200000);
        }

        xpTimer = new Timer(1.0f);
        xpTimer.start();

        // top scores are stored as "{level=score, ...}"
        levelTopScores = new DictionaryKeyValue<>();
        String temp = Storage.get("levelTopScores", "");
        temp = Storage.get("levelTopScores", "---");
        temp = temp.replace("{", "");
        temp = temp.replace("}", "");
        String[] keyValues = temp.split(",");
        // The sentinel --- marks a missing key. Otherwise each comma-separated level=score pair is
        // parsed on its own, so one malformed pair is logged and skipped without losing the rest.
        if (!temp.equals("---")) {
            for (int i = 0; i < keyValues.length; i++) {
                try {
                    String[] pairs = keyValues[i].split("=");
                    int levelNum = Integer.parseInt(pairs[0].trim());
                    int topScore = Integer.parseInt(pairs[1].trim());
                    levelTopScores.put(levelNum, topScore);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // updateXP does nothing until this is set.
        initialized = true;
    }

    public static boolean hasUnhandledLevelUp() {
        return levelUpUnhandled;
    }

    public static boolean isMaxLevel() {
        // True when thresholds are loaded and currentLevel has reached the last index (19 with the
        // built-in list), or when more than 26 abilities are active; addXP and updateXP stop in
        // either case.
        return xpThresholds != null && currentLevel >= xpThresholds.size() - 1 || AbilityManager.getActiveAbilities().size() > 26;
    }

    public static boolean isPlayerNameSetFlag() {
        return isPlayerNameSet;
    }

    public static void resetScore() {
        maxScore = 0;
        enemyCount = 0;
    }

    public static void markLevelUpHandled() {
        levelUpUnhandled = false;
    }

    /**
     * Writes the counters and the name flag, then hands name, trophies and top scores to
     * saveTrophies.
     */
    public static void saveData() {
        Storage.save("totalKills", getTotalKills() + "");
        Storage.save("totalDeaths", getTotalDeaths() + "");
        Storage.save("currentLevel", getCurrentLevel() + "");
        Storage.save("currentXP", getCurrentXP() + "");
        Storage.save("lifetimeXP", getLifetimeXP() + "");
        Storage.save("isPlayerNameSet", isPlayerNameSet + "");
        saveTrophies();
    }

    public static void saveTrophies() {
        Storage.save("trophies", getTrophies() + "");
        Storage.save("playerName", playerName + "");
        Storage.save("goldenTrophiesWon", goldenTrophies +"");
        Storage.save("silverTrophiesWon", silverTrophies +"");
        Storage.save("bronzeTrophiesWon", bronzeTrophies +"");
        // An empty map is not written, so a value already in Storage stays.
        if(levelTopScores.size() > 0) {
            Storage.save("levelTopScores", levelTopScores.toString() +"");
        }
    }

    /**
     * Converts at most one level per call and carries the excess over. For example, 250000 against
     * a 200000 threshold leaves 50000 and raises the level by one, and any further surplus waits
     * for the next call.
     */
    public static void updateXP() {
        if (!initialized) return;
        if (isMaxLevel()) return;

        int levelUpXP = PlayerDataManager.getNextLevelXP();

        if (currentXP >= levelUpXP) {
            currentXP = Math.abs(currentXP - levelUpXP);
            levelUpPending = true;
            levelUpUnhandled = true;
            currentLevel++;
        }

        // The save runs on the first timer tick after the level-up; levelUpPending keeps it armed
        // until then.
        if (xpTimer.tickFrame() && levelUpPending) {
            Storage.save("currentXP", getCurrentXP() + "");
            levelUpPending = false;
        }
    }

    public static void addXP(int id, int amount) {
        if (isMaxLevel()) return;
        currentXP += (amount * xpMultiplier);
        // Adds only the gained amount, so earlier gains are counted once.
        lifetimeXP += (amount * xpMultiplier);
        updateXP();
    }

    /**
     * Keeps the highest score per level: with 500 stored, 400 changes nothing and 600 replaces it.
     * The map reaches Storage only through saveTrophies.
     */
    public static void setTopScore(int level, int score) {
        if ((levelTopScores.get(level)) != null) {
            if (score > levelTopScores.get(level)) {
                levelTopScores.put(level, score);
            }
        } else {
            levelTopScores.put(level, score);
        }
    }

    public static void addMaxScore(int points) {
        maxScore += points;
    }

    /**
     * Levels with no recorded score report 0.
     */
    public static int getTopScore(int level) {
        return levelTopScores.get(level) != null ? levelTopScores.get(level) : 0;
    }

    /**
     * Unlike the other setters, this one persists immediately.
     */
    public static void setPlayerName(String name) {
        playerName = name;
        isPlayerNameSet = true;
        Storage.save("isPlayerNameSet", "true");
        Storage.save("playerName", playerName + "");
    }
}
