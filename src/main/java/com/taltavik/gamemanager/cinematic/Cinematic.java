/*
 * Builds a cinematic from map info. The constructor parses every "timeline." property into
 * CinematicTimeLine objects, groups them per entity name in EntityTimeLineManagers and registers
 * the cinematic with CinematicManager. linkEntities must run after all map entities exist; it
 * hands each manager to its entity under entityId and may start playback. advance, called once per
 * frame by the manager, moves currentFrame up to length and then either loops through activate or
 * ends through finish. The Entity hooks are empty, since the node only holds data and a clock.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

/**
 * A cinematic node of the map (CINEMATICNODE): key-framed timelines for named entities, played on
 * one clock of 60 frames a second. Map entry:
 * <ul>
 * <li>attributes target (forward actions to that entity), length (frames; default the last
 * key), loop, autoStart, skippable (a key or touch ends it);</li>
 * <li>one line per timeline, "timeline.&lt;entity&gt;.&lt;property&gt;:&lt;keys&gt;", property one
 * of location, rotation_euler, scale, color, vertices, uv_layers, soundKey, animation,
 * plugin_cine_action, keys "frame=value;frame=value", a value being numbers separated by commas
 * or, for the event properties, text (an action is "name,param,...").</li>
 * </ul>
 * Activating it attaches it to each of its entities, which then apply their timelines at the
 * current frame while they update; CinematicManager advances the frame.
 */
public class Cinematic extends Entity {
    /**
     * CinematicManager.reset sets this back to 0, so the ids that key each entity's
     * timeLineManagers start at 1 on every map.
     */
    public static int idCounter;

    public int entityId;
    public String targetName;
    public ArrayList<Entity> entities = new ArrayList<>();
    /** The timelines read for each entity name, attached by linkEntities. */
    public DictionaryKeyValue<String, EntityTimeLineManager> managersByName = new DictionaryKeyValue<>();
    public float currentFrame;
    public int length;
    public boolean active;
    public boolean paused;
    public boolean loop;
    public boolean skippable;
    public boolean autoStart;
    /** The name of what started it through activateFrom, e.g. a button. */
    public String activatedBy;

    public Cinematic(EntityMapInfo mapInfo) {
        super(mapInfo);
        // The counter is pre-incremented, so the first cinematic of a map gets id 1.
        entityId = ++idCounter;
        name = mapInfo.name;
        targetName = mapInfo.attributes.get("target");
        loop = mapInfo.attributes.getOrDefault("loop", "false").equalsIgnoreCase("true");
        skippable = mapInfo.attributes.getOrDefault("skippable", "false").equalsIgnoreCase("true");
        autoStart = mapInfo.attributes.getOrDefault("autoStart", "false").equalsIgnoreCase("true");
        // An absent length is -1, so the last key frame of any timeline sets it through Math.max
        // in addTimeLine; a given length still grows if a key lies past it.
        length = Integer.parseInt(mapInfo.attributes.getOrDefault("length", "-1"));
        if (mapInfo.properties != null) {
            Iterator<String> keys = mapInfo.properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The prefix is 9 characters long, and requiring the last dot past index 9
                // guarantees a non-empty entity name. "timeline.door.location" splits into "door"
                // and "location"; "timeline.a.b.scale" keeps the entity name "a.b", because the
                // split happens at the last dot.
                if (key.startsWith("timeline.") && key.lastIndexOf('.') > 9) {
                    addTimeLine(key.substring(9, key.lastIndexOf('.')), key.substring(key.lastIndexOf('.') + 1), mapInfo.properties.get(key));
                }
            }
        }
        CinematicManager.register(this);
    }

    /**
     * An unknown property gives null, and addTimeLine then drops that timeline without an error.
     */
    public static CinematicTimeLine.TimeLineType typeOf(String property) {
        switch (property) {
            case "location":
                return CinematicTimeLine.TimeLineType.LOCATION;
            case "rotation_euler":
                return CinematicTimeLine.TimeLineType.ROTATION;
            case "scale":
                return CinematicTimeLine.TimeLineType.SCALE;
            case "color":
                return CinematicTimeLine.TimeLineType.COLOR;
            case "vertices":
                return CinematicTimeLine.TimeLineType.VERTEX;
            case "uv_layers":
                return CinematicTimeLine.TimeLineType.UV;
            case "soundKey":
                return CinematicTimeLine.TimeLineType.AUDIO;
            case "animation":
                return CinematicTimeLine.TimeLineType.ANIMATION;
            case "plugin_cine_action":
                return CinematicTimeLine.TimeLineType.ACTION;
        }
        return null;
    }

    /**
     * Reads "frame=value;frame=value" into key frames sorted by frame; the cinematic's length
     * grows to the last key when no length was given.
     */
    public static KeyFrame[] parseKeyFrames(String keys, boolean event) {
        // For example, "0=1,2;30=3,4" gives keys at frames 0 and 30 with the values [1, 2] and [3,
        // 4].
        String[] entries = keys.split(";");
        KeyFrame[] frames = new KeyFrame[entries.length];
        for (int i = 0; i < entries.length; i++) {
            // The split limit of 2 lets event text contain "=".
            String[] pair = entries[i].split("=", 2);
            int frame = Integer.parseInt(pair[0].trim());
            float[] values = null;
            // Event keys keep values null and carry only their text in data.
            if (!event) {
                String[] parts = pair[1].split(",");
                values = new float[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    values[j] = Float.parseFloat(parts[j].trim());
                }
            }
            // index records the key's position in the text before sorting.
            frames[i] = new KeyFrame(i, frame, values, pair[1].trim());
        }
        // Keys are sorted by frame; object sorting in Arrays.sort is stable, so keys on the same
        // frame keep their order from the text.
        java.util.Arrays.sort(frames, (a, b) -> a.frameNumber - b.frameNumber);
        return frames;
    }

    public void addTimeLine(String entityName, String property, String keys) {
        CinematicTimeLine.TimeLineType type = typeOf(property);
        if (type == null) {
            return;
        }
        // Animation, action and audio keys are parsed as text events; every other type is parsed
        // as comma-separated numbers.
        CinematicTimeLine timeLine = new CinematicTimeLine(type, parseKeyFrames(keys, type == CinematicTimeLine.TimeLineType.ANIMATION
                || type == CinematicTimeLine.TimeLineType.ACTION || type == CinematicTimeLine.TimeLineType.AUDIO));
        if (type == CinematicTimeLine.TimeLineType.AUDIO) {
            for (int i = 0; i < timeLine.keyFrames.length; i++) {
                KeyFrame key = timeLine.keyFrames[i];
                // An audio key's text is both its sound key and the source of its sound id. The
                // sound is loaded while the map is built and is stored only if loading produced
                // one.
                key.soundKey = key.data;
                key.sounds = new DictionaryKeyValue<>();
                int id = PlatformService.getId(key.data);
                SoundManager.loadSound(id, key.data);
                if (SoundManager.getSound(id) != null) {
                    key.sounds.put(key.data, SoundManager.getSound(id));
                }
            }
        }
        // All properties of one entity name collect in a single manager.
        EntityTimeLineManager manager = managersByName.get(entityName);
        if (manager == null) {
            manager = new EntityTimeLineManager(this);
            managersByName.put(entityName, manager);
        }
        manager.addTimeLine(timeLine);
        if (timeLine.keyFrames.length > 0) {
            // The keys are sorted, so the last one has the largest frame number.
            length = Math.max(length, timeLine.keyFrames[timeLine.keyFrames.length - 1].frameNumber);
        }
    }

    /**
     * Gives each named entity of the map its timelines under this cinematic's id. Names the map
     * does not have are skipped.
     */
    public void linkEntities() {
        Iterator<String> names = managersByName.keys();
        while (names.hasNext()) {
            String entityName = names.next();
            // Before the entity table exists nothing is linked; names the table does not contain
            // are skipped.
            Entity entity = PolygonMap.entitiesByName != null ? PolygonMap.entitiesByName.get(entityName) : null;
            // The contains check keeps a repeated linkEntities from attaching the same entity
            // twice.
            if (entity != null && !entities.contains(entity)) {
                entity.addTimeLine(entityId, managersByName.get(entityName));
                entities.add(entity);
            }
        }
        // Auto-start comes after linking so that activate reaches the attached entities.
        if (autoStart) {
            activate();
        }
    }

    public int getEntityId() {
        return entityId;
    }

    /**
     * Starts from frame 0 and attaches to every entity, which stops any other cinematic driving
     * it.
     */
    public void activate() {
        currentFrame = 0;
        active = true;
        paused = false;
        for (int i = 0; i < entities.size(); i++) {
            entities.get(i).activateCinematic(this);
        }
    }

    public void activateFrom(String sourceName) {
        activatedBy = sourceName;
        activate();
    }

    /**
     * Advances one frame; past the length it starts over when looping, else it finishes.
     */
    public void advance() {
        if (!active || paused) {
            return;
        }
        // The frame is incremented before the comparison, so with length 60 frames 0 through 60
        // play and the step to 61 loops or ends. With no keys and no length (-1), the first
        // advance ends it.
        currentFrame++;
        if (currentFrame > length) {
            if (loop) {
                // A loop restarts through activate, which sets the frame back to 0 and attaches
                // the entities again.
                activate();
            } else {
                finish();
            }
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Ends it: each entity leaves it and is told it ended.
     */
    public void finish() {
        active = false;
        for (int i = 0; i < entities.size(); i++) {
            // Each entity keeps its managers under this cinematic's id.
            EntityTimeLineManager manager = entities.get(i).timeLineManagers.get(Integer.valueOf(entityId));
            if (manager != null) manager.stop();
            // The entity's timeline is stopped before the end notice, so any handler of the notice
            // sees it halted.
            entities.get(i).endCinematic(this);
        }
    }

    /**
     * Stops it without the end notice, when another cinematic takes an entity over.
     */
    public void deactivate() {
        // Only the timelines stop; the entities are not told that it ended.
        active = false;
        for (int i = 0; i < entities.size(); i++) {
            EntityTimeLineManager manager = entities.get(i).timeLineManagers.get(Integer.valueOf(entityId));
            if (manager != null) manager.stop();
        }
    }

    public void detachEntity(Entity entity) {
        // Only this cinematic's list changes; the entity keeps whatever it holds for the
        // cinematic.
        entities.remove(entity);
    }

    /**
     * The node itself neither moves, runs logic nor draws; its entities do that work.
     */
    @Override
    public void updateMovement() {
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cPoint) {
    }

    @Override
    public void onAnimationStateComplete(int stateId) {
    }

    @Override
    public void onAnimationEvent(int id, float eventTime, String eventName) {
    }

    @Override
    public void onResetToDefaults() {
    }
}
