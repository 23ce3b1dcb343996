/*
 * Groups one entity's timelines for one cinematic and applies them when the entity calls update,
 * with the frame taken from the cinematic. start resets every timeline before playback and stop
 * only halts it. bounds is built from the location keys as timelines are added.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.platform.ArrayList;

/**
 * The timelines one cinematic holds for one entity. The cinematic owns the clock: update applies
 * every timeline at the cinematic's current frame.
 */
public class EntityTimeLineManager {
    public Cinematic cinematic;
    public Entity entity;
    public ArrayList<CinematicTimeLine> timelines = new ArrayList<>();
    /** The box the location keys move the entity through, for culling. */
    public Rect bounds = new Rect();
    public boolean isPlaying;
    /** The frame last applied; -1 before the first update. */
    public float currentTime = -1;

    public EntityTimeLineManager(Cinematic cinematic) {
        this.cinematic = cinematic;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public void addTimeLine(CinematicTimeLine timeLine) {
        timelines.add(timeLine);
        if (timeLine.type == CinematicTimeLine.TimeLineType.LOCATION) {
            // The extremes start inverted so that the first key sets every edge.
            float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
            for (int i = 0; i < timeLine.keyFrames.length; i++) {
                // The first two values of a location key are its x and y.
                left = Math.min(left, timeLine.keyFrames[i].values[0]);
                right = Math.max(right, timeLine.keyFrames[i].values[0]);
                top = Math.min(top, timeLine.keyFrames[i].values[1]);
                bottom = Math.max(bottom, timeLine.keyFrames[i].values[1]);
            }
            // Without keys the bounds stay unchanged. Keys at (0, 0) and (100, 40) give left 0,
            // top 0, width 100 and height 40; a later location timeline replaces the box.
            if (timeLine.keyFrames.length > 0) {
                bounds.set(left, top, right - left, bottom - top);
            }
        }
    }

    /** Whether the box the location keys move the entity through overlaps the rectangle. */
    public boolean isInView(Rect rect) {
        // The comparisons are strict, so rectangles that only touch do not count as overlapping.
        return bounds.left < rect.right && bounds.right > rect.left && bounds.top < rect.bottom && bounds.bottom > rect.top;
    }

    public void start() {
        isPlaying = true;
        // -1 marks that no frame has been applied yet since this start.
        currentTime = -1;
        for (int i = 0; i < timelines.size(); i++) {
            timelines.get(i).reset();
        }
    }

    public void stop() {
        isPlaying = false;
    }

    /**
     * Applies the timelines at the cinematic's frame, leaving out the types given.
     */
    public void update(CinematicTimeLine.TimeLineType... skip) {
        // Nothing is applied until playback has started and setEntity has assigned an entity.
        if (!isPlaying || entity == null) {
            return;
        }
        currentTime = cinematic.currentFrame;
        for (int i = 0; i < timelines.size(); i++) {
            CinematicTimeLine timeLine = timelines.get(i);
            boolean skipped = false;
            for (int j = 0; j < skip.length; j++) {
                // Any listed type skips this timeline; with no arguments, nothing is skipped.
                skipped |= skip[j] == timeLine.type;
            }
            if (!skipped) {
                timeLine.update(entity, currentTime, cinematic);
            }
        }
    }

    public void dispose() {
        isPlaying = false;
        // Empties the timelines and drops both references, so a later update returns at once.
        timelines.clear();
        entity = null;
        cinematic = null;
    }
}
