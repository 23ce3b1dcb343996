/*
 * Builds and keeps the static list of ten areas from the side-mission JSON and answers lookups by
 * 1-based area number. loadAreas must run after LevelInfo.levelList is filled, because it assigns
 * those levels to areas. It also clears levelSelectArea, so isUnlocked returns false until
 * something sets it again.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.platform.ArrayList;

public class AreaInfo {

    public static ArrayList<Area> areas;
    public static LevelSelectArea levelSelectArea;

    /**
     * Searches all missions of the area, selected or not, and returns 0 when no mission has the
     * type.
     */
    public static int getStaminaCost(int areaNumber, int missionType) {
        Area area = areas.get(areaNumber - 1);
        for (int i = 0; i < area.missions.size(); i++) {
            if (area.missions.get(i).missionTypeCode == missionType) {
                return area.missions.get(i).staminaCost;
            }
        }
        return 0;
    }
    public static Area getArea(int areaNumber) {
        return areas.get(areaNumber - 1);
    }

    public static void loadAreas() {
        levelSelectArea =null;
        JsonValue areasConfig = new JsonReader().parse(Gdx.files.internal("jsonFiles/sideMission.json"));
        areas = new ArrayList();
        // The first child of the JSON root holds the ten area configs in order, and area i+1 gets
        // child i.
        for (int i = 0; i < 10; i++) {
            Area area = new Area(i + 1, areasConfig.get(0).get(i));
            areas.add(area);
        }

        ArrayList<Level> allLevels = LevelInfo.levelList;
        // Levels from index 2 onward are sorted into areas by their 1-based area number; the first
        // two levels are not placed in any area.
        for (int i = 2; i < allLevels.size(); i++) {
            Level level = allLevels.get(i);
            areas.get(Integer.parseInt(level.getArea()) - 1).addLevel(level);
        }
    }

    public static boolean isUnlocked(int areaNumber){
        if(levelSelectArea==null)return false;
        if(levelSelectArea.currentArea==-999)return false;
        // With currentArea 3, areas 3 and higher answer true and areas 1 and 2 answer false.
        return levelSelectArea.currentArea<=areaNumber;
    }
}
