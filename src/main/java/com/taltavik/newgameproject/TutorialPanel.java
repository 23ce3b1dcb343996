/*
 * Runs an in-level tutorial prompt: a panel configured from map attributes that, once triggered,
 * jumps to the camera centre, starts its paired TutorialScene and asks the gameplay view to show
 * the tutorial screen. Triggers come from cinematic actions, switch events, collision checks,
 * tryActivateOnPlayer and checkAutoActivate. Each trigger except checkAutoActivate sets activated
 * only when its own activation type matches and isActivatable allows it, and activate then does
 * nothing unless activated is true. The scene signals its end by clearing isPlaying, after which
 * updateMovement plays the exit animation and starts the delay timer, and any non-APPEAR int event
 * deactivates the panel. Activation counts are kept per level in the instance, per session in the
 * static map, or for the lifetime in Storage.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class TutorialPanel extends GameObject {
    // STATIC
    public static DictionaryKeyValue<String, Integer> activationCounts = new DictionaryKeyValue<>();

    /**
     * Replacing the map restarts every scene's session count at zero for panels configured
     * afterwards, while panels already built keep the activationCount they copied.
     */
    public static void resetActivationCounts() {
        activationCounts = new DictionaryKeyValue<>();
    }

    // END STATIC
    public String sceneName;
    public String sceneDisplayName;
    public float labelWidth;
    public int labelScale;
    public TutorialScene tutorialScene;
    public Timer delayTimer;
    public boolean activated;

    /**
     * Starts from the session map or Storage for those count types, and from zero for the level
     * type.
     */
    public int activationCount;

    /**
     * Read from activationMaxCount, default 1; once activationCount reaches it the panel can't
     * activate and is marked for removal on its next non-APPEAR int event.
     */
    public int maxActivationCount;

    /**
     * Holds one of the ACTIVATION_TYPE values; each trigger method compares it against its own
     * literal number.
     */
    public int activationType;
    public int activationCountType;
    public Bone headingBone;
    public DecorationImage decoration;

    /**
     * Panel and font assets are loaded before init, which builds the skeleton and measures the
     * label with the font.
     */
    public TutorialPanel(EntityMapInfo eMapInfo) {
        super(429, eMapInfo);
        BitmapCacher.loadTutorialPanel();
        BitmapCacher.loadFont();

        init();
    }

    @Override
    public void loadTutorialEntities() {
        String belongsTo;

        // The decoration is the entity registered under the name given by the belongsTo attribute,
        // cast to DecorationImage.
        belongsTo = mapInfo.attributes.getOrDefault("belongsTo","");
        decoration = (DecorationImage) PolygonMap.entitiesByName.get(belongsTo);
    }
    public boolean isDisposed = false;

    @Override
    public void disposeFields() {
        // The flag blocks a re-entrant call from the decoration, the scene or super from disposing
        // twice, and is cleared at the end so a later call runs again.
        if (isDisposed) return;
        isDisposed = true;

        if (decoration != null){
            decoration.disposeFields();
        }
        decoration = null;

        if (delayTimer != null) {
            delayTimer.pulse();
        }
        delayTimer = null;

        if (tutorialScene != null) {
            tutorialScene.disposeFields();
        }
        tutorialScene = null;

        headingBone = null;

        super.disposeFields();
        isDisposed = false;
    }

    @Override
    public void handleCinematicAction(String action, String[] params, Cinematic sourceCinematic) {
        if (action.equalsIgnoreCase("activate")) {
            // activated is overwritten rather than only set, so an action on a non-cinematic panel
            // or with params[1] other than "1" clears it; params must hold at least two entries.
            activated = activationType==2 && isActivatable() && params[1].equals("1");
            activate();
        }
    }

    @Override
    public void onSwitchFloatEvent(Switch_v2 source, String name, float val) {
        if (name.equalsIgnoreCase("activate")) {
            if (isSceneFinished()) return;
            // Only the exact value 1 activates; any other value on a switch panel clears
            // activated.
            activated = activationType==1 && isActivatable() && val == 1f;
            activate();
        }
    }

    @Override
    public boolean isCollidingWith(GameObject obj) {
        // No collision is ever reported; the check serves only as the trigger for collision-type
        // panels.
        if (isSceneFinished())
            return false;

        if (!activated) {
            if (isSceneFinished()) return false;

            // Requires the collision type, a Player object accepted by the gameplay player query,
            // and an activatable panel.
            activated = activationType==3 && isActivatable()
                    && obj.typeId == Player.ID
                    && ViewGameplay.playerQuery.matches(obj);

            activate();
        }

        return false;
    }

    /**
     * The scene shares the panel's map info, so it reads the same sceneName, and it sorts one step
     * above the panel.
     */
    public final void createScene() {
        tutorialScene = new TutorialScene(mapInfo);
        tutorialScene.sortKey = sortKey + 1;
    }

    /**
     * Needs tutorialScene, so it throws if called before createScene in init or after
     * disposeFields has nulled the scene.
     */
    public boolean isSceneFinished() {
        return tutorialScene.isFinished();
    }

    public void init() {
        // The skeleton must exist before readConfig, which looks up headingBone in it.
        animation = new SkeletonAnimation(this, BitmapCacher.tutorialPanelSkeleton);

        collision = new CollisionAABB(this);
        collision.setLayer("switch");

        ((CollisionAABB) collision).scaleX = ((CollisionAABB) collision).scaleY = getScaleX();

        readConfig();

        animation.update();

        collision.updateFromSprite();
        onCreated();

        // Created last, so until this point tutorialScene is null and any trigger that calls
        // isSceneFinished would throw.
        createScene();
    }

    public final void readConfig() {
        String tempActivationType = mapInfo.attributes.getOrDefault("activationType", "collision").toLowerCase();
        setActivationType(tempActivationType);

        String maxCount = mapInfo.attributes.getOrDefault("activationMaxCount", "1");
        maxActivationCount = Integer.parseInt(maxCount);

        String scene = mapInfo.attributes.getOrDefault("sceneName", "airStrike");
        sceneName = scene;

        // This runs after sceneName is assigned because the session and lifetime types look up
        // their stored count by sceneName.
        String tempActivationCountType = mapInfo.attributes.getOrDefault("activationCountType", "level").toLowerCase();
        setActivationCountType(tempActivationCountType);

        sceneDisplayName = ViewHelp.getDisplayName(sceneName);
        labelScale = 2;
        // The label width is scaled by labelScale, the same as when it is drawn, so drawNameLabel can
        // center it. For example, a string 40 wide at scale 2 gives 80, offset by 40.
        labelWidth = BitmapCacher.whiteFont.getStringWidth(sceneDisplayName) * labelScale;

        headingBone = animation.skeleton.skeleton.findBone("headingBone");

        String delay = mapInfo.attributes.getOrDefault("delayTime", "0");
        float delayTime = Float.parseFloat(delay);
        // The delay timer gates reactivation: isActivatable is false while it runs, updateMovement
        // starts it once the scene stops and stops it when it expires.
        delayTimer = new Timer(delayTime);
    }

    // 10: level, 20: session, 30: lifetime
    public final void setActivationCountType(String tempActivationCountType) {
        // Unknown strings fall through default into the level type, which counts only in this
        // instance from 0.
        switch (tempActivationCountType) {
            case "session":
                activationCountType = 20;
                activationCount = TutorialPanel.activationCounts.getOrDefault(sceneName, 0);
                break;
            default:
            case "level":
                activationCountType = 10;
                break;
            case "lifetime":
                activationCountType = 30;
                // The lifetime count is parsed from Storage under a key built from sceneName; a
                // stored value that isn't an integer makes parseInt throw.
                activationCount = Integer.parseInt(Storage.getValue("AG2_TutorialActivationCount_" + sceneName, "0"));
                break;
        }
    }

    public final void setActivationType(String tempActivationType) {
        // Unrecognised strings fall through to COLLISION, which is also the value used when the
        // attribute is absent.
        switch (tempActivationType) {
            case "switch":
                activationType = ACTIVATION_TYPE.SWITCH;
                break;
            case "cinematic":
                activationType = ACTIVATION_TYPE.CINEMATIC;
                break;
            case "player":
                activationType = ACTIVATION_TYPE.PLAYER;
                break;
            default:
            case "collision":
                activationType = ACTIVATION_TYPE.COLLISION;
                break;
        }
    }

    @Override
    public boolean isOnScreen(Rect screenRect) {
        // Counts as on screen while active, in addition to the inherited check.
        return activated || super.isOnScreen(screenRect);
    }

    public boolean isActivationLimitReached() {
        // With the default maximum of 1, the first activation raises the count from 0 to 1, and 1
        // >= 1 blocks any further activation.
        return activationCount >= maxActivationCount;
    }

    public final boolean isActivatable() {
        return !delayTimer.isRunning() && !isActivationLimitReached();
    }

    @Override
    public void resetPlaybackState() {
        super.resetPlaybackState();
        // Clears the gameplay view's panel reference that onEnterPlay set.
        ViewGameplay.getInstance().tutorialPanel = null;
    }

    @Override
    public void onEnterPlay() {
        // Registers this panel with the gameplay view when it enters play.
        ViewGameplay.getInstance().tutorialPanel = this;
    }

    @Override
    public void handleIntEvent(int id) {

        // An APPEAR event switches to the IDLE animation with -1 loops; every other int event ends
        // the panel's showing.
        if (id == Constants.TUTORIAL.APPEAR) {
            animation.play(Constants.TUTORIAL.IDLE, false, -1);
        } else {
            // The panel is removed only once its limit is reached, so a panel that allows more
            // activations stays in the map for the next trigger.
            setRemove(isActivationLimitReached());

            activated = false;
            ViewGameplay.setPendingScreen((Screen) null);
        }

    }

    public final void incrementActivationCount() {
        switch (activationCountType) {
            case 20:
                // Pre-increment stores the new value, so a count of 2 becomes 3 in both the field
                // and the map.
                activationCounts.put(sceneName, ++activationCount);
                break;
            case 10:
                activationCount++;
                break;
            default:
                // The lifetime type (30), and any other value, writes the new count to Storage as
                // text.
                Storage.save("AG2_TutorialActivationCount_" + sceneName, "" + (++activationCount));
                break;
        }
    }

    public final void activate() {
        if (activated) {
            // The panel and scene both move to the camera centre, so the prompt appears mid-screen
            // wherever it was placed in the map.
            position.set(CameraController.getCenterX(), CameraController.getCenterY());
            tutorialScene.position.set(position.x,position.y);
            tutorialScene.isPlaying = true;

            animation.play(Constants.TUTORIAL.APPEAR, false, 1);

            ScreenTutorial.panel = this;
            ScreenTutorial.scene = tutorialScene;
            // ScreenTutorial reads the static panel and scene assigned just above, so they must be
            // set before the screen is requested.
            ViewGameplay.setPendingScreen(ViewGameplay.tutorialPanelScreen);

            incrementActivationCount();
        }
    }

    @Override
    public void updateMovement() {
        // while inactive only the delay runs; once the scene stops, the exit animation starts
        if(!activated) {
            // While inactive, only the delay timer advances, scaled by animationSpeed; stopping it
            // on expiry lets isActivatable return true again.
            if (delayTimer.advance(animationSpeed)) {
                delayTimer.stop();
            }
        } else {
            if(tutorialScene != null) {
                // Once the scene has stopped playing, the exit animation plays and the delay timer
                // starts, which blocks reactivation until the timer expires.
                if(!tutorialScene.isPlaying) {
                    animation.play(Constants.TUTORIAL.EXIT, false, 1);
                    delayTimer.start();
                }
            }
            // The root bone takes the panel's scale before the skeleton update, and the collision
            // box then follows the updated sprite.
            animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
            animation.update();
            collision.updateFromSprite();
        }
    }

    @Override
    public void updateLogic() {

    }
    @Override
    public void onUpdate() {

    }

    @Override
    public void handleAnimationEventData(int id, float value, String data) {

    }


    @Override
    public void renderForeground(PolygonSpriteBatch graphics, Point cameraPos) {
        collision.paint(graphics,cameraPos);
    }

    @Override
    public boolean isVisibleIn(Rect screen) {
        // Hidden only from the rect whose id is 1001; every other rect uses the inherited check.
        if(screen.id == 1001) {
            return false;
        } else return super.isVisibleIn(screen);
    }

    @Override
    public void deallocate() {
        disposeFields();
    }

    public void tryActivateOnPlayer() {
        // Player-type trigger, which uses the same overwrite-then-activate step as the other entry
        // points.
        activated = activationType==4 && isActivatable();
        activate();
    }

    /**
     * Skips the activation type check, so any inactive panel that is activatable activates here.
     */
    public void checkAutoActivate() {
        if(isSceneFinished()) return;

        if (!activated && isActivatable()) {
            activated = true;
            activate();
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        if(isSceneFinished())return;
        // The skeleton and name label are drawn only while the panel is active.
        if (!activated) return;

        SpineSkeleton.render(g,animation.skeleton.skeleton,cameraPos);
        drawNameLabel(g, cameraPos);
    }

    public final void drawNameLabel(PolygonSpriteBatch g, Point cameraPos) {
        // The label is centred on headingBone relative to the camera; vertically it is shifted
        // down by half the font's line height.
        float x = headingBone.getWorldX() - cameraPos.x - labelWidth / 2;
        float y = headingBone.getWorldY() - cameraPos.y - BitmapCacher.whiteFont.getLineHeight() / 2;
        BitmapCacher.whiteFont.drawString(sceneDisplayName, g, x, y, 0, 255, 255, 255, labelScale);
    }

    /**
     * These are the raw activationType values; the trigger methods compare against the literals 1
     * to 4, which match them.
     */
    static class ACTIVATION_TYPE {
        static final int SWITCH = 1;
        static final int CINEMATIC = 2;
        static final int COLLISION = 3;
        static final int PLAYER = 4;
    }
}
