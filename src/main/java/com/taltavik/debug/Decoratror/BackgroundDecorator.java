/*
 * Rebuilds decoration entities along terrain edges when event 113 arrives and removes them when
 * event 167 arrives, using the groups loaded from a "background" subfolder. A refresh first
 * removes the entities spawned last time. Then every group regenerates its points from the current
 * terrain colliders, and spawnAll places new entities. The returned name-to-entity map replaces
 * the static spawnedEntities field, so the next refresh or removal knows what to delete.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.files.FileHandle;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class BackgroundDecorator extends DecoratorModules {
    public static BackgroundDecorator instance;
    public static DictionaryKeyValue<String, Entity> spawnedEntities = new DictionaryKeyValue<>();
    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> decorationMap = new DictionaryKeyValue<>();

    public BackgroundDecorator() {
    }

    @Override
    public void onEvent(int eventType) {
        // rebuild the decorations on the terrain
        if (eventType == 113) {
            try {
                // Failures while rebuilding are printed and swallowed, so the key event that
                // triggered them still returns normally.
                refresh();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // remove the decorations spawned so far
        if (eventType == 167){
            removeEntities(spawnedEntities);
        }
    }

    public final void refresh() {
        // A rebuild is skipped entirely while the entity editor has any selection, and the current
        // decorations stay in place.
        if (DebugEntityEditor.getInstance().selectedEntities.size() > 0)return;
        if (spawnedEntities.size() > 0) {
            removeEntities(spawnedEntities);
            spawnedEntities = new DictionaryKeyValue<>();
        }

        ArrayList<CollisionPoly> terrainPolygons = collectTerrain();

        // Points must be regenerated before every spawn, because spawnAll removes each point it
        // uses and leaves every list empty.
        for (int i = 0; i < decorationMap.getAllKeys().length; i++) {
            ((DecoratorSettings) decorationMap.getAllKeys()[i]).generatePoints(terrainPolygons);
        }

        spawnedEntities = spawnAll(decorationMap);
    }


    @Override
    public void loadDecorations(String path) {
        // Replaces the whole map, so the points generated for the previous settings objects are
        // dropped along with them.
        decorationMap = buildDecorations("Background Decorator", path + "/background");
    }

    @Override
    public void clearInstance() {
        instance = null;
    }
}
