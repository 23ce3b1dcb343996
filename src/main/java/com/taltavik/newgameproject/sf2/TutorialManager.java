/*
 * Drives one finger-pointer Spine skeleton that points at a caller-chosen bone, and stores whether
 * two tutorials have been completed. The constructor loads the finger assets, builds the skeleton
 * on a looping blank animation, and reads both flags from Storage, where they are kept as the
 * strings "true" or "false". Callers aim the finger with setTutorialTarget, call update each frame
 * before render, and call a mark method to hide the finger and save its flag. The skeleton and
 * target are static, so a new instance built after reset replaces the skeleton that every instance
 * shares.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class TutorialManager implements AnimationEventListener {
    public boolean challengeTutShown = false;
    public boolean purchaseTutShown = false;

    /**
     * Static and reassigned by every constructor call, so render and update always use the
     * skeleton that was built last.
     */
    public static SpineSkeleton skeleton;
    public static Bone tutorialTarget;
    public static final int blankId = PlatformService.stringToId("blank");
    public static final int tutorialUpId = PlatformService.stringToId("tutorial_up");
    public static final int tutorialDownId = PlatformService.stringToId("tutorial_down");
    public static final int tutorialDown2Id = PlatformService.stringToId("tutorial_down_2");


    public TutorialManager() {
        BitmapCacher.loadTutorialFinger();
        skeleton = new SpineSkeleton(this, BitmapCacher.tutorialFingerSkeleton);
        skeleton.setLooping(blankId, true);
        // Any stored value other than "true" (ignoring case) parses as false, so a missing key
        // reads as not shown.
        challengeTutShown = Boolean.parseBoolean(Storage.getString("challengeTutShown", "false"));
        purchaseTutShown = Boolean.parseBoolean(Storage.getString("purchaseTutShown", "false"));
    }

    public static TutorialManager instance = null;
    public static TutorialManager getInstance() {
        if (instance == null) {
            instance = new TutorialManager();
        }
        return instance;
    }
    public static boolean isInstanceNull() { return instance == null;}

    public void render(PolygonSpriteBatch g) {
        SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
    }

    public boolean hasTutorialTarget() {
        return tutorialTarget != null;
    }

    public boolean isChallengeTutShown() {
        return challengeTutShown;
    }

    public boolean isPurchaseTutShown() {
        return purchaseTutShown;
    }

    public void markChallengeTutShown() {
        challengeTutShown = true;
        Storage.putString("challengeTutShown", "true");
        setTutorialTarget(null, blankId);
    }

    public void markPurchaseTutShown() {
        purchaseTutShown = true;
        Storage.putString("purchaseTutShown", "true");
        setTutorialTarget(null, blankId);
        // "TutorialShown" is a separate key from the two flags, so the event is sent only the
        // first time it is still "false". If logging throws, the stack trace is printed and the
        // key is still set to "true".
        if (Storage.getString("TutorialShown", "false").equals("false")) {
            try {
                DictionaryKeyValue eventParam = new DictionaryKeyValue();
                AnalyticsManager.logEvent("TutorialComplete", eventParam, false);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Storage.putString("TutorialShown", "true");
        }
    }

    // Keeps the tutorial skeleton on the target bone, then advances its animation
    public void update() {
        if (tutorialTarget != null) skeleton.skeleton.setPosition(tutorialTarget.getWorldX(), tutorialTarget.getWorldY());

        skeleton.update();
    }

    /**
     * With a null target, tutAnim is ignored and the blank animation plays. update then stops
     * moving the skeleton, so it stays where it last was.
     */
    public void setTutorialTarget(Bone target, int tutAnim) {
        tutorialTarget = target;
        if (tutorialTarget != null) skeleton.setAnimation(tutAnim, -1);
        else skeleton.setAnimation(blankId, -1);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {

    }

    @Override
    public void onAnimationLoop(int trackIndex, int loopCount) {

    }
    @Override
    public void onAnimationEvent(int trackIndex, float totalTime, String event) {

    }

    // Drops the singleton so the next getInstance() builds a new one
    public static void reset() {
        instance = null;
    }
}
