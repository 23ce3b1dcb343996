/*
 * A GUI screen that, when initialized, gathers every LevelSelectArea among the loaded map's named
 * entities and hands them to the view's button selector for controller navigation.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * The screen of the map-driven level select (2006): after its map is loaded, the level select
 * areas of the map join the view's controller navigation.
 */
public class LevelSelectScreen extends GuiScreens {
    public ArrayList<LevelSelectArea> areas = new ArrayList<>();

    public LevelSelectScreen(int screenId, DictionaryKeyValue<String, String> settings, GUIGameView gameView) {
        super(screenId, settings, gameView);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Cleared first so that initializing again does not add the same areas twice.
        areas.clear();
        // With no loaded map, no areas are collected and nothing is registered.
        if (PolygonMap.entitiesByName == null) return;
        Iterator<String> names = PolygonMap.entitiesByName.keys();
        while (names.hasNext()) {
            Entity e = PolygonMap.entitiesByName.get(names.next());
            // instanceof also picks up subclasses such as SideMissionSpots.
            if (e instanceof LevelSelectArea) areas.add((LevelSelectArea) e);
        }
        // The areas arrive in the dictionary's key order, and nothing is registered when the view
        // or its selector is missing.
        if (gameView != null && gameView.buttonSelector != null) gameView.buttonSelector.addLevelAreas(areas);
    }

    @Override
    public void dispose() {
        areas.clear();
        super.dispose();
    }
}
