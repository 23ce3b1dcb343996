/*
 * Spawns decorations from the settings folder named in loadDecorations over collectTerrain's
 * polygons, keeping the spawned entities in the static entityCache. Unlike the other decorators,
 * refresh does nothing while the debug editor has entities selected, and there is no point filter.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.files.FileHandle;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class midBackgroundDecorator extends DecoratorModules {
    public static midBackgroundDecorator instance;

    public static DictionaryKeyValue<String, Entity> entityCache = new DictionaryKeyValue<>();
    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> decoSettings = new DictionaryKeyValue<>();
    public ArrayList<Point> points = new ArrayList<>();

    @Override
    public void onEvent(int key) {
        // 113 rebuilds the decorations, 167 removes the spawned ones
        if(key == 113)
        {
            try {
                refresh();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(key == 167){
            removeEntities(entityCache);
        }
    }

    public final void refresh() {
        // Returns before any removal, so the spawned entities stay while a selection exists.
        if(DebugEntityEditor.getInstance().selectedEntities.size() > 0){

            return;
        }
        // Old entities are removed and the cache replaced before new points are generated and
        // spawned.
        if (entityCache.size() > 0){
            removeEntities(entityCache);
            entityCache=new DictionaryKeyValue<String, Entity>();
        }
        ArrayList<CollisionPoly> terrain = collectTerrain();
        for (int i = 0; i < decoSettings.getAllKeys().length; i++) {
            ((DecoratorSettings) decoSettings.getAllKeys()[i]).generatePoints(terrain);
        }

        // The dictionary from spawnAll becomes the set that the next refresh or key 167 removes.
        entityCache=spawnAll(decoSettings);
    }

    @Override
    public void loadDecorations(String extraPath) {
        String folder = "Fixed Camera Decorator";
        String path = extraPath + "/pathDeco";
        this.decoSettings = buildDecorations(folder, path);
    }

    @Override
    public void clearInstance() {
        instance = null;
    }
}
