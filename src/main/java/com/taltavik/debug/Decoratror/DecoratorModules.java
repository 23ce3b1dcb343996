/*
 * The base class for decorator modules: it loads decoration groups from disk, collects terrain
 * colliders, spawns decorations at the points each settings object has generated, and removes
 * entities spawned earlier. buildDecorations reads each subfolder of a decorator folder as one
 * group. It pairs a DecoratorSettings parsed from that folder's settings.json with the asset
 * handles listed there. Subclasses decide when to regenerate points and call spawnAll, then keep
 * its result to pass to removeEntities later.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public abstract class DecoratorModules {
    public DecoratorModules() {

    }

    public static DecoratorSettings createSettings(String decoratorType, JsonValue json) {
        return new DecoratorSettings(decoratorType, json);
    }

    /**
     * Each child except settings files becomes one asset. If the child holds a PNG named after
     * itself, the handle points to that name without extension, so "rock/" with "rock/rock.png"
     * gives "rock/rock". Otherwise the child folder itself is used.
     */
    public static ArrayList<FileHandle> listAssets(String folderPath) {
        ArrayList<FileHandle> assetsFilePaths = new ArrayList<>();
        FileHandle assetFolder = Gdx.files.internal(folderPath);
        if (assetFolder.exists()) {
            for (int i = 0; i < assetFolder.list().length; i++) {
                FileHandle assetFolder2 = assetFolder.list()[i];
                // The match ignores case, so any name containing "setting", such as settings.json,
                // is skipped.
                if (!assetFolder2.name().toLowerCase().contains("setting")) {
                    if (assetFolder2.child(assetFolder2.name() + ".png").exists()) {
                        assetsFilePaths.add(assetFolder2.child(assetFolder2.name()));
                    } else {
                        assetsFilePaths.add(assetFolder2);
                    }
                }
            }
        }

        return assetsFilePaths;
    }

    /**
     * Parses the whole file and returns only its top-level "settings" object, which is null when
     * that key is absent.
     */
    public static JsonValue loadSettings(String filePath) {
        FileHandle settingsFile = Gdx.files.internal(filePath);
        String support = settingsFile.readString();
        JsonValue settingsJson = new JsonReader().parse(support);
        return settingsJson.get("settings");
    }

    /**
     * Every child of the decorator folder must contain a settings.json. Its parsed settings object
     * becomes the map key, so each group keeps its own points, position and random picks.
     */
    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> buildDecorations(String decoratorType, String decoratorPath) {
        DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> decorations = new DictionaryKeyValue<>();
        FileHandle decoratorsFolder = new FileHandle(decoratorPath);
        if (decoratorsFolder.exists()) {
            for (int i = 0; i < decoratorsFolder.list().length; i++) {
                FileHandle decoration = decoratorsFolder.list()[i];

                JsonValue settings = loadSettings(decoration.path() + "/settings.json");
                ArrayList<FileHandle> decorations2 = listAssets(decoration.path());
                decorations.put(createSettings(decoratorType, settings), decorations2);
            }

        }

        return decorations;
    }

    /**
     * Terrain means every collision polygon whose name contains "RI_Terrain". The returned list is
     * new, while the polygons in it are the ones held by PolygonMap.
     */
    public ArrayList<CollisionPoly> collectTerrain() {
        ArrayList<CollisionPoly> terrain = new ArrayList<>();
        ArrayList<CollisionPoly> diCollisionPolygons = PolygonMap.getInstance().collisionPolys;
        for (int i = 0; i < diCollisionPolygons.size(); i++) {
            if (diCollisionPolygons.get(i).name.contains("RI_Terrain")) {
                terrain.add(diCollisionPolygons.get(i));
            }
        }
        return terrain;
    }

    /**
     * Matches by name rather than by identity and scans staticEntities from the end, so removing
     * by index skips nothing. Each match is flagged as removed and moved to -999999, -999999.
     */
    public void removeEntities(DictionaryKeyValue<String, Entity> entities) {
        for (Object key : entities.keys()) {
            Entity e = entities.get((String) key);
            for (int i = PolygonMap.getInstance().staticEntities.size() - 1; i >= 0; i--) {
                Entity entityToBeDeleted = PolygonMap.getInstance().staticEntities.get(i);
                if (entityToBeDeleted.name.equals(e.name)) {
                    PolygonMap.getInstance().staticEntities.remove(i);
                    entityToBeDeleted.setRemoved(true);
                    entityToBeDeleted.position.x = -999999;
                    entityToBeDeleted.position.y = -999999;
                }
            }
        }
    }

    public abstract void onEvent(int eventType);

    public abstract void loadDecorations(String path);

    /**
     * Walks each group's points from last to first. At each point it spawns a group of random
     * assets from that group, then removes the point.
     */
    public DictionaryKeyValue<String, Entity> spawnAll(DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> decorations) {
        DictionaryKeyValue<String, Entity> nextEntities = new DictionaryKeyValue<>();
        for (Object key : decorations.keys()) {
            DecoratorSettings keySettings = (DecoratorSettings) key;
            for (int i = keySettings.points.size() - 1; i >= 0; i--) {
                ArrayList<FileHandle> assets = decorations.get(keySettings);
                // When groupMin is above 1, randomInt(-1, 1) is added to it; a groupMin of 1 or
                // less is used as it is, giving that many spawns per point.
                float amount = keySettings.groupMin > 1 ? keySettings.groupMin + PlatformService.randomInt(-1, 1) : keySettings.groupMin;
                for (int k = 0; k < amount; k++) {
                    Point picked = null;
                    // Every member of the group is placed at point i, which is removed after the group.
                    if (i < keySettings.points.size() && i >= 0)
                        picked = keySettings.points.get(i);


                    if (picked == null) continue;
                    Entity spawnedEntity = null;
                    // The shared position field on the settings object is overwritten for each
                    // spawn, and its z is the group's drawOrder rather than the point's own z.
                    keySettings.position = new Point(picked.x, picked.y, keySettings.drawOrder);
                    FileHandle asset = assets.get(PlatformService.randomIntBelow(assets.size()));
                    spawnedEntity = DebugDecorator.spawnDecoration(asset.path(), keySettings);
                    // Keyed by entity name, which the spawn routines make unique, so no entry
                    // overwrites another.
                    if (spawnedEntity != null) nextEntities.put(spawnedEntity.name, spawnedEntity);
                }
                keySettings.points.remove(i);
            }
        }
        return nextEntities;
    }

    public abstract void clearInstance();
}
