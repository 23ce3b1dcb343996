/*
 * Points Gdx.files at a temporary folder and builds an empty PolygonMap before each test. It then
 * feeds EntityCreatorAlphaGuns2 entries made by MapTestSupport.entry and checks which class each
 * entry became. It also checks which of PolygonMap's static tables and which of the map's lists
 * hold the result. The name-to-class lookup and the enemy rule for names that match no class are
 * tested directly.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The creator's dispatch: a map entry of type X becomes an object of class Y in the right table. */
public class EntityCreatorAlphaGuns2Test {

    /**
     * JUnit gives each test a fresh folder, which holds the Wave.csv that useFiles writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    PolygonMap map;
    EntityCreatorAlphaGuns2 creator = new EntityCreatorAlphaGuns2();

    @Before
    public void setUp() throws Exception {
        // The files are set up first so that Wave's config is read from this test's folder before
        // any wave is created.
        MapTestSupport.useFiles(folder.getRoot());
        map = MapTestSupport.newMap();
    }

    @Test
    public void aGameObjectIsNamedAfterItsClass() {
        // Only the known class name is kept: the numeric suffix is dropped, and so is any extra
        // text after the name, as "Barrel2" shows.
        assertEquals("BulletSpawner", EntityCreatorAlphaGuns2.className("BulletSpawner.003"));
        assertEquals("ExplosiveObject", EntityCreatorAlphaGuns2.className("ExplosiveObjectBarrel2.001"));
        // The longer class name wins over a shorter one it starts with.
        assertEquals("SniperMarkerCreator", EntityCreatorAlphaGuns2.className("SniperMarkerCreator.001"));
        assertEquals("Switch", EntityCreatorAlphaGuns2.className("Switch.012"));
        // A name that matches no known class gives the empty string.
        assertEquals("", EntityCreatorAlphaGuns2.className("tank.004"));
    }

    @Test
    public void aGameObjectOfNoKnownNameIsAnEnemyOnlyWithASkeleton() {
        EntityMapInfo withSkeleton = new EntityMapInfo();
        withSkeleton.name = "helicopter.002";
        withSkeleton.properties = MapTestSupport.entry("GAMEOBJECT", "helicopter.002", "");
        // The texture entry is the skeleton folder that makes an object with an unknown name count
        // as an enemy.
        withSkeleton.properties.put("texture", "Images/GameObjects/enemies/helicopter");
        assertTrue(EntityCreatorAlphaGuns2.isEnemy(withSkeleton));

        EntityMapInfo spawner = new EntityMapInfo();
        spawner.name = "BulletSpawner.001";
        // The properties are the same, but the name is a known class, so the object is not an
        // enemy.
        spawner.properties = withSkeleton.properties;
        assertFalse(EntityCreatorAlphaGuns2.isEnemy(spawner));
    }

    @Test
    public void waveEntriesBecomeTheWaveClassesInTheirTables() {
        creator.createGameObject(map, MapTestSupport.entry("WAVE_MANAGER", "WaveManager.001", ""));
        // The wave and the spawn point name WaveManager.001 as their parent in their attributes.
        creator.createGameObject(map, MapTestSupport.entry("WAVE", "Wave.001", "parent=WaveManager.001"));
        creator.createGameObject(map, MapTestSupport.entry("SPAWNPOINT", "SpawnPoint.001", "parent=WaveManager.001"));

        // The manager goes into entitiesByName and the map's live entity list. Waves go into
        // wavesByName and spawn points into otherGameObjects.
        Entity manager = PolygonMap.entitiesByName.get("WaveManager.001");
        assertTrue(manager instanceof WaveManager);
        assertTrue(map.entities.contains(manager));

        assertTrue(PolygonMap.wavesByName.get("Wave.001") instanceof Wave);
        assertTrue(PolygonMap.otherGameObjects.get("SpawnPoint.001") instanceof WaveManagerSpawnPoint);
        // A spawn point is a place, not a live object.
        assertFalse(map.entities.contains(PolygonMap.otherGameObjects.get("SpawnPoint.001")));
    }

    @Test
    public void anObjectOfAWaveWaitsForItsWave() {
        // An object with a parentWave is registered by name but kept out of map.entities. Without
        // one, it goes into the live list at once.
        creator.createGameObject(map, MapTestSupport.entry("GAMEOBJECT", "EmptyObject.004", "parentWave=Wave.001"));
        Entity waiting = PolygonMap.gameObjectsByName.get("EmptyObject.004");
        assertTrue(waiting instanceof EmptyObject);
        assertFalse(map.entities.contains(waiting));

        creator.createGameObject(map, MapTestSupport.entry("GAMEOBJECT", "EmptyObject.005", ""));
        assertTrue(map.entities.contains(PolygonMap.entitiesByName.get("EmptyObject.005")));
    }

    @Test
    public void anObjectMadeWhileTheLevelRunsIsAddedOnce() {
        EmptyObject object = new EmptyObject(0, 0);
        // Adding the same object twice leaves one entry in both entities and gameObjects.
        EntityCreatorAlphaGuns2.addToList(map, object, "Wave.001", null);
        EntityCreatorAlphaGuns2.addToList(map, object, "Wave.001", null);
        assertEquals(1, map.entities.size());
        assertSame(object, map.gameObjects.get(0));
        assertEquals(1, map.gameObjects.size());
    }
}
