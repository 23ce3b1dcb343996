/*
 * Spawns vertical decorations in the same way as the path decorator, but its terrain is every
 * collision polygon in PolygonMap, and the unselected refresh uses generateDropPoints instead of
 * generatePoints. getInstance creates the shared object on first use, and clearInstance drops it
 * so the next call builds a new one. With entities selected in the debug editor, refresh only
 * generates points and trims them to the selection. Otherwise it removes the old spawned entities
 * and stores the new ones in the static entityCache.
 */
package com.taltavik.debug.Decoratror;

import com.badlogic.gdx.files.FileHandle;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class VerticalDecorator extends DecoratorModules{

    public static VerticalDecorator instance;

    public static DictionaryKeyValue<String, Entity> entityCache = new DictionaryKeyValue<String, Entity>();
    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> decoSettings = new DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>>();
    public ArrayList<Point> points = new ArrayList<Point>();

    /**
     * After clearInstance, the next call makes a fresh object whose decoSettings stays empty until
     * loadDecorations runs.
     */
    public static VerticalDecorator getInstance() {
        if (instance == null)
            instance = new VerticalDecorator();

        return instance;
    }

    @Override
    public void loadDecorations(String extraPath) {
        String folder = "Vertical Decorator";
        String path = extraPath + "/pathDeco";
        this.decoSettings = buildDecorations(folder, path);
    }

    /**
     * Copies the references into a new list, so callers can add to or remove from it without
     * changing PolygonMap's own collisionPolys.
     */
    @Override
    public ArrayList<CollisionPoly> collectTerrain() {
        ArrayList<CollisionPoly> list = new ArrayList<>();
        ArrayList<CollisionPoly> p = PolygonMap.getInstance().collisionPolys;

        for (int i = 0; i < p.size(); i++)
            list.add(p.get(i));

        return list;
    }

    public final void refresh()
    {
        if(DebugEntityEditor.getInstance().selectedEntities.size() > 0)
        {
            ArrayList<CollisionPoly> terrain = collectTerrain();
            for (int i = 0; i < decoSettings.getAllKeys().length; i++) {
                DecoratorSettings decoSetting = (DecoratorSettings) decoSettings.getAllKeys()[i];
                // The selected path uses generatePoints, while the spawning path below uses
                // generateDropPoints.
                decoSetting.generatePoints(terrain);
                filterPoints(decoSetting.points);
            }
            System.out.println();
            return;
        }

        if (entityCache.size() > 0){
            removeEntities(entityCache);
            entityCache=new DictionaryKeyValue<String, Entity>();
        }
        ArrayList<CollisionPoly> terrain = collectTerrain();

        // Drop points replace the ordinary points here, and the whole dictionary then goes to
        // spawnAll.
        for (int i = 0; i < decoSettings.getAllKeys().length; i++) {
            ((DecoratorSettings) decoSettings.getAllKeys()[i]).generateDropPoints(terrain);
        }
        entityCache= spawnAll(decoSettings);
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
     * Uses the same rectangle test as the path decorator: points outside the selection, in world
     * units, are removed in place and the list is returned. With upper 50 and lower 10, y 30
     * passes through the second clause.
     */
    public final ArrayList<Point> filterPoints(ArrayList<Point> points) {
        float left = Utility.screenToWorldX(DebugDecorator.getInstance().selectionLeft);
        float upper = Utility.screenToWorldY(DebugDecorator.getInstance().selectionTop);
        float right = Utility.screenToWorldX(DebugDecorator.getInstance().selectionRight);
        float lower = Utility.screenToWorldY(DebugDecorator.getInstance().selectionBottom);

        // Reverse order keeps the indices valid while removing.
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
