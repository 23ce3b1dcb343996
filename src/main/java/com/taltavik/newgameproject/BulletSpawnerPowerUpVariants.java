/*
 * Loads the player-gun map once to collect its bullet spawners, groups them by their "namespace"
 * map attribute and spreads each group's DPS budget over its spawners. All state lives in static
 * fields. loadSpawners fills spawnersByNamespace, registers each spawner in
 * PolygonMap.bulletSpawnersByName, loads DPS values on first use and builds spawnerPool from the
 * namespace keys, which nextVariant then draws from. reset drops the groups and the DPS table so
 * the next loadSpawners rebuilds both, and getSpawners, getNamespaces and nextVariant need
 * loadSpawners to have run first.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletSpawnerPowerUpVariants {
    /**
     * Maps a namespace to every spawner carrying that attribute; null before loadSpawners and
     * after reset.
     */
    public static DictionaryKeyValue<String, ArrayList<BulletSpawner>> spawnersByNamespace;
    public static PolygonMap map;
    public static NumberPool<Object> spawnerPool;
    /**
     * Maps a namespace to the DPS read from the DPS config; the "default" entry is the fallback
     * used by getDps.
     */
    public static DictionaryKeyValue<String, Float> dpsByAbility;

    /**
     * Nulling dpsByAbility makes the next loadSpawners call loadDpsValues again.
     */
    public static void reset() {
        if(spawnersByNamespace != null)
        {
            spawnersByNamespace.clear();
            spawnersByNamespace = null;
        }
        dpsByAbility = null;
    }

    /**
     * Looks the namespace up, falls back to "default", and returns 30 when the table is null or a
     * missing "default" entry fails to unbox, since both throw into the catch.
     */
    public static float getDps(String namespace) {
        try {
            if (dpsByAbility.get(namespace) != null)
                return dpsByAbility.get(namespace);
            else
                return dpsByAbility.get("default");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 30;
    }

    /**
     * Draws a namespace from the pool; if it is "deathNova" or the player's invincible variant it
     * draws once more and returns that second result without checking it again.
     */
    public static String nextVariant() {
        String variantName = (String) spawnerPool.getNext();
        //Draw once more if an excluded variant was picked
        if (variantName.equals("deathNova") || variantName.equals(Player.invincibleVariantName)) {
            variantName = (String) spawnerPool.getNext();
        }
        return variantName;
    }

    public static void loadDpsValues() {
        dpsByAbility = new DictionaryKeyValue<>();

        JsonValue dpsConfig = GameConfigManager.dpsConfig;
        AbilityInfo[] abilityInfoList = new AbilityInfo[dpsConfig.size];
        for (int i = 0; i < dpsConfig.size; i++) {
            // Each config child's name is the namespace and its string value is parsed as the DPS;
            // a non-numeric value throws NumberFormatException out of this method.
            String key = dpsConfig.get(i).name;
            float value = Float.parseFloat(dpsConfig.getString(i));
            dpsByAbility.put(key, value);
        }
        //DPS EDITOR
        if (Gdx.app.getType() == Application.ApplicationType.Desktop && Debug.debugMode) {
            Object[] keys = spawnersByNamespace.getAllKeys();
            JSONObject dpsJson = new JSONObject();

            for (int i = 0; i < keys.length; i++) {
                if(!dpsByAbility.containsKey((String) keys[i]))
                {
                    try {
                        dpsJson.put((String) keys[i], "50");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                else {
                    try {
                        dpsJson.put((String) keys[i], dpsByAbility.get((String) keys[i]) + "");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

            }

            LoadResources.writeFile("jsonFiles/sf2/dps.json", dpsJson.toString());
        }

    }

    public static void loadSpawners() {
        //To Restart spawners collection
        PolygonMap.bulletSpawnersByName = null;
        //maps creation
        map = PolygonMap.createInstance();

        map.loadMap(102, new String[]{"maps/playerGuns/playerGuns.map"}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
        //Collect every bullet spawner of the map.
        ArrayList<GameObject> spawnersList = new ArrayList<GameObject>();
        for (int i = 0; i < map.gameObjects.count(); i++) {
            GameObject e = map.gameObjects.get(i);
            if (e.name.contains("BulletSpawner")) {
                spawnersList.add(e);
            }
        }

        //Add each spawner to its corresponding namespace
        spawnersByNamespace = new DictionaryKeyValue<>();
        for (int i = 0; i < spawnersList.size(); i++) {
            BulletSpawner bulletSpawner = ((BulletSpawner) spawnersList.get(i));

            String namespace = bulletSpawner.mapInfo.attributes.get("namespace");
            // Spawners without a namespace attribute are left out of both the groups and
            // bulletSpawnersByName.
            if (namespace == null) {
                continue;
            }
            //Get the list of spawners belonging to a namespace if its null create new one.
            ArrayList<BulletSpawner> tempList = spawnersByNamespace.get(namespace);
            if (tempList == null) {
                tempList = new ArrayList<>();
            }
            //Add the spawner to the temp list and then add it again to its corresponding namespace
            tempList.add(bulletSpawner);
            spawnersByNamespace.put(namespace, tempList);

            if(PolygonMap.bulletSpawnersByName==null)PolygonMap.bulletSpawnersByName = new DictionaryKeyValue<>();
            // Keyed by spawner name plus namespace, e.g. "BulletSpawner3" in namespace "laser"
            // becomes "BulletSpawner3laser", so same-named spawners in different namespaces get
            // separate keys.
            PolygonMap.bulletSpawnersByName.put(bulletSpawner.name+namespace,bulletSpawner);
        }

        // DPS values are loaded once and kept across loadSpawners calls until reset nulls them.
        if (dpsByAbility == null) {
            loadDpsValues();
        }

        Object[] namespaceList = spawnersByNamespace.getAllKeys();

        for (int i = 0; i < namespaceList.length; i++) {
            float dps = getDps((String) namespaceList[i]);
            // Namespaces with zero or negative DPS keep whatever DPS their spawners already have.
            if (dps > 0) {
                //collect the primary spawners of a namespace
                ArrayList<BulletSpawner> tempList = new ArrayList<>();
                ArrayList<BulletSpawner> spawnerByNamespaceList = spawnersByNamespace.get((String) namespaceList[i]);
                for (int j = 0; j < spawnerByNamespaceList.size(); j++) {
                    BulletSpawner abilitySpawner = spawnerByNamespaceList.get(j);


                    //Main Spawner Only
                    boolean mainSpawner = abilitySpawner.spawnTimer.getDelay() == 0 || abilitySpawner.simultaneousBullets <= 0;
                    boolean isLaserSpawner = abilitySpawner.isSpawnLaser();

                    //Add to temp List
                    if (!mainSpawner || isLaserSpawner) {
                        tempList.add(abilitySpawner);
                    }
                }
                if (tempList.size() == 0 && Debug.debugMode) {
                    DebugScreenDisplay.showMessage("Error:- No primary spawner for this name space " + namespaceList[i], 5000);
                }
                //Divide dps by the number of primary spawners in this namespace
                float secondarySpawnerLimit = dps / tempList.size();
                for (int j = 0; j < spawnerByNamespaceList.size(); j++) {
                    spawnerByNamespaceList.get(j).setDps(secondarySpawnerLimit);

                }

            }

        }

        //Create number pool
        spawnerPool = new NumberPool<>(spawnersByNamespace.getAllKeys());
        map = null;

    }

    public static ArrayList<BulletSpawner> getSpawners(String namespace) {
        return spawnersByNamespace.get(namespace);
    }

    public static Object[] getNamespaces() {
        return spawnersByNamespace.getAllKeys();
    }

}
