/*
 * Declares the callbacks that map loading calls into the game: three create methods split by entry
 * type, and two notifications that follow once a collider or an entity exists.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The game's side of map loading: PolygonMap.loadMap builds decorations, paths and colliders
 * itself and hands every other map entry to this callback, with the entry's key:value properties.
 */
public interface PolygonMapEntityCreator {

    /** GAMEOBJECT, WAVE_MANAGER, WAVE, SPAWNPOINT and SPAWNPOINTPLAYER entries. */
    void createGameObject(PolygonMap map, DictionaryKeyValue<String, String> properties);

    /** Entries whose type contains GUI. */
    void createGUIEntity(PolygonMap map, DictionaryKeyValue<String, String> properties, String type);

    /** CAMNODE, CINEMATICNODE, CAMRECT and every other type. */
    void createCustomObject(PolygonMap map, DictionaryKeyValue<String, String> properties, String type);

    /**
     * Receives each new collider together with the properties of the map entry it was built from.
     */
    void onColliderCreatedEvent(CollisionPoly collider, DictionaryKeyValue<String, String> properties);

    /**
     * Receives the map and each entity once it has been made.
     */
    void onEntityCreatedEvent(PolygonMap map, Entity entity);
}
