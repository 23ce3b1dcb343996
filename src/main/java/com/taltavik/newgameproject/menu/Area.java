/*
 * Holds one map area's side missions and levels, and keeps the area's chosen missions in Storage
 * under a per-area key. The constructor builds a MissionInfo from each child of the area's JSON
 * config. If nothing is stored yet, it then picks two missions and saves them; otherwise it
 * restores the chosen missions from the stored value. That value is a flat underscore-joined list
 * in groups of four, type_wave_slotX_slotY, which MissionInfo.saveProgress rewrites when a
 * mission's progress changes. AreaInfo adds levels after construction, and hasMissionType checks
 * only the selected missions.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class Area {

    public int areaId;
    public ArrayList<MissionInfo> missions;
    public ArrayList<MissionInfo> selectedMissions;
    public ArrayList<Level> levels;
    public NumberPool<Integer> missionTypePool;
    public NumberPool<Integer> missionIndexPool;
    public float baseMultiplier = 10;
    /**
     * Storage key holding the selected missions as groups of four fields, for example
     * "WaveChallenge_2_-999_-999_BossChallenge_0_-999_-999".
     */
    public String selectedMissionsKey;
    public final String gameOverCountKey;
    public int gameOverCount;

    public Area(int areaId, JsonValue areaConfig) {
        missionTypePool = new NumberPool<Integer>(new Integer[]{1005, 1007, 1006});
        selectedMissionsKey = areaId + "_SELECTED_MISSIONS";
        gameOverCountKey = areaId + "__GAMEOVER_COUNT";
        // The game-over count is read from a separate key and defaults to 0 when nothing is
        // stored.
        gameOverCount = Integer.parseInt(Storage.getString(gameOverCountKey, "0"));
        this.levels = new ArrayList<>();
        this.areaId = areaId;

        missions = new ArrayList<>();
        selectedMissions = new ArrayList<>();
        // Each child of the config is one mission, named by its JSON key.
        for (int i = 0; i < areaConfig.size; i++) {
            JsonValue missionConfig = areaConfig.get(i);
            MissionInfo mission = new MissionInfo(missionConfig);
            missions.add(mission);
        }

        // Indices 0 to 2 require the config to list at least three missions.
        missionIndexPool = new NumberPool<Integer>(new Integer[]{
                0,
                1,
                2
        });
        // An empty stored value means no missions have been chosen yet for this area.
        if (Storage.getString(selectedMissionsKey, "").equals("")) {
// randomly select missions
            selectedMissions.add(missions.get(missionIndexPool.getNumber()));
            selectedMissions.add(missions.get(missionIndexPool.getNumber()));
            // On first selection the slots are saved as -999 to mark them unset, and the wave is
            // the index MissionInfo drew at construction.
            String missionCodes = "";
            for (int i = 0; i < selectedMissions.size(); i++) {
                missionCodes += selectedMissions.get(i).missionType + "_" +
                        selectedMissions.get(i).waveIndex +
                        "_-999_-999";
                if (i != selectedMissions.size() - 1) missionCodes += "_";
            }

            Storage.putString(selectedMissionsKey, missionCodes);

        } else {
            String[] missions = Utility.splitByRegex(Storage.getString(selectedMissionsKey, ""), "_");
            // Steps through the saved groups four fields at a time and matches each type name
            // against the config's missions; a saved type with no match is skipped.
            for (int j = 0; j < missions.length; j = j + 4) {
                for (int i = 0; i < this.missions.size(); i++) {
                    if (this.missions.get(i).missionType.equals(missions[j])) {
                        selectedMissions.add(this.missions.get(i));
                        this.missions.get(i).waveIndex = Integer.parseInt(missions[j + 1]);
                        // A saved wave of -999 means none was chosen, so a new index is drawn from
                        // the length of timeLimits.
                        if (this.missions.get(i).waveIndex == -999) {
                            this.missions.get(i).pickRandomWaveIndex();
                        }
                        this.missions.get(i).updateDescription();
                        this.missions.get(i).slotX = Float.parseFloat(missions[j + 2]);
                        this.missions.get(i).slotY = Float.parseFloat(missions[j + 3]);
                        // saveProgress then rewrites this mission's group with its wave index and
                        // slot 0, 0, which also resets slotX and slotY.
                        this.missions.get(i).saveProgress(this.missions.get(i).waveIndex, 0, 0);
                        break;
                    }
                }
            }
        }
    }

    public void addLevel(Level level) {
        levels.add(level);
    }

    /**
     * Compares the numeric type codes of the selected missions only, not every mission in the
     * area.
     */
    public boolean hasMissionType(int missionType) {
        for (int i = 0; i < selectedMissions.size(); i++) {
            if (selectedMissions.get(i).missionTypeCode == missionType)
                return true;
        }

        return false;
    }

    /**
     * Returns true only when no level reports isAvailable, so an area with no levels counts as
     * completed.
     */
    public boolean isAllLevelsCompleted() {
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).isAvailable()) return false;
        }
        return true;
    }

    /**
     * Inner class, so saveProgress can use the enclosing area's selectedMissionsKey.
     */
    public class MissionInfo {
        public String missionType;
        public int missionTypeCode; // bossChallenge, timerChallenge, waveChallenge

        public String title;
        public String goal;

        public float[] waveValues;
        public float[] timeLimits;

        // for specific activated Wave
        public int waveIndex = -999; // which wave user must survive to get mission complete, -999 means should pick a random wave
        public float slotX = -999;
        public float slotY = -999;

        public float hpMultiplier;
        public float xpMultiplier;
        public float cashMultiplier;

        public float cashReward;
        public float goldReward;
        public int staminaCost;

        public float riflePower;
        public float pistolPower;
        public float meleePower;


        public MissionInfo(JsonValue missionInfo) {
            this.missionType = missionInfo.name;
            // Type names map to codes 1005, 1007 and 1006; any other name leaves the code at 0.
            if (missionType.equals("BossChallenge")) {
                missionTypeCode = 1005;
            } else if (missionType.equals("TimeChallenge")) {
                missionTypeCode = 1007;
            } else if (missionType.equals("WaveChallenge")) {
                missionTypeCode = 1006;
            }

            this.waveValues = parseFloatList(missionInfo.getString("Waves"));
            this.timeLimits = parseFloatList(missionInfo.getString("Timer"));
            // waveIndex starts at -999 for every new instance, so this always draws a random index
            // into the Waves list.
            if (waveIndex == -999) {
                if (waveValues != null)
                    waveIndex = PlatformService.randomInt(waveValues.length);
            }
            // Wave challenges have no time limit, so timeLimits is rebuilt as one -999 entry per
            // wave; pickRandomWaveIndex, which draws from timeLimits' length, then gives an index
            // that is also valid for waveValues.
            if (missionInfo.name.equals("WaveChallenge")) {
                timeLimits = new float[waveValues.length];
                for (int i = 0; i < waveValues.length; i++) {
                    timeLimits[i] = -999;
                }
            }

            hpMultiplier = Float.parseFloat(missionInfo.getString("hpMultiplier"));
            xpMultiplier = Float.parseFloat(missionInfo.getString("xpMultiplier"));
            cashMultiplier = Float.parseFloat(missionInfo.getString("cashMultiplier"));

            cashReward = Float.parseFloat(missionInfo.getString("cash"));
            goldReward = Float.parseFloat(missionInfo.getString("gold"));
            staminaCost = Integer.parseInt(missionInfo.getString("staminaCost"));
            // Promo builds make every mission free to start.
            if (Game.isPromoBuild)
                staminaCost = 0;


            // A missing or malformed power stops parsing at that point, and that power and any
            // after it stay 0.
            try {
                riflePower = Float.parseFloat(missionInfo.getString("riflePower"));
                pistolPower = Float.parseFloat(missionInfo.getString("pistolPower"));
                meleePower = Float.parseFloat(missionInfo.getString("meleePower"));
            }catch (Exception e){

            }

            updateDescription();

        }

        /**
         * Rewrites every saved group whose type matches this mission and updates this object's
         * wave and slot to match; groups for other missions are copied back unchanged. For
         * example, waveId 3, x 1.5 and y 2 turn "TimeChallenge_0_-999_-999" into
         * "TimeChallenge_3_1.5_2.0".
         */
        public void saveProgress(int waveId, float x, float y) {
            String missionCodes = "";
            String[] mCodes = (Utility.splitByRegex(Storage.getString(selectedMissionsKey, ""), "_"));
            for (int i = 0; i < mCodes.length; i += 4) {
                if (mCodes[i].equals(missionType)) {
                    mCodes[i + 1] = waveId + "";
                    mCodes[i + 2] = x + "";
                    mCodes[i + 3] = y + "";

                    this.slotX = x;
                    this.slotY = y;
                    this.waveIndex = waveId;
                }
            }
            for (int i = 0; i < mCodes.length; i++) {
                missionCodes += mCodes[i];
                if (i != mCodes.length - 1) missionCodes += "_";
            }
            Storage.putString(selectedMissionsKey, missionCodes);
        }

        public void pickRandomWaveIndex() {
            waveIndex = PlatformService.randomInt(timeLimits.length);
        }

        /**
         * Splits on commas and parses each piece; a piece that is not a number makes
         * Float.parseFloat throw.
         */
        public float[] parseFloatList(String numbsString) {
            String[] nStrings = Utility.splitByRegex(numbsString, ",");
            float[] nums = new float[nStrings.length];
            for (int i = 0; i < nums.length; i++) {
                nums[i] = Float.parseFloat(nStrings[i]);
            }
            return nums;
        }


        public void updateDescription() {
            if (waveIndex == -999) {
                title = " ";
            }

            // Boss missions need no wave, while other codes index waveValues by waveIndex; for
            // example, waves "5,10" with index 1 give "Complete wave 10". Any code other than 1005
            // or 1006, including 0, gets the timed text.
            if (this.missionTypeCode == 1005) {
                title = "Defeat the boss";
                goal = "Goal: Defeat the boss";

            } else if (this.missionTypeCode == 1006) {
                title = "Complete wave " + (int) waveValues[waveIndex];
                goal = "Goal: Wave " + (int) waveValues[waveIndex];

            } else {
                title = "Complete wave " + (int) waveValues[waveIndex] + " within " + Time.formatTime((int) timeLimits[waveIndex]);
                goal = "Goal: Wave  " + (int) waveValues[waveIndex];
            }

        }
    }

}
