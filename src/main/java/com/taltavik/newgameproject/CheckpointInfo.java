/*
 * Holds what a checkpoint saves for a restart: its position, the switch names and the music node
 * name. The copy constructor duplicates all four fields.
 */
package com.taltavik.newgameproject;

/**
 * What a touched Checkpoint saves for the restart: where it stands, the switches to activate again
 * and the name of the music node that was playing.
 */
public class CheckpointInfo {
    public String[] switchNames;
    public float x;
    public float y;
    public String musicNodeName;

    public CheckpointInfo(String[] switchNames, float x, float y) {
        this.switchNames = switchNames;
        this.x = x;
        this.y = y;
    }

    /**
     * The copy shares the same switchNames array, so changing an element through either object
     * shows in both.
     */
    public CheckpointInfo(CheckpointInfo other) {
        this(other.switchNames, other.x, other.y);
        musicNodeName = other.musicNodeName;
    }

    /** The name of the MusicNode playing when the checkpoint was reached (MusicNode.getCurrentNodeName). */
    public void setMusicPath(String musicNodeName) {
        // Only this setter and the copy constructor set musicNodeName; it is null until one of
        // them runs.
        this.musicNodeName = musicNodeName;
    }

    public String getMusicNodeName() {
        return musicNodeName;
    }

    public String[] getSwitchNames() {
        return switchNames;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
