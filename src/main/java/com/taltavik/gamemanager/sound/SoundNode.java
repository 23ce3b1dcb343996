/*
 * A map entity that plays a sound effect through SoundManager once the player, or an entity named
 * by activateBy, enters its rectangle. The playing instance is tracked by instanceId. The
 * constructor calls parseProperties, which builds the rectangle, picks a path, hashes it into
 * soundID and loads the sound, then reads volume, loop count, pitch and the activator.
 * updateMovement starts the sound at most once by position and then calls updateSound every frame.
 * updateSound keeps the instance volume at currentVolume times volume, stops the sound when that
 * product reaches zero, and restarts an endless loop once it is audible again. Cinematic actions,
 * switch events and animation resets can stop or replay the sound.
 */
package com.taltavik.gamemanager.sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundNode extends Entity {

    public String soundPath;    // path of the sound file.
    /**
     * Built by hashString from soundPath, so nodes with the same path share one soundID.
     */
    public int soundID;         //Id derived from soundPath.
    public float volume;        //Volume of the Sound.
    public float pitch;
    public int loopCount;       //loop count for the sound
    public Rect bounds;         //Object with the position, height and width.
    public boolean hasStarted;  //Becomes true once the activator has entered the bounds.
    public Entity activator;
    public boolean activatedByPlayer;
    public boolean hasActivateBy;

    public boolean soundNodeDisposing = false;
    public long instanceId = -1;  //Id of the playing sound instance, -1 if none.
    public int framesSinceVolumeUpdate;     //Frames since the last volume update.
    public boolean restartWhenAudible;      //Set when the sound was stopped and should restart once audible.

    public SoundNode(EntityMapInfo entityInfo) {
        super(entityInfo);
        parseProperties(entityInfo.attributes);
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updatePhysics() {

    }

    @Override
    public void updateMovement() {
        // The rectangle is updated before the containment test so the check uses this frame's
        // bounds.
        bounds.update();

        // Activation happens once; later restarts go through restartWhenAudible, cinematic actions or switch
        // events.
        if (hasStarted == false) {
            if (this.isActivatorInside() == true) {
                playOnce();
                // Set even when playOnce found the instance already playing, so position never
                // triggers the sound a second time.
                hasStarted = true;
            }
        }
        // Runs every frame, started or not; updateSound itself does nothing while instanceId is
        // still -1.
        updateSound();
    }

    @Override
    public void onCreated() {
        /**
         * Copies the node's rectangle into the entity bounds.
         */
        boundLeft = bounds.left;
        boundRight = bounds.right;
        boundTop = bounds.top;
        boundBottom = bounds.bottom;


    }

    // Every 30 frames syncs the volume; restarts a looping sound once it is audible again.
    public final void updateSound() {

        if (instanceId != -1) {
            this.framesSinceVolumeUpdate++;
            // The counter reaches 31 before the sync runs, so the volume is pushed every 31st
            // frame while a sound exists.
            if (this.framesSinceVolumeUpdate > 30) {
                this.updateVolume();
                this.framesSinceVolumeUpdate = 0;
            }
            // Only an endless loop (loopCount -1) restarts; e.g. currentVolume 0.5 and volume 0.8
            // give 0.4, which is above 0, so it plays again and the flag is cleared.
            if (restartWhenAudible && loopCount == -1 && currentVolume * volume > 0) {
                this.playOnce();
                restartWhenAudible = false;
            }
        }
    }


    public final boolean isActivatorInside() {
        Entity object = activator;
        if (activatedByPlayer) {
            object = ViewGameplay.playerQuery.getPlayer();
        }
        if (object == null) {
            return false;
        }
        return bounds.contains(object.position);
    }

    public final void playOnce() {
        // Skips when the tracked instance is still playing, so repeated triggers do not stack
        // copies.
        if (SoundManager.getSound(soundID).isPlaying(instanceId) == false) {
            String tag = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            // Only whether loopCount equals -1 reaches playSound, as the looping flag; any other
            // count plays without looping.
            instanceId = SoundManager.playSound(soundID, currentVolume * this.volume, this.loopCount == -1, tag);
        }
    }

    public final void updateBounds() {
        boundLeft = position.x + mapInfo.bounds[0] * getScaleX();
        boundRight = position.x + mapInfo.bounds[2] * getScaleX();
        boundTop = position.y + mapInfo.bounds[1] * getScaleY();
        boundBottom = position.y + mapInfo.bounds[3] * getScaleY();
    }

    @Override
    public boolean isVisibleIn(Rect camera2) {
        // Strict comparisons, so a rectangle that only touches the camera edge is not visible.
        return this.boundLeft < camera2.right && this.boundRight > camera2.left && this.boundTop < camera2.bottom && this.boundBottom > camera2.top;
    }

    /**
     * Reads the node's bounds and sound settings from the map properties.
     *
     * @param properties : Key value pairs of the node from the map.
     */

    public final void parseProperties(DictionaryKeyValue<String, String> properties) {

        updateBounds();

        // Rect takes left, top, width and height taken from the bound fields just computed by
        // updateBounds.
        bounds = new Rect(boundLeft, boundTop, boundRight - boundLeft, boundBottom - boundTop);

        String tempPath = (properties.getOrDefault("filePath", ""));

        // For a comma-separated list, one entry is picked at random, and the node keeps that sound
        // for its whole life.
        if (tempPath.contains(",")) {
            String[] list = Utility.splitString(tempPath, ",");
            tempPath = list[PlatformService.random(list.length)];
        }

        //Extract soundPath from Dictionary:"properties"
        this.soundPath = tempPath;
        this.soundID = PlatformService.hashString(this.soundPath);
        // Loading happens at parse time, so the sound is ready before any activation.
        SoundManager.loadSound(soundID, this.soundPath);

        this.volume = Float.parseFloat(properties.getOrDefault("volume", "1"));
        this.loopCount = Integer.parseInt(properties.getOrDefault("loopCount", "-1"));
        // A missing volume means 1, loopCount -1 and pitch 0; a non-numeric value makes the parse
        // throw.
        this.pitch = Float.parseFloat(properties.getOrDefault("pitch", "0"));

        String activate = properties.getOrDefault("activateBy", "");
        this.activator = null;
        this.activatedByPlayer = false;

        // "player" sets activatedByPlayer, any other non-empty name sets hasActivateBy for
        // loadTutorialEntities, and an empty value leaves the node to be started by switches or
        // cinematics only.
        if (activate.equals("player")) {
            this.activatedByPlayer = true;
        } else if (activate.equals("") == false) {
            this.hasActivateBy = true;
        }
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();

        if (hasActivateBy) {
            // Resolves the named activator by reading the raw activateBy attribute again.
            activator = PolygonMap.entitiesByName.get(mapInfo.attributes.get("activateBy"));
        }
    }


    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {

        int r = 0;
        int gr = 0;
        int b = 0;

        if (Debug.debugMode && Debug.showDebugInfo) {
            if (hasStarted) {
                //Dark Purple
                r = 72;
                gr = 61;
                b = 139;
            } else {
                r = 128;
                gr = 128;
                b = 128;
            }
            //Rect bounds: drawnoutline
            Bitmap.drawRegion(g, bounds.getLeft() - cameraOffset.x, bounds.getTop() - cameraOffset.y, bounds.getWidth(), bounds.getHeight(), r, gr, b, 100);
            Bitmap.drawText(g, "path:  " + soundPath, bounds.getLeft() - cameraOffset.x, bounds.getTop() - cameraOffset.y, 255, 255, 255, 100, 0.5f);
        }
    }

    @Override
    public boolean hasCollision() {
        return false;
    }

    /**
     * The soundNodeDisposing flag stops re-entry if disposal of the activator leads back to this node.
     */
    @Override
    public void disposeFields() {
        if (this.soundNodeDisposing) return;
        this.soundNodeDisposing = true;

        if (this.bounds != null) {
            this.bounds.dispose();
        }
        this.bounds = null;
        if (this.activator != null) {
            // Disposal is passed on to the activator entity as well before the base fields are
            // released.
            this.activator.disposeFields();
        }

        this.activator = null;
        super.disposeFields();
        this.soundNodeDisposing = false;
    }

    @Override
    public void handleIntEvent(int eventId) {

    }

    @Override
    public void handleAnimationEventData(int eventId, float frameRate, String data) {

    }

    public final void stopSound() {
        // Stops only this node's tracked instance and leaves instanceId unchanged.
        SoundManager.stopSound(this.soundID, this.instanceId);
    }

    public final void updateVolume() {
        Sound s = SoundManager.getSound(this.soundID);
        // Acts only while the instance plays. If currentVolume times volume is 0 or less, e.g.
        // currentVolume 0, the sound is stopped and marked to restart once audible.
        if (s.isPlaying(this.instanceId)) {
            s.setVolume(this.instanceId, currentVolume * this.volume);
            if (currentVolume * this.volume <= 0) {
                stopSound();
                restartWhenAudible = true;
            }
        }
    }

    @Override
    public void updatePositionRelativeToParent(float parentX, float parentY, float zDepth, float parentScaleX, float parentScaleY) {
        super.updatePositionRelativeToParent(parentX, parentY, zDepth, parentScaleX, parentScaleY);
        // Width and height are kept while the origin moves; each call adds the parent offsets to
        // the current origin, so (10,20) with parent (5,5) becomes (15,25).
        float tempWidth = this.bounds.getWidth();
        float tempHeight = this.bounds.getHeight();
        float x = bounds.getX();
        float y = bounds.getY();
        x += parentX;
        y += parentY;
        bounds.set(x, y, tempWidth, tempHeight);
    }

    @Override
    public void resetAnimationAndTimeLines() {
        super.resetAnimationAndTimeLines();
        // Only a sound that is still playing is stopped and marked for restart.
        if(SoundManager.isSoundPlaying(this.soundID,this.instanceId)) {
            this.stopSound();
            // Marking restartWhenAudible lets an endless loop restart on its own after the reset.
            this.restartWhenAudible = true;
        }
    }

    @Override
    public void handleCinematicAction(String action, String[] data, Cinematic reference) {
        super.handleCinematicAction(action, data, reference);
        if (action.equals("playSound")) {
            // Replays without touching hasStarted, and still skips if the instance is playing.
            playOnce();
        } else if (action.equals("stopSound")) {
            this.stopSound();
            // An explicit stop clears restartWhenAudible so updateSound will not restart the sound.
            this.restartWhenAudible = false;
        }
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 sw, String triggerId, float value) {
        if (triggerId.equalsIgnoreCase("playSound")) {
            // A value of 0 stops the sound and prevents an automatic restart; any other value
            // plays it.
            if (value == 0.0f) {
                this.stopSound();
                this.restartWhenAudible = false;
            } else {
                this.playOnce();
            }
        }
    }
}
