/*
 * Builds path decorations from a settings folder and spawns entities at points generated over the
 * terrain. loadDecorations fills decoSettings through buildDecorations, and refresh asks each
 * DecoratorSettings key to generate points over collectTerrain's polygons. While the debug entity
 * editor has entities selected, refresh only trims each setting's points to the selection
 * rectangle and spawns nothing. Otherwise it removes the last spawned entities and stores the new
 * ones from spawnAll in the static entityCache.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.files.FileHandle;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class PathDecorator extends DecoratorModules {
    public static PathDecorator instance;

    /**
     * Static, so the spawned entities are shared by every PathDecorator object and stay after
     * clearInstance; refresh and key 167 replace it with a fresh dictionary after removal.
     */
    public static DictionaryKeyValue<String, Entity> entityCache = new DictionaryKeyValue<String, Entity>();
    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> decoSettings = new DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>>();
    public ArrayList<Point> points = new ArrayList<Point>();
    @Override
    public void loadDecorations(String extraPath) {
        String folder = "Path Decorator";
        String path = extraPath + "/pathDeco";
        this.decoSettings = buildDecorations(folder, path);
    }
    public final void refresh()
    {
        if(DebugEntityEditor.getInstance().selectedEntities.size() > 0){
            ArrayList<CollisionPoly> terrain = collectTerrain();

            // Each key is a DecoratorSettings whose own points list is filled by generatePoints
            // and then filtered in place.
            for (int i = 0; i < decoSettings.getAllKeys().length; i++) {
                DecoratorSettings decoSetting = (DecoratorSettings) decoSettings.getAllKeys()[i];
                decoSetting.generatePoints(terrain);
                filterPoints(decoSetting.points);
            }
            System.out.println();
            return;
        }
        // Entities from the last spawn go to removeEntities and the cache is emptied before new
        // points are made.
        if (entityCache.size() > 0){
            removeEntities(entityCache);
            entityCache=new DictionaryKeyValue<String, Entity>();
        }
        ArrayList<CollisionPoly> terrain = collectTerrain();

        for (int i = 0; i < decoSettings.getAllKeys().length; i++) {
            ((DecoratorSettings) decoSettings.getAllKeys()[i]).generatePoints(terrain);
        }
        entityCache=spawnAll(decoSettings);
    }

    @Override
    public void clearInstance() {
        instance = null;
    }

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
            entityCache=new DictionaryKeyValue<String, Entity>();
        }
    }
    /**
     * Removes in place every point outside the selection rectangle, converted to world
     * coordinates, and returns the same list. Each axis test accepts either corner order, so a
     * drag from right to left still works: with left 300 and right 100, x 200 passes through the
     * second clause.
     */
    public final ArrayList<Point> filterPoints(ArrayList<Point> points) {
        float left = Utility.screenToWorldX(DebugDecorator.getInstance().selectionLeft);
        float upper = Utility.screenToWorldY(DebugDecorator.getInstance().selectionTop);
        float right = Utility.screenToWorldX(DebugDecorator.getInstance().selectionRight);
        float lower = Utility.screenToWorldY(DebugDecorator.getInstance().selectionBottom);

        // Walks backwards so remove(i) does not shift the indices still to be visited.
        for (int i = points.size() - 1; i >= 0; i--) {
            Point p = points.get(i);

            if (((p.x >= left && p.x <= right) || (p.x >= right && p.x <= left)) && ((p.y >= upper && p.y <= lower) || (p.y >= lower && p.y <= upper))) {
                System.out.println();
            }
            else
                points.remove(i);
        }
        return points;
    }
}
