/*
 * Builds a manager with two waves from map entries and links them, then calls updateMovement by
 * hand to step through the sequence. The steps are: the first wave starts, waits on a spawned
 * enemy, hands over to the next wave, and finally the manager stops. Wave.002 does not wait for
 * enemies, so it ends after one update with nothing left to spawn. The last test adds a disabled
 * spawn point to see where an entity spawns when no spawn point can be used.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The wave rules: waves run in order, one ends when spawned out and (if it waits) cleared. */
public class WaveManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    PolygonMap map;
    WaveManager manager;
    Wave first;
    Wave second;

    @Before
    public void setUp() throws Exception {
        MapTestSupport.useFiles(folder.getRoot());
        map = MapTestSupport.newMap();
        ViewGameplay.playerQuery = new PlayerQuery(); // a level with no player to win
        EntityCreatorAlphaGuns2 creator = new EntityCreatorAlphaGuns2();
        creator.createGameObject(map, MapTestSupport.entry("WAVE_MANAGER", "WaveManager.001", ""));
        // Read in the reverse order: the waves still run by name.
        creator.createGameObject(map, MapTestSupport.entry("WAVE", "Wave.002", "parent=WaveManager.001;waitForEnemiesToDie=false"));
        creator.createGameObject(map, MapTestSupport.entry("WAVE", "Wave.001", "parent=WaveManager.001"));
        // Linking runs after every entry is created, so both waves exist when the manager's list
        // is filled.
        WaveManager.linkWaves(PolygonMap.wavesByName);
        manager = (WaveManager) PolygonMap.entitiesByName.get("WaveManager.001");
        first = PolygonMap.wavesByName.get("Wave.001");
        second = PolygonMap.wavesByName.get("Wave.002");
    }

    @Test
    public void wavesJoinTheirManagerInNameOrder() {
        assertEquals(2, manager.waves.size());
        assertSame(first, manager.waves.get(0));
        assertSame(second, manager.waves.get(1));
        assertSame(manager, first.waveManager);
    }

    @Test
    public void theFirstWaveStartsOnTheManagersFirstUpdate() {
        // The first update starts wave 0 only; isLastWave stays false while wave 1 remains.
        manager.updateMovement();
        assertTrue(first.waveRunning);
        assertFalse(second.waveRunning);
        assertFalse(manager.isLastWave);
    }

    @Test
    public void aWaitingWaveEndsOnlyWhenItsEnemiesAreGoneThenTheNextStarts() {
        manager.updateMovement();
        EmptyObject enemy = new EmptyObject(0, 0);
        first.onChildEvent(606, enemy);      // spawned
        // With one enemy still alive, the waiting wave keeps running and the index stays 0.
        first.updateMovement();
        assertTrue(first.waveRunning);
        assertEquals(0, manager.currentWaveIndex);

        first.onChildEvent(607, enemy);      // gone
        first.updateMovement();
        // Once the enemy is gone, the wave is marked for removal, and the manager moves to index 1
        // and starts the second wave, which is now the last.
        assertTrue(first.shouldRemove);
        assertEquals(1, manager.currentWaveIndex);
        assertTrue(second.waveRunning);
        assertTrue(manager.isLastWave);
    }

    @Test
    public void afterTheLastWaveTheManagerStops() {
        manager.updateMovement();
        // No enemy was spawned, so the waiting first wave ends after one update and hands over to
        // the second wave.
        first.updateMovement();
        second.updateMovement();   // does not wait for enemies
        assertFalse(second.waveRunning);
        assertFalse(manager.running);
        assertTrue(manager.finished);
        assertEquals(2, manager.levelData.getScore());
    }

    @Test
    public void withEverySpawnPointDisabledAnEntitySpawnsAtItsManager() {
        // The disabled spawn point is the only one linked, so findSpawnPoint falls back to the
        // manager itself.
        new EntityCreatorAlphaGuns2().createGameObject(map, MapTestSupport.entry("SPAWNPOINT", "SpawnPoint.001", "parent=WaveManager.001;enabled=false"));
        WaveManager.linkGameObjects(PolygonMap.otherGameObjects);
        first.currentEntity = new EmptyObject(0, 0);
        // eventParams names the spawn point the entity asks for.
        first.currentEntity.eventParams = new String[]{"SpawnPoint.001"};
        assertSame(manager, first.findSpawnPoint());
    }
}
