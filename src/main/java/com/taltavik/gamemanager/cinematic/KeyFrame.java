/*
 * Holds one parsed key as plain public fields filled by Cinematic.parseKeyFrames. Every key keeps
 * its raw text in data; value keys also hold the parsed numbers, while event keys leave values
 * null. Audio keys also get soundKey and sounds from Cinematic.addTimeLine.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Sound;

/**
 * One key of a timeline: at frameNumber (60 frames a second) the timeline holds values. Value
 * timelines interpolate between keys; event timelines (animation, action, audio) fire when the
 * playhead reaches the key. index is the key's position in the timeline as exported.
 */
public class KeyFrame {
    public int index;
    public int frameNumber;
    public float[] values;
    /** The text of an event key: an animation name, an action ("name,param,..."), a sound key. */
    public String data;
    public String soundKey;
    /** The sound of an audio key, under its soundKey. */
    public DictionaryKeyValue<String, Sound> sounds;

    public KeyFrame(int index, int frameNumber, float[] values, String data) {
        this.index = index;
        this.frameNumber = frameNumber;
        this.values = values;
        this.data = data;
    }
}
