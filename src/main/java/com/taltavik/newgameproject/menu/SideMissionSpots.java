/*
 * A LevelSelectArea that also keeps its map entry's "mapPath" attribute, which is null when the
 * entry has none.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;

/**
 * A level select area of side missions: the wave modes 1006 and 1007 play its own map (attribute
 * "mapPath"), LevelInfo.getCurrentMapPath reads it from here.
 */
public class SideMissionSpots extends LevelSelectArea {
    public String mapPath;

    public SideMissionSpots(EntityMapInfo mapInfo) {
        super(mapInfo);
        mapPath = mapInfo.attributes.get("mapPath");
    }
}
