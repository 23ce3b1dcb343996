/*
 * Keeps an ordered list of waves and steps through it. updateMovement starts the first wave once
 * the manager runs, and each finished wave calls onWaveEnded, which drops ended waves from
 * activeWaves, counts the wave and starts the next through startNextWave. Past the end it either
 * replays through restartWaves or marks the manager finished. The static link methods must run
 * before the first update, since an empty wave list makes startNextWave return false at once;
 * updateMovement then watches aliveCount on all waves to grant victory a single time.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * A WAVE_MANAGER map entry: runs its waves one after another. Waves and SPAWNPOINT entries name
 * their manager with the "parent" attribute; PolygonMap.buildGrid links them through linkWaves and
 * linkGameObjects, and the waves run in the order of their names (Wave.001, Wave.002 ...).
 *
 * The manager starts its first wave on its first update while active ("activate" attribute,
 * default true, or the "activate" switch event). A wave calls onWaveEnded when it has spawned all its
 * entities and, with waitForEnemiesToDie, all of them are gone; the manager then starts the next
 * wave. After the last wave, a manager with "loop" starts again from the first wave with the
 * entities rebuilt (Wave.prepareEntities) and their health raised one more step of
 * "healthIncreasePercent"; without "loop" the players win once the enemies of the waves are gone.
 */
public class WaveManager extends GameObject {

    /**
     * Filled by linkWaves in sorted name order; currentWaveIndex indexes into it.
     */
    public ArrayList<Wave> waves = new ArrayList<>();
    /**
     * Waves begun and not yet ended; onSwitchFloatEvent pauses and resumes exactly these.
     */
    public ArrayList<Wave> activeWaves = new ArrayList<>();
    public ArrayList<WaveManagerSpawnPoint> spawnPoints = new ArrayList<>();

    /** Builds fresh wave entities from their map info when a looping manager replays its waves. */
    public EntityCreatorAlphaGuns2 entityCreator;
    public LevelData levelData = new LevelData();

    /**
     * -1 means no wave has begun, so the first startNextWave moves to index 0; restartWaves sets
     * it back to -1.
     */
    public int currentWaveIndex = -1;
    public boolean isLastWave;
    public boolean running;
    public boolean started;
    public boolean finished;
    public boolean won;
    public boolean loop;
    public boolean reduceIntervals;
    /**
     * Counts the completed loops; restartWaves raises it before rebuilding the waves.
     */
    public int healthIncreaseSteps;
    public float healthIncreasePercent;
    public float spawnScale;
    public boolean disposingWaveManager = false;

    public WaveManager(EntityMapInfo mapInfo, EntityCreatorAlphaGuns2 entityCreator) {
        super(-1, mapInfo);
        this.entityCreator = entityCreator;
        DictionaryKeyValue<String, String> attributes = mapInfo.attributes;
        running = Boolean.parseBoolean(attributes.getOrDefault("activate", "true"));
        loop = Boolean.parseBoolean(attributes.getOrDefault("loop", "false"));
        reduceIntervals = Boolean.parseBoolean(attributes.getOrDefault("reduceIntervals", "false"));
        healthIncreasePercent = Float.parseFloat(attributes.getOrDefault("healthIncreasePercent", "0"));
        isVisible = true;
    }

    /** Gives each wave to the manager its "parent" attribute names, in the order of the wave names. */
    public static void linkWaves(DictionaryKeyValue<String, Wave> wavesByName) {
        Object[] names = wavesByName.getAllKeys();
        // Plain string order runs Wave.002 before Wave.010 only because of the zero padding;
        // Wave.10 would sort before Wave.2.
        java.util.Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            Wave wave = wavesByName.get((String) names[i]);
            WaveManager manager = findManager(wave);
            if (manager == null) {
                Debug.print("Wave without WaveManager: " + wave.name);
                continue;
            }
            wave.waveManager = manager;
            manager.waves.add(wave);
        }
    }

    /** Gives each spawn point to the manager its "parent" attribute names. */
    public static void linkGameObjects(DictionaryKeyValue<String, GameObject> otherGameObjects) {
        Iterator<String> keys = otherGameObjects.keys();
        while (keys.hasNext()) {
            GameObject object = otherGameObjects.get(keys.next());
            if (!(object instanceof WaveManagerSpawnPoint))
                continue;
            WaveManager manager = findManager(object);
            if (manager != null)
                manager.spawnPoints.add((WaveManagerSpawnPoint) object);
        }
    }

    /**
     * Looks the entity's parentName up among the map's named entities; a missing name, a missing
     * map table or a parent of another class all give null.
     */
    public static WaveManager findManager(Entity entity) {
        if (entity.parentName == null || PolygonMap.entitiesByName == null)
            return null;
        Entity parent = PolygonMap.entitiesByName.get(entity.parentName);
        return parent instanceof WaveManager ? (WaveManager) parent : null;
    }

    /** Starts the wave after the current one; returns false when there is none. */
    public boolean startNextWave() {
        // With 3 waves, calls one to three move the index to 0, 1 and 2 (the third sets
        // isLastWave), and the fourth finds 2 + 1 >= 3 and returns false.
        if (currentWaveIndex + 1 >= waves.size())
            return false;
        currentWaveIndex++;
        isLastWave = currentWaveIndex == waves.size() - 1;
        Wave wave = waves.get(currentWaveIndex);
        // The check keeps a wave that is still listed from being added a second time.
        if (!activeWaves.contains(wave))
            activeWaves.add(wave);
        // Set before beginWave, so the shown wave number is the count of waves already completed:
        // 0 for the first wave.
        if (wave.countsAsSurvival)
            PlayerProfile.currentWave = levelData.wavesCompleted;
        wave.beginWave();
        return true;
    }

    /**
     * Called by a wave when it has finished: it leaves the active waves and the next one starts.
     * After the last wave the manager stops, or starts over when it loops.
     */
    public void onWaveEnded() {
        // i-- keeps the loop from skipping the wave that removeAt shifts into slot i.
        for (int i = 0; i < activeWaves.size(); i++) {
            if (!activeWaves.get(i).waveRunning || activeWaves.get(i).shouldRemove) {
                activeWaves.removeAt(i);
                i--;
            }
        }
        // Counted before startNextWave, so a following survival wave shows the updated count.
        levelData.wavesCompleted++;
        if (startNextWave())
            return;
        if (loop) {
            restartWaves();
        } else {
            running = false;
            finished = true;
        }
    }

    /** Replays all waves from the first with fresh entities one health step stronger. */
    public final void restartWaves() {
        // Raised before the waves are rebuilt; each wave then gets its removal mark cleared, fresh
        // entities and a new entry in the map's lists through addToList before the first wave
        // starts again.
        healthIncreaseSteps++;
        currentWaveIndex = -1;
        for (int i = 0; i < waves.size(); i++) {
            Wave wave = waves.get(i);
            wave.updatePhysics();
            wave.setRemove(false);
            wave.prepareEntities();
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), wave, wave.name, wave.mapInfo.attributes);
        }
        startNextWave();
    }

    public void setSpawnScale(float spawnScale) {
        this.spawnScale = spawnScale;
    }

    @Override
    public void updateMovement() {
        // started makes this run once; a manager built inactive starts here on the first frame
        // after the activate event sets running.
        if (running && !started) {
            started = true;
            startNextWave();
        }
        // The last wave is over and the enemies of the waves are gone: the players win, once.
        for (int i = 0; i < waves.size(); i++) {
            // The early return also skips the won update, so victory waits until every wave, not
            // just the last, has no live entities.
            if (waves.get(i).aliveCount > 0) return;
        }
        Iterator<Player> players = ViewGameplay.playerQuery.getPlayers().iterator();
        while (finished && !won && players.hasNext()) {
            players.next().triggerVictory();
        }
        // won only turns true once finished is set; a looping manager never sets finished, so it
        // never grants victory.
        won = finished;
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 source, String event, float value) {
        if (event.equalsIgnoreCase("activate")) {
            // Any nonzero value turns the manager on and 0 turns it off.
            running = value != 0;
            // Waves of a stopped manager pause where they are.
            for (int i = 0; i < activeWaves.size(); i++) {
                if (running) activeWaves.get(i).resumeWave();
                else activeWaves.get(i).stopWave();
            }
        }
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public boolean isCollidingWith(GameObject other) {
        return false;
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    @Override
    public void handleIntEvent(int eventID) {
    }

    @Override
    public void handleAnimationEventData(int eventID, float frameID, String data) {
    }

    @Override
    public boolean isOnScreen(Rect cam) {
        return true;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cam) {
    }

    @Override
    public void disposeFields() {
        // The flag makes a nested call that arrives during super.disposeFields return at once
        // instead of clearing twice.
        if (disposingWaveManager) return;
        disposingWaveManager = true;
        waves.clear();
        activeWaves.clear();
        spawnPoints.clear();
        entityCreator = null;
        super.disposeFields();
        disposingWaveManager = false;
    }

    /** What the waves of this manager have achieved; a survival wave shows it as the score. */
    public static class LevelData {
        public int wavesCompleted;

        /**
         * The score is simply the number of waves completed, counting every wave of every loop.
         */
        public int getScore() {
            return wavesCompleted;
        }
    }
}
