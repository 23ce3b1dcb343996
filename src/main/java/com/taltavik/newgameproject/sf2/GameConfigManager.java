package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.newgameproject.Game;

/**
 * Centralized manager for loading and clearing game configuration JSON files.
 */
public class GameConfigManager {

    public static JsonValue abilitiesConfig;
    public static JsonValue abilitySetConfig;
    public static JsonValue levelXpConfig;
    public static JsonValue playerSkinsConfig;
    public static JsonValue dpsConfig;

    /**
     * Loads all game configuration JSON files into memory, reusing the ones already held by Game.
     * These configs can later be accessed from this class.
     */
    public static void loadConfigs() {
        try {
            if(Game.abilitiesConfig == null)
                abilitiesConfig = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/abilities.json"));
            else
                abilitiesConfig = Game.abilitiesConfig;

            if(Game.abilitySetConfig == null)
                abilitySetConfig = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/abilitySet.json"));
            else
                abilitySetConfig = Game.abilitySetConfig;

            if(Game.playerSkinConfig == null)
                playerSkinsConfig = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/playerSkins.json"));
            else
                playerSkinsConfig = Game.playerSkinConfig;

            if(Game.dpsConfig == null)
                dpsConfig = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/dps.json"));
            else
                dpsConfig = Game.dpsConfig;


            if(Game.levelXPConfig == null)
                levelXpConfig = new JsonReader().parse(Gdx.files.internal("jsonFiles/sf2/levelXP.json"));
            else
                levelXpConfig = Game.levelXPConfig;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all loaded configs by setting them to null.
     */
    public static void clearConfigs() {
        abilitiesConfig = null;
        abilitySetConfig = null;
        levelXpConfig = null;
        playerSkinsConfig = null;
        dpsConfig = null;
    }
}
