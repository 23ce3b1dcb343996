/*
 * Holds the level and game-mode state as static fields shared by menus, gameplay and saving.
 * loadLevelInfo builds the level list from levelInfo.json, then restores the unlock index, ranks
 * and availability from Storage, and finally lets the splash view finish. Mode selection sets
 * currentGameMode, and getCurrentMapPath uses it to pick a fixed survival map or a path built from
 * currentLevel. Stars, ranks and the unlock index are written back to Storage under the same keys
 * they are read from. Any method that indexes levelList needs loadLevelInfo or reset to have run
 * first.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonReader;

import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.SideMissionSpots;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class LevelInfo {

    public static ArrayList<GameMode> gameModes = new ArrayList<>();
    public static ArrayList<Level> levelList;
    public static boolean levelsDisabled;
    public static NumberPool<Level> levelPool;
    public static int selectedIndex;
    public static GameMode currentGameMode; // Current game mode
    public static int selectedLevelId;
    public static Level currentLevel;
    public static boolean initialized = false;
    /**
     * Maps "AREA<area>_MISSION<mission>" to the level's position in levelList; it is rebuilt on
     * every loadLevelInfo and read by getLevelIndex.
     */
    public static DictionaryKeyValue<String, Integer> levelIndexByKey = new DictionaryKeyValue<>();
    public static int lastUnlockedLevel;
    /**
     * Star count per level id. loadLevelStars fills it, and saveLevelStars updates it from a
     * completion percentage.
     */
    public static DictionaryKeyValue<Integer, Integer> levelStars= new DictionaryKeyValue<>();
    public static int previousLevelIndex;

    public static int missionType;
    public static int lastLevelIndex;

    /**
     * Two characters per level holding its rank, with level i at characters (i-1)*2 and (i-1)*2+1.
     */
    public static StringBuffer rankBuffer;
    public static String stateOne;
    public static String stateTwo;
    public static String stateThree;

    /**
     * Returns the level and rank fields to their starting values; levelList becomes empty rather
     * than null. The gameModes, levelStars and levelIndexByKey collections are left as they are.
     */
    public static void reset() {
        levelList = new ArrayList<>();
        levelsDisabled = false;
        levelPool = null;
        selectedIndex = 0;
        currentGameMode = null;
        selectedLevelId = 0;
        currentLevel = null;
        initialized = false;
        lastUnlockedLevel = 0;
        previousLevelIndex = 0;
        missionType = 0;
        lastLevelIndex = 0;
        rankBuffer = null;
        stateOne = "NA";
        stateTwo = "NA";
        stateThree = "NA";
    }

    public static GameMode getGameModeById(int gameModes_id) {
        for (int i = 0; i < gameModes.size(); i++) {
            if(gameModes_id == gameModes.get(i).modeId){
                return gameModes.get(i);
            }
        }
        return null;
    }

    /**
     * Deletes the asset bundles on a background thread and returns at once. FORCE_CLEAR_STORAGE is
     * stored only if the deletion did not throw, so a failed run leaves the flag unset and
     * loadLevelInfo tries again next time. ViewSplash.loadingComplete is set after the try in
     * every case, so the splash view is not held up by a failure.
     */
    public static void clearExtractedMaps(){

        Thread thread = new Thread() {
            public void run() {
                try {
                    System.out.println("deleteAllExtractedMaps");
                    AssetsBundleManager.deleteAllBundles();
                    Storage.putString("FORCE_CLEAR_STORAGE","true");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ViewSplash.loadingComplete = true;
            }
        };
        thread.start();
    }

    public static Level getCurrentLevel(){
        return currentLevel;
    }
    /**
     * Returns position 1 of levelList, not position 0.
     */
    public static Level getFirstLevel(){
        if(levelsDisabled) return null;
        return levelList.get(1);
    }

    /**
     * While a start ad is pending, every level index up to the last one counts as reachable.
     * Otherwise the stored unlock index is the limit.
     */
    public static int getMaxLevelIndex() {
        if(Game.isStartAdPending){
            return getLevelCount() -1;
        }
        return  lastUnlockedLevel;
    }

    public static void resetPlayerData(){
        GunSlotAndEquip.loadGunSlots();
        GunSlotAndEquip.doNothing();

        if(PlayerProfile.getLives() <= 0 ) {
            PlayerProfile.resetLives();
        }

        PlayerInventory.loadGadgets(null);
        InformationCenter.setBonus("airstrike",0.0F);
        InformationCenter.setBonus("adrenaline",0.0F);
        InformationCenter.setBonus(StoreConstants.Gadgets.gun_bleeding,0.0F);
        InformationCenter.setBonus(StoreConstants.Gadgets.gun_fire,0.0F);
    }

    public static String getGameModeName(int gameModeId) {
        for (int i = 0; i < gameModes.size(); i++) {
            if(gameModeId == gameModes.get(i).modeId){
                return gameModes.get(i).name;
            }
        }
        return "";
    }

    public static Level getNextLevel() {
        if(levelsDisabled) return null;

        int index = levelList.indexOf(currentLevel);
        if(index == levelList.size() - 1)   {
            return null;
        }
        return levelList.get(index + 1);
    }

    /**
     * Game modes must exist before anything selects one. Only game 1 loads levels from JSON, and
     * initBonusPool reads levelList, so for other values it works on whatever list is already
     * there.
     */
    public static void startGameMode(int game) {
        initGameModes();
        setCurrentLevelId(game);
        switch (game) {
            case 1:
                loadLevelInfo();
                break;
            case 2:
                doNothing();
                break;
        }
        initialized = true;
        levelsDisabled = false;
        AreaInfo.loadAreas();
        initBonusPool(Game.minRandomLevel,Game.maxRandomLevel);
    }

    /**
     * Replaces the list each call, so GameMode instances from an earlier call are dropped.
     */
    public static void initGameModes() {
        gameModes = new ArrayList<>();

        gameModes.add(new GameMode(1001));
        gameModes.add(new GameMode(ViewSurvival.SURVIVAL_MODE));
        gameModes.add(new GameMode(1004));
        gameModes.add(new GameMode(1005));
        gameModes.add(new GameMode(1007));
        gameModes.add(new GameMode(1006));
        gameModes.add(new GameMode(1008));
        gameModes.add(new GameMode(1009));
    }

    public static boolean isAtOrPastLastUnlocked(int id) {
        // True when id is at or past the stored index; loadLevelInfo negates it and also admits
        // the id equal to lastUnlockedLevel, so levels up to that index become available.
        return (id >= lastUnlockedLevel);
    }

    public static boolean isMissionType33() {
        return missionType == 33;
    }

    /**
     * The loop does not stop at a match, so every entry with this id is started, and the last one
     * becomes currentGameMode. An unknown id leaves currentGameMode unchanged.
     */
    public static void selectGameMode(int gameModeId) {
        for (int i = 0; i < gameModes.size(); i++) {
            if (gameModes.get(i).modeId == gameModeId) {
                currentGameMode = gameModes.get(i);
                gameModes.get(i).start();
            }
        }
    }

    /**
     * Updates memory and Storage together, so the unlock survives a restart.
     */
    public static void setLastUnlockedLevel(int levelIndex) {
        lastUnlockedLevel = levelIndex;
        Storage.putString("lastLevelUnlocked_NEW", levelIndex+"");
    }

    public static void clearCurrentLevel() {
        currentLevel =null;
    }

    /**
     * The old key is used whenever it exists; otherwise the _NEW key is read. An empty string gets
     * "00" for each level, so every level starts unranked. A string shorter than the level count
     * minus 4 is rebuilt by expandRankString. Each pair is parsed as a number into levelNumber;
     * for example, "03" at characters 4 and 5 gives level 3 a rank of 3, which marks it finished.
     */
    public static void loadLevelRanks(){
        if(Storage.getString("InGameRankKeyEpisode1",null)!= null) {
            rankBuffer = new StringBuffer(Storage.getString("InGameRankKeyEpisode1", ""));
        } else{
            rankBuffer = new StringBuffer(Storage.getString("InGameRankKeyEpisode1_NEW", ""));
        }
        if (rankBuffer.toString().equals("")) {
            for (int i = 0; i < levelList.size(); i++) {
                rankBuffer.append("00");
            }
        } else if (rankBuffer.length() < levelList.size() - 4) {
            rankBuffer = new StringBuffer(expandRankString(rankBuffer));
        }
        for (int i = 1; i < levelList.size(); i++) {
            String r = "" + rankBuffer.charAt((i - 1) * 2) + rankBuffer.charAt((1 + (i - 1) * 2));
            levelList.get(i).levelNumber = Integer.parseInt(r); // Set rank with level data
            if (levelList.get(i).levelNumber > 0) {
                // a level with a rank above zero has been completed
                levelList.get(i).setFinished(true);
            }
        }
    }

    /**
     * Writes the value back at once, so the key exists after the first launch even when it fell
     * back to "0".
     */
    public static void loadLastUnlockedLevel(){
        lastUnlockedLevel = Integer.parseInt(Storage.getString("lastLevelUnlocked_NEW", "0"));
        Storage.putString("lastLevelUnlocked_NEW", lastUnlockedLevel+"");
    }

    /**
     * A level with no stored value gets 0 here. getLevelStars only returns its default of 1 for
     * ids this loop never reached.
     */
    public static void loadLevelStars( ){
        for (int i = 0; i < ViewLevelSelect.levelCount; i++) {
            levelStars.put(Integer.valueOf(i),Integer.valueOf(Integer.parseInt(Storage.getString("LevelStarInfo_Level"+i,"0"))));
        }
    }

    /**
     * The level is chosen from bonusPool and then renamed "Bonus Mission <area>-<mission>" and
     * hidden.
     */
    public static void startBonusMission() {
        Debug.print("" + bonusPool.next());
        selectLevelById(bonusPool.next());

        currentLevel.hidden = true;
        currentLevel.setDisplayName("Bonus Mission " + currentLevel.getArea() + "-" + currentLevel.getMission());
        currentLevel.setName("Bonus Mission");
    }

    public static int getLevelStars(int id) {
        if (levelStars.get(Integer.valueOf(id)) == null) {
            return 1;
        } else {
            return levelStars.get(Integer.valueOf(id)).intValue();

        }
    }

    public static NumberPool<Integer> bonusPool;
    public static Integer[] bonusIds;

    /**
     * The bounds are clamped before the pool is built, and each entry is one less than its level
     * number. For example, (3, 20) with 50 levels gives min 10 and max 20, so the pool holds 9
     * through 19. (12, 5) falls back to 10 through 49 and holds 9 through 48. A max above the list
     * size is cut to the size, so the last entry is size-1.
     */
    public static void initBonusPool(int minRandomLevel, int maxRandomLevel) {
        int min = minRandomLevel;
        int max = maxRandomLevel;
        if (min < 10) {
            min = 10;
        }
        if (max < min) {
            max = levelList.size() - 1;
            min = 10;
        }
        if (max > levelList.size()) {
            max = levelList.size();
        }
        Integer[] pool = new Integer[max - min + 1];
        for (int i = min; i <= max; i++) {
            pool[i - min] = i - 1;
        }
        bonusPool = new NumberPool<>(pool);
        bonusIds = pool;
    }

    /**
     * Unlike resetPlayerData, this leaves gadget loading and the airstrike bonus untouched.
     */
    public static void resetGadgets() {
        GunSlotAndEquip.loadGunSlots();
        GunSlotAndEquip.doNothing();

        if(PlayerProfile.getLives() <= 0 ) {
            PlayerProfile.resetLives();
        }

        InformationCenter.setBonus("adrenaline",0.0F);
        InformationCenter.setBonus(StoreConstants.Gadgets.gun_bleeding,0.0F);
        InformationCenter.setBonus(StoreConstants.Gadgets.gun_fire,0.0F);
    }

    /**
     * Besides starting the mode, this loads its armoury. For every mode other than 1001 it also
     * runs the actions parsed from the comma-separated action string against the PolygonMap
     * instance.
     */
    public static void selectGameModeByName(String gameModeName) {
        for (int i = 0; i < gameModes.size(); i++) {
            if (gameModes.get(i).name.equals(gameModeName)) {
                currentGameMode = gameModes.get(i);
                gameModes.get(i).start();
                GunSlotAndEquip.loadLevelArmoury(currentGameMode.modeId);

                if(currentGameMode.modeId != 1001){
                    ButtonAction[] buttons = Utility.parseButtonActions("unhide>s_GUNS.048,unhide>s_GUNS.043",(GUIButtonAbstract)null);
                    for (int j=0; j < buttons.length;j++){
                        buttons[j].execute(PolygonMap.getInstance(),null);
                    }
                }
            }
        }
    }

    public static void setCurrentLevelId(int id) {
        selectedLevelId = id;
    }

    /**
     * Does nothing while levels are disabled. A match also switches the mode to 1001 before making
     * the level current, and no match shows an error.
     */
    public static void selectLevelById(int levelId) {
        if(levelsDisabled) return;

        for (int i = 0; i < levelList.size(); i++) {
            Level level = levelList.get(i);
            if (levelId == level.getId()) {
                selectGameMode(1001);
                setCurrentLevel(level);
                return;
            }
        }
        GameError.showError("Level not found in list: " + levelId);
    }

    /**
     * Both strings must equal the level's own area and mission strings exactly. The match is then
     * selected again by id, which also forces mode 1001.
     */
    public static void selectLevelByAreaMission(String area, String mission) {

        for (int i = 0; i < levelList.size(); i++) {
            Level levelInfo = levelList.get(i);
            if (mission.equals(levelInfo.getMission()) && area.equals(levelInfo.getArea())) {
                selectLevelById(levelInfo.getId());
                return;
            }
        }
        GameError.showError("Level not found in list: " + area + "mission " + mission);
    }

    /**
     * Each derived name comes from an InformationCenter lookup keyed by one of the level's gun
     * levels. When the lookup returns null, the level's own field is used instead: tilesetName,
     * sceneName, backgroundName or musicName.
     */
    public static void setCurrentLevel(Level level) {
        if (level != currentLevel) ViewGameplay.checkpointInfo = null; // a checkpoint holds in its own level
        currentLevel = level;
        currentLevel.mapName = InformationCenter.findNameByValue(level.secondaryGunLevel);
        if (currentLevel.mapName == null) currentLevel.mapName = level.tilesetName;
        currentLevel.iconName = InformationCenter.findFirstNameByValue(level.primaryGunLevel);
        if (currentLevel.iconName == null) currentLevel.iconName = level.sceneName;
        currentLevel.prefabName = InformationCenter.findSecondNameByValue(level.primaryGunLevel);
        if (currentLevel.prefabName == null) currentLevel.prefabName = level.backgroundName;
        currentLevel.layoutName = InformationCenter.findItemNameByRank((float) level.specialGunLevel);
        if (currentLevel.layoutName == null) currentLevel.layoutName = level.musicName;
    }

    public static int getLevelCount() {
        return levelList.size();
    }

    /**
     * Multiples of 5, including 0, count; for example 10 is a milestone and 12 is not.
     */
    public static boolean isMilestoneLevel(int id) {
        if (id % 5 == 0) {
            return true;
        }
        return false;
    }

    public static Level getLevelById(int id) {
        for (int i = 0; i < levelList.size(); i++) {
            if (id == levelList.get(i).getId()) {
                return levelList.get(i);
            }
        }
        return null;
    }

    public static String getLevelArea(int id) {
        return getLevelById(id).getArea();
    }

    /**
     * Entry i of the first child of the JSON root becomes the level at position i. Its key is
     * added to levelIndexByKey so rank expansion can find levels by area and mission.
     */
    public static void loadLevelInfo() {

        levelIndexByKey = new DictionaryKeyValue<>();
        levelList = new ArrayList<>();
        JsonReader parser = new JsonReader();
        JsonValue root = parser.parse(Gdx.files.internal("jsonFiles/levelInfo.json"));

        for (int i = 0; i < root.get(0).size; i++) {
            Level level = Level.load(i,root.get(0).get(i));
            levelIndexByKey.put("AREA"+level.getArea()+"_MISSION"+level.getMission(),Integer.valueOf(i));
            levelList.add(level);
        }
        lastLevelIndex = levelList.size() -1;
        ViewLevelSelect.levelCount = levelList.size(); // level clear reads it before any level map is built

        // The unlock index must be loaded before the availability loop, and ranks need the full
        // list. Together the two checks in the loop admit every id up to and including
        // lastUnlockedLevel; with lastUnlockedLevel 4, ids 0 to 4 are available.
        loadLastUnlockedLevel();
        loadLevelRanks();

        for (int i = 0; i < levelList.size(); i++) {
            levelList.get(i).setAvailable(!isAtOrPastLastUnlocked(levelList.get(i).getId()) || levelList.get(i).getId() == lastUnlockedLevel);
        }
        LevelGoldValue.load();

        // extracted maps are cleared once, then the splash view may continue
        if(Storage.getString("FORCE_CLEAR_STORAGE",null) == null && Game.remoteValueOne != -999){
            clearExtractedMaps();
        }
        else {
            ViewSplash.loadingComplete = true;
        }
    }

    /**
     * Mode 1001 goes to view 506 and every other mode goes to the gameplay view. A null
     * currentGameMode is not handled.
     */
    public static void launchGameMode() {
        if (currentGameMode.modeId == 1001) {
            Game.transitionToView(506);
            return;
        }
            Game.transitionToView(Constants.GAMEPLAY_VIEW);
    }

    public static void doNothing() {
    }

    public static void unlockFirstLevel() {
        findLevelById(1).setAvailable(true); // first level always unlocked
    }

    /**
     * Takes currentLevel's id plus one as a position in levelList, so ids and positions are
     * treated as the same. The stored unlock index moves forward only when the next id is at or
     * past it, so replaying an early level never lowers it.
     */
    public static void unlockNextLevel() {
        Level nextLevel = levelList.get(currentLevel.getId() + 1);
        if (isAtOrPastLastUnlocked(nextLevel.getId())) {
            setLastUnlockedLevel(nextLevel.getId());
        }
        levelList.get(nextLevel.getId()).setAvailable(true);
        nextLevel.setAvailable(true);
    }

    public static Level findLevelById(int id) {
        for (int i = 0; i < levelList.size(); i++) {
            Level level = levelList.get(i);
            if (id == level.getId()) {
                return level;
            }
        }
        return null;
    }

    /**
     * The mission is padded to two digits to match the stored keys; for example, area 1 mission 5
     * looks up "AREA1_MISSION05".
     */
    public static int getLevelIndex(int areaId,int missionId) {
        return levelIndexByKey.get("AREA"+areaId+"_MISSION"+formatTwoDigits(missionId)).intValue();
    }

    public static String formatTwoDigits(int number) {
        if(number < 10){
            return "0"+number;
        } else {
            return ""+number;
        }
    }

    /**
     * Modes other than 1001 get a fixed survival path, with a separate map on low-memory devices
     * for two of them, or the side-mission area's path. Mode 1001 or no mode falls through to the
     * current level's path.
     */
    public static String getCurrentMapPath() {
        if (currentGameMode != null) {
            switch (currentGameMode.modeId) {
                case 1001:
                    break;

                case ViewSurvival.SURVIVAL_MODE:
                    if (PlatformService.isLowMemoryDevice()) {
                        return "maps/survival/saviour_1GB/saviour.map";
                    } else {
                        return "maps/survival/saviour/saviour.map";
                    }

                case 1004:
                    if (PlatformService.isLowMemoryDevice()) {
                        return "maps/survival/mercenary_1GB/mercenary.map";
                    } else {
                        return "maps/survival/mercenary/mercenary.map";
                    }

                case 1008:
                    return "maps/survival/bossRush/bossRush.map";

                case 1009:
                    return "maps/survival/timeTrial/timeTrial.map";

                case 1005:
                    return "maps/survival/bossAreas/bossAreas.map";
                case 1007:
                case 1006:
                    return ((SideMissionSpots)AreaInfo.levelSelectArea).mapPath;
                default:
                    return null;
            }
        }
        return getLevelMapPath(getCurrentLevel());
    }

    /**
     * For a mode other than 1001 this defers to getCurrentMapPath, which returns from its switch
     * for those modes, so the two do not call each other endlessly. Otherwise a level named
     * "prologue" in any letter case gets a fixed map.
     */
    public static String getLevelMapPath(Level level) {
        if(currentGameMode!=null&&currentGameMode.modeId != 1001) {

            return getCurrentMapPath();
        }else if(currentGameMode!=null&&currentGameMode.modeId != 1001) {

            return getCurrentMapPath();
        }
        if(level.getName().equalsIgnoreCase("prologue")){
            return   "maps/episode1/prologue/prologue.map";
        } else{
            return getLevelFolder(level) + "/mission" + level.getMission() + ".map";
        }
    }

    /**
     * For example, world 1, area 2 and mission "03" give "maps/episode1/area02/mission03", and the
     * map file becomes mission03.map inside it.
     */
    public static String getLevelFolder(Level level) {
        return "maps/episode" + level.getWorld() + "/area0" + level.getArea() + "/mission" + level.getMission();
    }

    /**
     * Below 40 or NaN gives 1 star, 40 up to but not including 70 gives 2, and 70 or more gives 3;
     * for example, 65 gives 2. The result is always written to the LevelCurrent key. The
     * best-score key keeps a higher earlier value, so a stored 3 is not replaced by a new 2.
     */
    public static void saveLevelStars(float percentage) {
        if (!(percentage < 40.0F) && !Float.isNaN(percentage)) {
            if (percentage < 70.0F) {
                levelStars.put(Integer.valueOf(currentLevel.getId()), Integer.valueOf(2));
            } else {
                levelStars.put(Integer.valueOf(currentLevel.getId()), Integer.valueOf(3));
            }
        } else {
            levelStars.put(Integer.valueOf(currentLevel.getId()), Integer.valueOf(1));
        }
        Storage.putString("LevelStarInfo_LevelCurrent" + currentLevel.getId(),
                "" + String.valueOf(levelStars.get(Integer.valueOf(currentLevel.getId()))));
        // keep the best star count already stored
        if (Storage.getString("LevelStarInfo_Level" + currentLevel.getId(), "0") != null
                && Integer.parseInt(Storage.getString("LevelStarInfo_Level" + currentLevel.getId(), "0"))
                > levelStars.get(Integer.valueOf(currentLevel.getId())).intValue()) {
            return;
        }
        Storage.putString("LevelStarInfo_Level" + currentLevel.getId(),
                "" + String.valueOf(levelStars.get(Integer.valueOf(currentLevel.getId()))));
    }

    /**
     * The cases fall through: area 1 sets all three values, area 2 sets the second and third, and
     * area 3 only the third. Any other area changes nothing.
     */
    public static void setRankKey(int area, String letterRank) {
        switch(area){

            case 1:
                stateOne = letterRank;
                stateTwo = letterRank;
            case 2:
                stateTwo = letterRank;
            case 3:
                stateThree = letterRank;
                break;
        }
    }

    public static String getRankKey(int key) {
        switch(key){
            case 1:
                return stateOne;
            case 2:
                return stateTwo;
            case 3:
                return stateThree;
            default:
                break;
        }
        return "NA";
    }

    public static void resetRankKeys() {
        stateThree =  "NA";
        stateTwo =  "NA";
        stateOne =  "NA";
    }

    /**
     * Drops the first four characters, then copies each two-character chunk into every position
     * from the previous split index up to the level index named by the next "area-mission" entry
     * in levelSplit.json. For example, if the first two entries map to indexes 5 and 8, the first
     * chunk is repeated 5 times and the second 3 times. The result replaces the old storage key
     * with the _NEW one.
     */
    public static String expandRankString(StringBuffer rankBuffer) {
        String letterStrings = rankBuffer.substring(4);

        String targetString = "";
        JsonReader parser = new JsonReader();
        JsonValue root = parser.parse(Gdx.files.internal("jsonFiles/levelSplit.json"));
        int previousindex = 0;
        for (int i = 0,splitIndex=0; i < letterStrings.length();splitIndex++) {

            String entry = root.getString(splitIndex);
            int intToChange = getLevelIndex(Integer.parseInt(Utility.splitString(entry, "-")[0]),
                    Integer.parseInt(Utility.splitString(entry, "-")[1]));

            String chunk = letterStrings.substring(i, i + 2);
            for (int j = 0; j < intToChange-previousindex; j++) {
                targetString += chunk;
            }
            previousindex = intToChange;
            i +=2;
        }
        Storage.remove("InGameRankKeyEpisode1");
        Storage.putString("InGameRankKeyEpisode1_NEW", targetString);
        return targetString;
    }

    public static boolean isWaterLevel() {
        return missionType == 11;
    }

    public static boolean isAirLevel() {
        return missionType == 22;
    }

    public static int getLastUnlockedLevel() {
        return lastUnlockedLevel;
    }

    public static int getUnlockedLevel() {
        return getLastUnlockedLevel();
    }

    public static DictionaryKeyValue<Integer, String> levelAbilities = new DictionaryKeyValue<>();

    // The ability picked for a level number in the level select.
    public static void setLevelAbility(int levelNumber, String abilityId) {
        levelAbilities.put(Integer.valueOf(levelNumber), abilityId);
    }

    // Stores the unlock index under the key loadLastUnlockedLevel reads.
    public static void save() {
        Storage.putString("lastLevelUnlocked_NEW", lastUnlockedLevel + "");
    }
}
