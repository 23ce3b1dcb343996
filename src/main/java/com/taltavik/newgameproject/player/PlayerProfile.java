/*
 * Keeps the player's profile in static fields backed by string key-value Storage. loadProfile
 * reads every field and uses a default for each absent key. It should run before initialize, which
 * relies on the hasSavedProfile flag it sets; otherwise initialize's save would overwrite stored
 * values with defaults. The setters write their own key as soon as the value changes, save writes
 * the core settings plus the profileSaved marker, and saveProgress adds the level position.
 * Numbers and flags are stored as strings and parsed back by getInt and getBoolean.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.Storage;

/**
 * The saved profile and settings. Each value is read from Storage by loadProfile and written back
 * under the same key when it changes.
 */
public class PlayerProfile {

    /**
     * Default for a profile with no stored lives and the value resetLives returns to; setLives
     * does not cap lives at it.
     */
    public static final int MAX_LIVES = 3;

    public static int lives = MAX_LIVES;
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    public static boolean vibrationEnabled = true;
    /**
     * Mirrors vibrationEnabled: loadProfile and setVibrationEnabled set both together, and only
     * vibrationEnabled is ever stored.
     */
    public static boolean isVibrationEnabled = true;
    public static boolean tutorialComplete;
    public static boolean loadingScreenEnabled = true;
    /**
     * True once a profileSaved marker exists in Storage; set by loadProfile and by save.
     */
    public static boolean hasSavedProfile;
    /**
     * Set by save and cleared by resetProfile; it is never stored.
     */
    public static boolean isSaved;
    public static boolean commonCrateTutorialShown;
    public static boolean rareCrateTutorialShown;
    public static int bestWave;
    public static int bestWaveMercenary;
    /**
     * Kept in memory only: no method here reads it from or writes it to Storage.
     */
    public static int currentWave;
    public static int currentAreaId;
    public static int currentLevelIndex;
    public static int stamina = 5;
    /**
     * Not stored; loadProfile uses it as the stamina default, so a first load gives 5 stamina.
     */
    public static int maxStamina = 5;
    public static int playerLevel;
    public static int rank;
    public static float xp;
    public static float rewardMultiplier = 1;
    public static int totalGadgetsPurchased;
    public static int saveMeCount;
    public static int playCount;
    /**
     * In-memory counter, never stored; this class only reads it and clears it.
     */
    public static int count;
    public static String selectedSkin = "p1";
    public static String currentSkin = "p1";
    public static String selectedCharacter = "default";
    public static GUIButtonAbstract pendingButton;

    public static void initialize() {
        // Writes only when loadProfile found no profileSaved marker, so a first launch stores its
        // defaults once and later launches keep their stored values.
        if (!hasSavedProfile) {
            save();
        }
    }

    public static void loadProfile() {
        // Only presence matters: any stored value under profileSaved, not just "true", counts as a
        // saved profile.
        hasSavedProfile = Storage.getString("profileSaved", null) != null;
        lives = getInt("lives", MAX_LIVES);
        soundEnabled = getBoolean("soundEnabled", true);
        musicEnabled = getBoolean("musicEnabled", true);
        vibrationEnabled = getBoolean("vibrationEnabled", true);
        isVibrationEnabled = vibrationEnabled;
        tutorialComplete = getBoolean("tutorialComplete", false);
        loadingScreenEnabled = getBoolean("loadingScreenEnabled", true);
        commonCrateTutorialShown = getBoolean("commonCrateTutorialShown", false);
        rareCrateTutorialShown = getBoolean("rareCrateTutorialShown", false);
        bestWave = getInt("BestWave", 0);
        bestWaveMercenary = getInt("BestWave_Mercenary", 0);
        currentAreaId = getInt("currentAreaId", 0);
        currentLevelIndex = getInt("currentLevelIndex", 0);
        // A missing stamina key starts full, at maxStamina.
        stamina = getInt("stamina", maxStamina);
        playerLevel = getInt("playerLevel", 0);
        rank = getInt("rank", 1);
        // xp is stored as a float's string, for example "12.5", so it is parsed with
        // Float.parseFloat rather than through getInt.
        xp = Float.parseFloat(Storage.getString("xp", "0"));
        totalGadgetsPurchased = getInt("total_gadgets_purchased", 0);
        saveMeCount = getInt("saveMeCount", 0);
        playCount = getInt("playCount", 0);
        selectedSkin = Storage.getString("selectedSkin", "p1");
        currentSkin = Storage.getString("currentSkin", "p1");
        selectedCharacter = Storage.getString("selectedCharacter", "default");
    }

    /**
     * Writes the settings, lives, stamina, rank and xp; the best waves, skins, counters and level
     * position are written only by their own setters or by saveProgress.
     */
    public static void save() {
        Storage.putString("profileSaved", "true");
        Storage.putString("lives", "" + lives);
        Storage.putString("soundEnabled", "" + soundEnabled);
        Storage.putString("musicEnabled", "" + musicEnabled);
        Storage.putString("vibrationEnabled", "" + vibrationEnabled);
        Storage.putString("tutorialComplete", "" + tutorialComplete);
        Storage.putString("loadingScreenEnabled", "" + loadingScreenEnabled);
        Storage.putString("stamina", "" + stamina);
        Storage.putString("rank", "" + rank);
        Storage.putString("xp", "" + xp);
        hasSavedProfile = true;
        isSaved = true;
    }

    public static void saveProgress() {
        // Writes the level position and player level first, then everything save writes, including
        // the profileSaved marker.
        Storage.putString("currentAreaId", "" + currentAreaId);
        Storage.putString("currentLevelIndex", "" + currentLevelIndex);
        Storage.putString("playerLevel", "" + playerLevel);
        save();
    }

    /**
     * Clears only the in-memory wave and saved flag; nothing is removed from Storage.
     */
    public static void resetProfile() {
        currentWave = 0;
        isSaved = false;
    }

    /**
     * The default is turned into a string and parsed back, so an absent key gives defaultValue; a
     * stored value that is not an integer makes Integer.parseInt throw NumberFormatException.
     */
    public static int getInt(String key, int defaultValue) {
        return Integer.parseInt(Storage.getString(key, "" + defaultValue));
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored
     * value reads as false.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return Boolean.parseBoolean(Storage.getString(key, "" + defaultValue));
    }

    /**
     * Returns null when the key has never been stored.
     */
    public static String loadData(String key) {
        return Storage.getString(key, null);
    }

    // Lives

    public static int getLives() {
        return lives;
    }

    public static int getRemainingLives() {
        return lives;
    }

    public static void setLives(int value) {
        // Clamped below at zero only: with 3 lives, addLives(-5) stores 0, while addLives(2)
        // stores 5, above MAX_LIVES.
        lives = Math.max(0, value);
        Storage.putString("lives", "" + lives);
    }

    public static void addLives(int amount) {
        setLives(lives + amount);
    }

    public static void resetLives() {
        setLives(MAX_LIVES);
    }

    public static void restoreLives() {
        resetLives();
    }

    // Settings

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static boolean isSoundOn() {
        return soundEnabled;
    }

    /**
     * Sound is either on or off, so the volume is either full (1) or silent (0).
     */
    public static float getSoundVolume() {
        return soundEnabled ? 1 : 0;
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        Storage.putString("soundEnabled", "" + enabled);
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        Storage.putString("musicEnabled", "" + enabled);
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
        // Both vibration flags are kept equal, so code reading either one sees the same setting.
        isVibrationEnabled = enabled;
        Storage.putString("vibrationEnabled", "" + enabled);
    }

    // Progress

    public static int getCurrentWave() {
        return currentWave;
    }

    public static int getCurrentAreaId() {
        return currentAreaId;
    }

    public static void setCurrentLevelIndex(int index) {
        currentLevelIndex = index;
        Storage.putString("currentLevelIndex", "" + index);
    }

    public static void setRank(int value) {
        rank = value;
        Storage.putString("rank", "" + value);
    }

    public static void addXp(float amount) {
        xp += amount;
        Storage.putString("xp", "" + xp);
    }

    public static int getPlayCount() {
        return playCount;
    }

    public static void onGameplayExit() {
        // The count is stored at once on every gameplay exit.
        playCount++;
        Storage.putString("playCount", "" + playCount);
    }

    public static void incrementSaveMeCount(int amount) {
        saveMeCount += amount;
        Storage.putString("saveMeCount", "" + saveMeCount);
    }

    public static int getCount() {
        return count;
    }

    public static void resetCount() {
        count = 0;
    }

    public static boolean consumeStamina(int cost) {
        // Spends only when the whole cost is available: with 5 stamina a cost of 3 leaves 2 and
        // returns true, and a second cost of 3 returns false and changes nothing.
        if (stamina < cost) {
            return false;
        }
        stamina -= cost;
        Storage.putString("stamina", "" + stamina);
        return true;
    }

    // Skins and equipment

    public static String getSelectedSkin() {
        return selectedSkin;
    }

    public static void setSelectedSkin(String skin) {
        selectedSkin = skin;
        Storage.putString("selectedSkin", skin);
    }

    public static String getSelectedSkinName() {
        return selectedSkin;
    }

    public static String getSkinName() {
        return selectedSkin;
    }

    public static void setEquippedSkin(String skin) {
        setSelectedSkin(skin);
    }

    public static String getCurrentSkin() {
        return currentSkin;
    }

    public static void setCurrentSkin(String skin) {
        currentSkin = skin;
        Storage.putString("currentSkin", skin);
    }

    public static String getSelectedCharacter() {
        return selectedCharacter;
    }

    public static void equipCharacter(String characterId) {
        selectedCharacter = characterId;
        Storage.putString("selectedCharacter", characterId);
    }

    public static void equipGun(String slot, String gunName) {
        // Guns are stored per slot under equippedGun_ plus the slot name; no field here holds
        // them.
        Storage.putString("equippedGun_" + slot, gunName);
    }

    // Items and rewards, kept as counts under the item's name

    public static void addItem(String itemName, String amount) {
        // Counts live only in Storage under item_ plus the name: with item_commonCrate at 2,
        // addItem("commonCrate", "3") stores 5. amount must be an integer string, or
        // Integer.parseInt throws.
        int total = getInt("item_" + itemName, 0) + Integer.parseInt(amount);
        Storage.putString("item_" + itemName, "" + total);
    }

    public static void addReward(String rewardName, String amount) {
        addItem(rewardName, amount);
    }

    public static void addCommonCrates(int amount) {
        addItem("commonCrate", "" + amount);
    }

    public static void addRareCrates(int amount) {
        addItem("rareCrate", "" + amount);
    }

    public static void addLegendaryCrates(int amount) {
        addItem("legendaryCrate", "" + amount);
    }

    public static int getRareLootCrates() {
        // Reads the same item_rareCrate key that addRareCrates adds to.
        return getInt("item_rareCrate", 0);
    }

    public static void addGhostModes(int amount) {
        addItem("ghostMode", "" + amount);
    }

    public static void activateGhostMode(GUIButtonAbstract button) {
        // Only records the button as pending, the same as setPendingButton; nothing here applies
        // ghost mode.
        pendingButton = button;
    }

    public static void setPendingButton(GUIButtonAbstract button) {
        pendingButton = button;
    }

    public static void onRewardCollected(String rewardKey) {
        // Deletes the given key from Storage as passed, with no prefix added.
        Storage.remove(rewardKey);
    }

    public static void onRewardedVideoWatched(String rewardName) {
        // Only a "life" reward is handled, adding one life; every other name is ignored.
        if ("life".equals(rewardName)) {
            addLives(1);
        }
    }

    /**
     * Draws nothing.
     */
    public static void paintProfile(PolygonSpriteBatch g) {
    }
}
