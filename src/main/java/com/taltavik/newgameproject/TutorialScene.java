/*
 * Plays the tutorial animation for a TutorialPanel, which creates it, moves it and sets isPlaying.
 * While isPlaying is true it advances and draws its skeleton. A child event with id 12 clears
 * isPlaying, which the panel's updateMovement answers with its exit animation.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TutorialScene extends GameObject {
    /**
     * This static counter gives each scene a distinct name, and resetSceneCount restarts the
     * numbering at TutorialScene0.
     */
    public static int sceneCount;

    public int sceneId;
    public boolean isPlaying;

    public TutorialScene(EntityMapInfo eMapInfo) {
        super(430, eMapInfo);

        name = "TutorialScene" + sceneCount++;

        BitmapCacher.loadTutorialScene();

        loadAnimation();

        onCreated();
    }

    static public void resetSceneCount(){
        sceneCount = 0;
    }

    public static void resetStatics() { }

    @Override
    public void updateLogic() {

    }
    @Override
    public void onUpdate() {

    }

    @Override
    public void updateMovement(){
        if(isPlaying) {
            animation.update();
            collision.updateFromSprite();
        }
    }

    public void loadAnimation() {

        animation = new SkeletonAnimation(this, BitmapCacher.tutorialSceneSkeleton);

        // The root bone takes the first scale value of the map entry.
        animation.skeleton.skeleton.getRootBone().setScale(mapInfo.scale[0]);

        String loops = mapInfo.attributes.getOrDefault("minLoopCount", "3");
        int loopCount = Integer.parseInt(loops);

        String sceneName = mapInfo.attributes.getOrDefault("sceneName", "airStrike");
        sceneId = PlatformService.getAnimationId(sceneName);

        try {
            // Plays the animation named by sceneName with minLoopCount loops (default 3); if that
            // call throws, the airStrike animation plays with the same count.
            animation.play(sceneId, false, loopCount);
        } catch (Exception e) {
            animation.play(PlatformService.getAnimationId("airStrike"), false, loopCount);
        }

        collision = new CollisionAABB(this);
    }

    @Override
    public void handleAnimationEventData(int id, float value, String data) { }

    @Override
    public void handleIntEvent(int id) {

        // Any int event restarts the scene animation with -1 loops and true as its second
        // argument.
        animation.play(sceneId, true, -1);

    }

    @Override
    public void onChildEvent(int eventId, Entity entity) {
        if(eventId == 12) {
            // Relies on ScreenTutorial.panel, which TutorialPanel.activate sets before the scene
            // plays; the scene is removed only when that panel has reached its limit.
            setRemove(ScreenTutorial.panel.isActivationLimitReached());
            isPlaying = false;
        }

    }
    public boolean isFinished(){
        return false;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        if (isFinished()) return;

        if(isPlaying) SpineSkeleton.render(g, animation.skeleton.skeleton,cameraPos);
    }

    @Override
    public void renderForeground(PolygonSpriteBatch g, Point cameraPos) {
        if (Debug.debugMode) {
            collision.paint(g, cameraPos);
        }
    }


    @Override
    public void deallocate() {

    }

    @Override
    public boolean isCollidingWith(GameObject obj) {
        return false;
    }

    public boolean disposingScene = false;

    @Override
    public void disposeFields() {
        // Re-entry guard, cleared afterwards so a later dispose runs again.
        if (disposingScene) return;
        disposingScene = true;

        super.disposeFields();

        disposingScene = false;
    }
}
