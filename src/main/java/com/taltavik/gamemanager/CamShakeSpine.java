/*
 * Drives a camera shake from a Spine skeleton. The constructor loads the cameraShake skeleton,
 * centres it on the screen, and maps hashed event strings to shake sizes. While the static shaking
 * flag is set, applyShake advances the skeleton and copies the changes in the camera bone's
 * rotation, scale and position onto the camera. onAnimationEvent counts events and clears shaking
 * once frameCounter reaches totalFrames.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CamShakeSpine implements AnimationEventListener {
    /**
     * Static, so one flag covers every instance; Camera2D.setZoom reads it to decide whether a new
     * zoom goes through setStrength.
     */
    public static boolean shaking=false;
    public float shakeStrength;
    public SpineSkeleton skeleton;
    public Bone cameraBone;
    public int frameCounter;
    public float lastOffsetX=0;
    public int totalFrames;
    public float lastBoneX;
    public float lastBoneY;
    /**
     * Keyed by PlatformService.hashString of each listed string, with values 1 to 3 from
     * parseSize.
     */
    public DictionaryKeyValue<Integer, Integer> shakeSizes;



    public CamShakeSpine() {
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/cameraShake", 1f));
        cameraBone = skeleton.skeleton.findBone("cameraBone");
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.skeleton.update(1f);
        shakeSizes = new DictionaryKeyValue<Integer, Integer>();
        loadShakeSizes(shakeSizes);
    }

    public final void loadShakeSizes(DictionaryKeyValue<Integer, Integer> shakeSizes) {

        // Each event whose name parses to a size carries a comma-separated string, and every entry
        // in it is hashed and mapped to that size, so an event named medium with the string a,b
        // maps both hashes to 2.
        for (EventData event  : skeleton.skeleton.getData().getEvents()) {

            int size = parseSize(event.getName());

            if(size==-1) {
                continue;
            }

            String[] events = Utility.splitByRegex(event.getString(), ",");
            for (int i = 0; i < events.length; i++) {
                shakeSizes.put(PlatformService.hashString(events[i]), size);
            }
        }
    }

    /**
     * Unknown names give -1, which loadShakeSizes skips.
     */
    public final int parseSize(String s) {
        switch (s) {
            case "big":
                return 3;
            case "medium":
                return 2;
            case "small":
                return 1;

        }
        return -1;
    }

    public void applyShake(OrthographicCamera cam) {
        if (!shaking)
            return;
        skeleton.update();
        // Rotates by the change since the last call, not to an absolute angle: a bone value of 5
        // followed by 8 turns the camera by -3.
        float boneOffset = cameraBone.getWorldRotationX();
        cam.rotate(lastOffsetX - boneOffset);
        lastOffsetX = boneOffset;

        // The scale is the strength multiplied by the bone scale. With strength 1.35 and bone
        // scale 1, setWorldScale sets the camera field zoom to 1/1.35.
        GameManager.camera.setWorldScale(shakeStrength * cameraBone.getWorldScaleX());

        float currentX = cameraBone.getWorldX();
        float currentY = cameraBone.getWorldY();
        // Differences are last minus current, so the camera moves with the opposite sign to the
        // bone.
        float diffX = lastBoneX - currentX;
        float diffY = lastBoneY - currentY;

        // large jumps are skipped, small ones move the camera
        if(!(Math.abs(diffX) > 20 || Math.abs(diffY) > 20))
            cam.translate(diffX, diffY);

        // Stored even when the move was skipped, so a large jump becomes the new baseline instead
        // of being applied later.
        lastBoneX = currentX;
        lastBoneY = currentY;
    }

    public void onSpineEvent(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g)
    {
    }


    @Override
    public void onAnimationEvent(int indexTrack) {
        // Each event adds one, and reaching totalFrames clears the static flag; before that, the
        // remaining count goes to debugValue and looping is turned off on that track.
        frameCounter++;
        if(frameCounter>=totalFrames){
            shaking=false;
            return;
        }
        ViewGameplay.debugValue = totalFrames-frameCounter;
        skeleton.setLooping(indexTrack, false);

    }

    public void setStrength(float amount) {
        shakeStrength = amount;
    }

    @Override
    public void onEventData(int loop, float time, String eventName) {

    }

    @Override
    public void onEventInt(int track, int loops) {
    }

}
