/*
 * Runs a Spine skeleton for an air-strike radar HUD element and moves it between looping
 * animations: it starts on a looping blank animation, and when a one-shot animation ends it loops
 * idle after enter and blank after exit. The object passes itself to the skeleton as the animation
 * listener, and that is how the end callbacks reach it. The constructor centres the skeleton on
 * the screen and builds a 100 by 150 bounds rectangle at the world position of the "topLeft" bone.
 */
package com.taltavik.newgameproject.hud;

import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class AirStrikeRadar implements AnimationEventListener {

    //Animation

    public static final int enterAnimId = PlatformService.stringToId("enter");
    public static final int exitAnimId = PlatformService.stringToId("exit");
    public static final int idleAnimId = PlatformService.stringToId("idle");
    public static final int blankAnimId = PlatformService.stringToId("blank");

    public SpineSkeleton skeleton;
    public Rect bounds;
    public Bone topLeftBone;
    public ArrayList<GameObject> gameObjects;


    public void deallocate() {

    }

    public AirStrikeRadar() {
        SkeletonResources resources = new SkeletonResources("Images\\GUI\\GamePlayView\\HUD\\airstrikeRadar", 0.5f);
        skeleton = new SpineSkeleton(this, resources);
        skeleton.setLooping(blankAnimId, true);
        // Skeleton is placed at the screen's centre.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        topLeftBone = skeleton.skeleton.findBone("topLeft");
        bounds = new Rect(topLeftBone.getWorldX(), topLeftBone.getWorldY(), 100, 150);
        gameObjects = new ArrayList<>();
    }

    /*LISTENERS*/

    @Override
    public void onAnimationStart(int trackIndex, int animationId) {

    }

    @Override
    public void onAnimationEnd(int animationId) {
        // A new loop starts only when enter or exit ends. When any other animation ends, the
        // skeleton is left as it is.
        if (animationId == exitAnimId) {
            skeleton.setLooping(blankAnimId, true);
        } else if (animationId == enterAnimId) {
            skeleton.setLooping(idleAnimId, true);
        }
    }

    @Override
    public void onAnimationEvent(int animationId, float frame, String name) {

    }

}
