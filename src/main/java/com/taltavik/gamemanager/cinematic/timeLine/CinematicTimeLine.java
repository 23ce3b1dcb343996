/*
 * Plays back the keys of one timeline for a cinematic entity. update either writes the
 * interpolated value into the entity or fires event keys, then records the frame in lastFrame.
 * lastFrame ties update, apply and reset together: it limits which event keys fire, and apply
 * reuses it to set a value again. reset returns it to -1, so the next update starts from the
 * beginning.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.KeyFrame;
import com.taltavik.platform.PlatformService;

/**
 * The keys of one property of one entity in a cinematic. Value types (location, rotation,
 * scale, colour) give at a frame the value interpolated linearly between the keys around it,
 * the first key's value before it and the last key's value after it. Event types (animation,
 * action, audio) fire each key once when the playhead passes its frame. Vertex and uv keys are
 * kept for the editor and not applied.
 */
public class CinematicTimeLine {
    public enum TimeLineType {LOCATION, ROTATION, ANIMATION, AUDIO, SCALE, VERTEX, UV, COLOR, ACTION}

    public TimeLineType type;
    /** Sorted by frameNumber. */
    public KeyFrame[] keyFrames;
    /** The frame applied last; event keys after it and up to the next frame fire. */
    public float lastFrame = -1;

    public CinematicTimeLine(TimeLineType type, KeyFrame[] keyFrames) {
        this.type = type;
        this.keyFrames = keyFrames;
    }

    /**
     * The value of component i at frame. For example keys (0: 10) and (60: 70) give 40 at frame
     * 30, 10 at frame -5 and 70 at frame 90.
     */
    public float valueAt(float frame, int i) {
        // A timeline with no keys gives 0 for every component instead of indexing into an empty
        // array.
        if (keyFrames.length == 0) {
            return 0;
        }
        // Any frame at or before the first key, including negative frames, gives the first key's
        // value unchanged.
        if (frame <= keyFrames[0].frameNumber) {
            return keyFrames[0].values[i];
        }
        // The scan stops at the first later key whose frame is beyond the requested frame. Keys
        // sharing a frame number can never be chosen as the pair, so the division below never
        // divides by zero.
        for (int k = 0; k < keyFrames.length - 1; k++) {
            KeyFrame a = keyFrames[k], b = keyFrames[k + 1];
            if (frame < b.frameNumber) {
                // t runs from 0 up to, but not including, 1. With keys at 0 and 60 and frame 30, t
                // is 30 / 60 = 0.5.
                float t = (frame - a.frameNumber) / (float) (b.frameNumber - a.frameNumber);
                return a.values[i] + (b.values[i] - a.values[i]) * t;
            }
        }
        // This is reached when frame is at or past the last key, or when there is only one key.
        return keyFrames[keyFrames.length - 1].values[i];
    }

    public boolean isEvent() {
        return type == TimeLineType.ANIMATION || type == TimeLineType.ACTION || type == TimeLineType.AUDIO;
    }

    /**
     * Applies the timeline at frame: sets the value of a value type; fires the event keys whose
     * frame lies after the last applied frame and at or before this one.
     */
    public void update(Entity entity, float frame, Cinematic cinematic) {
        if (isEvent()) {
            for (int k = 0; k < keyFrames.length; k++) {
                // The test is strictly greater than lastFrame and at or before frame. The first
                // update after a reset (lastFrame -1) fires a key at frame 0. When frame moves
                // backwards, no key fires. A key fires again only after reset.
                if (keyFrames[k].frameNumber > lastFrame && keyFrames[k].frameNumber <= frame) {
                    fire(entity, keyFrames[k], cinematic);
                }
            }
        } else {
            setValue(entity, frame);
        }
        // This is recorded for value timelines too, so apply can set the same value again later.
        lastFrame = frame;
    }

    /**
     * Sets the value at the last applied frame again, e.g. after the entity was reset.
     */
    public void apply(Entity entity) {
        // Event timelines are never replayed. Nothing is set before the first update or after
        // reset, because lastFrame is then -1.
        if (!isEvent() && lastFrame >= 0) {
            setValue(entity, lastFrame);
        }
    }

    public void setValue(Entity entity, float frame) {
        switch (type) {
            case LOCATION:
                // Component 0 goes to x and component 1 to y.
                entity.position.x = valueAt(frame, 0);
                entity.position.y = valueAt(frame, 1);
                break;
            case ROTATION:
                // The rotation value is written into position.z.
                entity.position.z = valueAt(frame, 0);
                break;
            case SCALE:
                entity.setScaleXY(valueAt(frame, 0), valueAt(frame, 1));
                break;
            case COLOR:
                // The four components go to colorTint in order.
                entity.colorTint.set(valueAt(frame, 0), valueAt(frame, 1), valueAt(frame, 2), valueAt(frame, 3));
                break;
            // VERTEX, UV and the event types change nothing here.
            default:
                break;
        }
    }

    public void fire(Entity entity, KeyFrame key, Cinematic cinematic) {
        switch (type) {
            case ANIMATION:
                if (entity.animation != null) {
                    entity.animation.play(PlatformService.getId(key.data), true, -1);
                }
                break;
            case AUDIO:
                // The sound is looked up by the key's soundKey and is skipped when the key has no
                // sound table or no sound under that key.
                if (key.sounds != null && key.sounds.get(key.soundKey) != null) {
                    key.sounds.get(key.soundKey).play(false);
                }
                break;
            case ACTION:
                // The first comma-separated field is the action name. The whole array, name
                // included, goes to each of the three entity callbacks in turn.
                String[] params = key.data.split(",");
                entity.handleCinematicAction(params[0], params, cinematic);
                entity.onCinematicEvent(params[0], params, cinematic);
                entity.onCinematic(params[0], params, cinematic);
                break;
            default:
                break;
        }
        // Every fired key, whatever its type, also reports to the entity with its frame number.
        entity.onTimeLineEvent(this, key.frameNumber, cinematic);
    }

    public void reset() {
        lastFrame = -1;
    }
}
