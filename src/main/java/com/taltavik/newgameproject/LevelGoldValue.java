/*
 * Reads the level list once into a map from level index to gold, and answers lookups with 0 for
 * any index it lacks or before load has run.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Gold given for each level, by level index, read from the optional "gold" value of each level
 * in jsonFiles/levelInfo.json (0 when a level has none). Loaded by LevelInfo.loadLevelInfo.
 */
public class LevelGoldValue {

    public static DictionaryKeyValue<Integer, Integer> goldByLevel;

    public static void load() {
        goldByLevel = new DictionaryKeyValue<>();
        JsonValue root = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelInfo.json"));
        // root.get(0) is the first child of the JSON root, whose entries are the levels in order;
        // entry i becomes level i.
        for (int i = 0; i < root.get(0).size; i++) {
            goldByLevel.put(Integer.valueOf(i), Integer.valueOf(root.get(0).get(i).getInt("gold", 0)));
        }
    }

    public static int get(int levelIndex) {
        Integer gold = goldByLevel == null ? null : goldByLevel.get(Integer.valueOf(levelIndex));
        return gold == null ? 0 : gold.intValue();
    }
}
