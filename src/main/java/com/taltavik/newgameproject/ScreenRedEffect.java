/*
 * Plays a Spine red-screen overlay as a one-shot sequence: start activates it and plays the enter
 * animation, its completion queues the exit animation, and the exit completion deactivates it.
 * update keeps the skeleton centred and scaled each frame, and render draws it only while active.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenRedEffect implements AnimationEventListener {

    public SpineSkeleton skeleton;

    public int enterAnim;
    public int exitAnim;
    public int loopAnim;

    public boolean isActive;
    public int effectId;

    private boolean exiting;

    public ScreenRedEffect(int effectId){

        BitmapCacher.loadRedScreen();
        // The skeleton reports completions back to this object, which drives the enter/exit chain.
        skeleton = new SpineSkeleton(this, BitmapCacher.redScreenSkeleton);

        this.effectId = effectId;

        enterAnim = PlatformService.hashString("hp_enter");
        loopAnim = PlatformService.hashString("hp_loop");
        exitAnim = PlatformService.hashString("hp_exit");

    }

    public void render(PolygonSpriteBatch g) {
        // Hidden in debug mode and while the camera is tracking, even when active.
        if (isActive && !Debug.debugMode ) {

            if(!CameraController.isTracking())SpineSkeleton.draw(g, skeleton.skeleton);
        }
    }

    public final void playEnterAnimation(){

        exiting = false;
        skeleton.playAnimation(enterAnim, 1);

    }

    public void start() {

        // Effect id 102 also sets camera values when it starts.
        if(effectId == 102)
              CameraController.setGameValue(300, 30.0F, 30);
        isActive = true;

        playEnterAnimation();



    }

    public void stop() {

        // Skips straight to the exit animation; its completion then clears isActive.
        playExitAnimation();

    }

    public void update() {
        if(isActive){

            skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
            skeleton.update();
            // The vertical scale shrinks with the view offset: a viewOffsetX of 40 gives (1280 -
            // 80) / 1280 = 0.9375.
            skeleton.skeleton.getRootBone().setScaleY((1280f - 2f * GameManager.viewOffsetX) / 1280f);
        }
    }

    /**
     * A completed enter animation queues the exit animation; a completed exit animation
     * deactivates the effect. update and render skip inactive effects.
     */
    @Override
    public void onAnimationComplete(int trackNumber) {

        if (exiting) isActive = false;
        else playExitAnimation();

    }


    @Override
    public void onAnimationLoop(int trackNumber, int loopCount) {

    }

    @Override
    public void onAnimationEvent(int trackNumber, float intValue, String stringValue) {

    }


    public final void playExitAnimation() {

        exiting = true;
        skeleton.playAnimation(exitAnim, 1);

    }
}
