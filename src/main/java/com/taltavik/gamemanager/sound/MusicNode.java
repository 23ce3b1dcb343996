/*
 * A map entity that starts a music track through MusicManager once the player, or an entity named
 * by activateBy, stands inside its rectangle. The constructor calls parseProperties, which builds
 * the rectangle and reads the track path, volume, loop count, activator and playSuddenly.
 * loadTutorialEntities later resolves a named activator from PolygonMap.entitiesByName.
 * updateMovement tests containment each frame until startPlayback sets playing; startPlayback
 * waits out a screen fade-in, calls playMusicTrack and records the node name in the shared static
 * currentNodeName. Cinematic actions and switch events can also play, stop, pause or resume the
 * music.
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
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class MusicNode extends Entity {

    /**
     * Static, so it is shared by every MusicNode; it is set by whichever node last got past the
     * fade-in check in startPlayback, and stopCurrentMusic does not clear it.
     */
    public static String currentNodeName;
    public float volume;
    public int loopCount;
    public Rect bounds;               //Object with the position, height and width.
    public boolean hasActivateBy;     //True when activateBy names an entity other than the player.
    public Entity activator;          //Entity whose position activates the node.
    public boolean activatedByPlayer; //True when the player activates the node.
    public boolean playSuddenly;      //Set by the playSuddenly property or for boss fight tracks.
    public String soundPath;
    public boolean playing;           //Whether this node has started its music.

    public static String getCurrentNodeName(){
        return currentNodeName;
    }

    /**
     * Stops whatever MusicManager is playing, not only this node's track, and leaves every node's
     * playing flag as it was.
     */
    public static void stopCurrentMusic(){
            MusicManager.stopMusic();

    }

    public MusicNode(EntityMapInfo mapInfo) {
        super(mapInfo);
        // Runs inside the constructor so that bounds and the music settings exist before the first
        // update; it relies on position and mapInfo already set by the Entity constructor.
        parseProperties(mapInfo.attributes);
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

        if (playing == false) {
            // Start the music once the activator is inside the bounds.
            if (this.isActivatorInside() == true) {
                startPlayback();
                return;
            }
        }
    }

    @Override
    public void onCreated() {
        // Copies the Rect built in parseProperties back into the entity bound fields that
        // isOnScreen reads.
        boundLeft = bounds.left;
        boundRight = bounds.right;
        boundTop = bounds.top;
        boundBottom = bounds.bottom;
    }

    public void startPlayback() {
        // Returns without setting playing, so updateMovement tries again on the next frame for as
        // long as the activator stays inside.
        if (isScreenFadingIn() == true) {
            return;
        }
        playMusicTrack();

        playing = true;
        currentNodeName = name;
    }

    /**
     * Checks whether the activator (or the player) is inside the bounds.
     */
    public final boolean isActivatorInside() {
        Entity object = activator;
        // The player setting wins over any named activator, and the player is looked up again on
        // each call.
        if (activatedByPlayer == true) {
            object = ViewGameplay.playerQuery.getPlayer();
        }

        // With no activateBy, or a name that did not resolve, the node can only be started by a
        // switch event.
        if (object == null) {
            return false;
        }
        return bounds.contains(object.position);
    }

    public final boolean isScreenFadingIn() {
        // True only when both screens exist and share a screenId.
        return ViewGameplay.currentScreen != null && ViewGameplay.fadeInScreen != null && ViewGameplay.currentScreen.screenId == ViewGameplay.fadeInScreen.screenId;
    }

    public void playMusicTrack() {
        // A sudden track plays at once even over running music; otherwise it is queued behind a
        // playing track, and with nothing playing it fades in.
        if (playSuddenly) {
            MusicManager.playNow(volume * 1.0f, soundPath, loopCount);
        } else if (MusicManager.isPlaying() == true) {
            MusicManager.queuePending(volume * 1.0f, soundPath, loopCount);
        } else {
            MusicManager.playFadeIn(volume * 1.0f, soundPath, loopCount);
        }
    }

    public final void updateBounds() {
        // Entries 0 and 2 of mapInfo.bounds are x offsets and entries 1 and 3 are y offsets,
        // scaled about the position; e.g. position.x 100, offset -20 and scaleX 2 give boundLeft
        // 60.
        boundLeft = position.x + mapInfo.bounds[0] * getScaleX();
        boundRight = position.x + mapInfo.bounds[2] * getScaleX();
        boundTop = position.y + mapInfo.bounds[1] * getScaleY();
        boundBottom = position.y + mapInfo.bounds[3] * getScaleY();
    }

    @Override
    public boolean isVisibleIn(Rect camera2) {
        // isOnScreen returns true when the bounds overlap the camera.
        return isOnScreen(camera2);
    }

    /** Reads the node's bounds and music settings from the map properties.
     *
     * @param properties : Key value pairs of the node from the map.
     */
    public final void parseProperties(DictionaryKeyValue<String, String> properties) {

        updateBounds();

        // Rect takes left, top, width and height; boundLeft 60 and boundRight 140 give a width of
        // 80.
        bounds = new Rect(boundLeft, boundTop, boundRight - boundLeft, boundBottom - boundTop);


        String tempPath = (properties.getOrDefault("filePath", ""));
        Debug.log("MUSIC NODE: FILE PATH: " + tempPath);
        // For a comma-separated list, one entry is picked at random here, so the node keeps that
        // track for its whole life.
        if (tempPath.contains(",")) {
            String[] list = Utility.splitString(tempPath, ",");
            for (int i = 0; i < list.length; i++) {
                Debug.log("MUSIC NODE: SOUND NAME: " + list[i]);
            }

            tempPath = list[PlatformService.random(list.length)];
        }
        soundPath = tempPath;
        // A missing volume means 1 and a missing loopCount means -1; a non-numeric value makes the
        // parse throw.
        volume = Float.parseFloat(properties.getOrDefault("volume", "1"));

        loopCount = Integer.parseInt(properties.getOrDefault("loopCount", "-1"));


        String activate = properties.getOrDefault("activateBy", "");
        activator = null;
        activatedByPlayer = false;

        // "player" sets activatedByPlayer, any other non-empty name sets hasActivateBy for
        // loadTutorialEntities to resolve, and an empty value leaves both false.
        if (activate.equals("player")) {
            activatedByPlayer = true;
        } else {
            if (activate.equals("") == false) {
                hasActivateBy = true;
            }
        }

        // The mere presence of the playSuddenly key counts, whatever its value.
        if (properties.containsKey("playSuddenly") || this.soundPath.contains("bossFight")) {
            playSuddenly = true;
        }
    }

    @Override
    public void loadTutorialEntities() {
        super.loadTutorialEntities();

        if (hasActivateBy == true) {
            activator = PolygonMap.entitiesByName.get(mapInfo.attributes.get("activateBy"));
        }

    }
    @Override
    public boolean isOnScreen(Rect camera2) {
        // Strict comparisons, so a rectangle that only touches the camera edge is not on screen.
        return this.boundLeft < camera2.right && this.boundRight > camera2.left && this.boundTop < camera2.bottom && this.boundBottom > camera2.top;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraOffset) {

        int r;
        int gr;
        int b;

        if (Debug.debugMode && Debug.showDebugInfo) {

            if (playing) {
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

    public boolean musicNodeDisposing = false;

    /**
     * The musicNodeDisposing flag stops re-entry if disposal of the activator leads back to this node.
     */
    @Override
    public void disposeFields() {
        if (musicNodeDisposing) return;
        musicNodeDisposing = true;


        if (bounds != null) {
            bounds.dispose();
        }
        bounds = null;
        if (activator != null) {
            // Disposal is passed on to the activator entity as well before the base fields are
            // released.
            activator.disposeFields();
        }
        activator = null;
        super.disposeFields();

        // The flag is cleared at the end so a later disposal runs in full again.
        musicNodeDisposing = false;
    }

    @Override
    public void handleIntEvent(int evnt) {

    }

    @Override
    public void handleAnimationEventData(int evnt, float frameRate, String data) {

    }

    @Override
    public void handleCinematicAction(String action, String[] data, Cinematic reference) {
        super.handleCinematicAction(action, data, reference);
        if (action.equals("playMusic")) {
            // Unlike startPlayback, this path skips the fade-in check and sets neither playing nor
            // currentNodeName.
            playMusicTrack();
        } else if (action.equals("stopMusic")) {
            MusicManager.stopMusic();
        } else if (action.equals("pause")) {
            MusicManager.pauseMusic();
        } else if (action.equals("resume")) {
            MusicManager.resumePlayback();
        }
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 sw, String triggerId, float value) {

        if (triggerId.equals("pause")) {
            // Only a value of exactly 1 pauses or resumes; other values are ignored.
            if (value == 1) {
                MusicManager.pauseMusic();
            }
        } else if (triggerId.equals("resume")) {
            if (value == 1) {
                MusicManager.resumePlayback();
            }
        }

        // Tested separately from pause and resume. A value of 1 starts playback if not already
        // playing; any other value stops the music and clears playing, so the activator can start
        // it again on a later frame.
        if (triggerId.equals("playMusic") == true) {
            if (value == 1) {
                if (playing == false) {
                    startPlayback();
                }
            } else {
                stopCurrentMusic();
                playing = false;
            }
        }
    }
}
