/*
 * One grid cell: a fixed world rectangle derived from its id, plus several collections of the
 * objects over it. Paint entities are gathered in two phases. addEntity appends to lists while
 * loading, and initialize then copies those lists into arrays and clears them; the index and count
 * getters read only the arrays. addEntityToMaps files an entity into keyed maps by collision,
 * lock, type and visibility, and polygons go into a map keyed by collision id. deallocate clears
 * the four maps and sets them to null, after which those getters return null.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;

public class GridCell {
    public int row;
    public int column;
    public boolean dirty = false;
    public float minX, maxX, minY, maxY, centerX, centerY;
    public ArrayList<Entity> entityList = new ArrayList<Entity>();
    public ArrayList<Entity> specialList = new ArrayList<Entity>();
    public HashSet<Entity> entitySet = new HashSet<Entity>();

    public DictionaryKeyValue<Integer, CollisionPoly> polygonMap = new DictionaryKeyValue<Integer, CollisionPoly>();
    public DictionaryKeyValue<Integer, Entity> entityMap = new DictionaryKeyValue<Integer, Entity>();
    public DictionaryKeyValue<Integer, GameObject> gameObjectMap = new DictionaryKeyValue<Integer, GameObject>();
    public DictionaryKeyValue<Integer, Entity> keyedEntityMap = new DictionaryKeyValue<Integer, Entity>();
    public int cellId;
    public Entity[] entities;
    public Entity[] specialEntities;

    public GridCell(int id, int columnCount, int cellWidth, int cellHeight, float originX, float originY) {
        this.cellId = id;
        // Row and column come from the row-major id. For example, id 6 with 4 columns is row 1,
        // column 2.
        row = id / columnCount;//   For 1 2 same row
        column = id % columnCount;    // For 1 3 same column

        minX = originX + (column * cellWidth);
        maxX = minX + (cellWidth);
        minY = originY + (row * cellHeight);
        maxY = minY + (cellHeight);
        // cellWidth / 2 is integer division, so an odd width rounds the centre down; a width of
        // 1295 gives an offset of 647.
        centerX = minX + (cellWidth / 2);
        centerY = minY + (cellHeight / 2);
    }

    /**
     * Must run after the loading addEntity calls and before any paint or update getter; until then
     * both arrays are null.
     */
    public void initialize() {
        entities = new Entity[entityList.size()];

        for (int i = 0; i < entities.length; i++) {
            entities[i] = entityList.get(i);
        }

        // The lists are emptied, so entities added later appear only after another initialize, and
        // that call replaces the arrays with just those later entities.
        entityList.clear();

        specialEntities = new Entity[specialList.size()];

        for (int i = 0; i < specialEntities.length; i++) {
            specialEntities[i] = specialList.get(i);
        }
        specialList.clear();
    }

    public Entity getPaintEntity(int i) {
        return entities[i];
    }

    public Entity getUpdateEntity(int i) {
        return specialEntities[i];
    }

    public void addEntity(Entity foundEntity) {
        entityList.add(foundEntity);
        // Entities of type 99913 go into both lists, so they are both painted and returned by the
        // update getters.
        if (foundEntity.typeId == 99913) {
            specialList.add(foundEntity);
        }
    }

    public int getUpdateEntityCount() {
        return specialEntities.length;
    }

    public int getPaintEntityCount() {
        return entities.length;
    }

    /**
     * Only the four keyed maps are cleared and set to null; entitySet and the arrays are left as
     * they are.
     */
    public void deallocate() {
        if (polygonMap != null) {
            polygonMap.clear();
        }
        polygonMap = null;
        if (entityMap != null) {
            entityMap.clear();
        }
        if (keyedEntityMap != null) {
            keyedEntityMap.clear();
        }
        if (gameObjectMap != null) {
            gameObjectMap.clear();
        }

        keyedEntityMap = null;
        entityMap = null;
        gameObjectMap = null;
    }

    public HashSet<Entity> getEntitySet() {
        return entitySet;
    }

    public DictionaryKeyValue<Integer, Entity> getEnemies() {
        return keyedEntityMap;
    }

    public DictionaryKeyValue<Integer, Entity> getEntities() {
        return entityMap;
    }

    public DictionaryKeyValue<Integer, GameObject> getGameObjects() {
        return gameObjectMap;
    }

    public DictionaryKeyValue<Integer, CollisionPoly> getCollisionPolys() {
        return polygonMap;
    }

    /**
     * One entity can land in several maps. entityMap and gameObjectMap are keyed by boxedId, while
     * the map returned by getEnemies is keyed by entityId and holds type 309 only.
     */
    public void addEntityToMaps(Entity object) {
        if (object.hasCollision()) {
            entityMap.put(object.boxedId, object);
        }
        if (object.locked) {
            // Locked entities store their gameObject, not the entity itself.
            gameObjectMap.put(object.boxedId, object.gameObject);
        }
        if (object.typeId == 309) {
            keyedEntityMap.put(object.entityId, object);
        }
        if (object.visible) {
            entitySet.add(object);
        }
    }

    public void addPolygon(CollisionPoly collisionPoly) {
        polygonMap.put(collisionPoly.collisionId, collisionPoly);
    }

    public void drawCell(PolygonSpriteBatch g, Point cameraPos) {
        // Draws the left, right, top and bottom edges in order, each shifted by the camera
        // position and using the camera border width as the line width.
        Bitmap.drawLine(g, minX - cameraPos.x, minY - cameraPos.y, minX - cameraPos.x, maxY - cameraPos.y, (int) CameraController.borderWidth, 255, 69, 0, 255);
        Bitmap.drawLine(g, maxX - cameraPos.x, minY - cameraPos.y, maxX - cameraPos.x, maxY - cameraPos.y, (int) CameraController.borderWidth, 255, 69, 0, 255);
        Bitmap.drawLine(g, maxX - cameraPos.x, minY - cameraPos.y, minX - cameraPos.x, minY - cameraPos.y, (int) CameraController.borderWidth, 255, 69, 0, 255);
        Bitmap.drawLine(g, maxX - cameraPos.x, maxY - cameraPos.y, minX - cameraPos.x, maxY - cameraPos.y, (int) CameraController.borderWidth, 255, 69, 0, 255);
    }
}
