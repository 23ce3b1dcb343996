/*
 * Draws one mission marker on the level-select map as a Spine skeleton whose animation shows the
 * mission's state. The constructor loads the level-select assets and plays the state animation
 * chosen from missionType and the level's boss flag. It then builds a CollisionSpine from the
 * skeleton, and each movement update pushes scale and flip onto the skeleton and refreshes that
 * collision. An int event either plays an opening animation or restores the lock animation, then
 * notifies the linked LevelSelectArea, which disposeFields also disposes.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class MissionSpot extends GameObject {

    /**
     * Selects the animation branch: 0 plays an opened clip, 1 a lock icon, and any other value the
     * third branch of updateAnimation; handleIntEvent only distinguishes 1 from everything else.
     */
    public int missionType;

    //0 - unlocked
    //1 - locked
    public static final int bossLockIconId = PlatformService.convertStringToInt("bossLockIcon");
    /**
     * Each animation id is computed once, at class load, from its animation name and is later
     * passed to animation.play.
     */
    public static final int bossOpenedId = PlatformService.convertStringToInt("bossOpened");
    public static final int bossOpened1Id = PlatformService.convertStringToInt("bossOpened1");
    public static final int bossRunningWheelId = PlatformService.convertStringToInt("bossRunningWeel");
    public static final int levelOpenedId = PlatformService.convertStringToInt("levelOpened");
    public static final int popUpId = PlatformService.convertStringToInt("popUp");
    public static final int levelRunningWheelId = PlatformService.convertStringToInt("levelRunningWeel");
    public static final int levelOpened1Id = PlatformService.convertStringToInt("levelOpened1");
    public static final int lockIconId = PlatformService.convertStringToInt("lockIcon");

    /**
     * Filled by cacheRootBone and cleared in disposeFields.
     */
    public Bone rootBone;
    public boolean isReleasing = false;
    public LevelSelectArea levelSelectArea;

    public boolean skeletonFlipped = true;

    public String comingSoonText = "Coming Soon";

    public float scale = 1.0f;
    public Level level;

    /**
     * The order matters: level must be assigned before updateAnimation, which reads
     * level.isBossMission, and the skeleton is advanced three times before the collision shape is
     * taken from it.
     */
    public MissionSpot(int gameObjectID, EntityMapInfo entityMapInfo, int missionType, Level levelInfo) {
        super(gameObjectID, entityMapInfo);
        BitmapCacher.loadLevelSelectView();

        position = new Point(entityMapInfo.position[0], entityMapInfo.position[1]);
        level = levelInfo;
        //Load root skeleton
        this.animation = new SkeletonAnimation(this, BitmapCacher.levelSelectRootSkeleton);
        this.missionType = missionType;
        updateAnimation(missionType);

        cacheRootBone();

        animation.update();
        animation.update();
        animation.update();

        collision = new CollisionSpine(animation.skeleton.skeleton);
    }

    @Override
    public void updateMovement() {
        // Scale is written onto the root bone every frame, so a value set through setSpotScale takes
        // effect on the next movement update.
        animation.skeleton.skeleton.getRootBone().setScale(scale);

        // skeletonFlipped is false only while the pop-up animation plays; updateAnimation sets it back
        // to true.
        animation.setFlipped(skeletonFlipped);

        collision.updateFromSprite();
    }



    @Override
    public boolean isCollidingWith(GameObject obj1) {
        // Always false, so generic object-to-object checks never report a hit for this spot.
        return false;
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onUpdate() {
        
    }

    /**
     * Does nothing when the animation or its skeleton is missing, leaving rootBone unchanged.
     */
    public void cacheRootBone(){
        if(animation != null && animation.skeleton != null)
            rootBone = animation.skeleton.skeleton.getRootBone();
    }

    @Override
    public void handleAnimationEventData(int animId, float time, String trackName) {
    }

    /**
     * Clearing the flag affects rendering from the next updateMovement onward, and it stays
     * cleared until updateAnimation runs again.
     */
    public void showPopUp()
    {
        skeletonFlipped = false;
        animation.play(popUpId, true, 1);
    }

    /**
     * The int payload is ignored. Fixed levels return before the area is notified. Otherwise
     * setLevelSelectArea must have been called first, because the area is always notified at the
     * end.
     */
    @Override
    public void handleIntEvent(int intData) {
        if(level.isFixed){
            return;
        }
        if(missionType != 1) {

            if(this.level.isBossMission){
                animation.play(bossOpenedId, false, -1);
            }else {
                animation.play(levelRunningWheelId, false, -1);
            }
        }
        else
            updateAnimation(missionType);
        levelSelectArea.onMissionSpotEvent();
    }

    public void setLevelSelectArea(LevelSelectArea levelSelectArea)
    {
        this.levelSelectArea = levelSelectArea;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPosition) {
        SpineSkeleton.draw(g, animation.skeleton.skeleton, cameraPosition);
    }

    @Override
    public void onStateChanged(int newState) {
        // Every state change re-plays the animation for the stored missionType, which also resets
        // skeletonFlipped to true.
        super.onStateChanged(newState);
        updateAnimation(missionType);
    }

    public void setSpotScale(float scale){
        this.scale = scale;
    }

    /**
     * Works from the argument rather than the field and does not store it. For example, 2 on a
     * non-boss level plays levelOpenedId, and 0 on a boss level plays bossOpenedId.
     */
    public void updateAnimation(int missionType){
        skeletonFlipped = true;
        if(missionType == 0){
            if(this.level.isBossMission){
                animation.play(bossOpenedId, false, -1);
            }else {
                animation.play(levelOpened1Id, false, -1);
            }
        }else if(missionType == 1){
            if(this.level.isBossMission){
                animation.play(bossLockIconId, false, -1);
            }else {
                animation.play(lockIconId, false, -1);
            }
        }else{
            if(this.level.isBossMission){
                animation.play(bossRunningWheelId, false, -1);
            }else {
                animation.play(levelOpenedId, false, -1);
            }
        }
    }

    @Override
    public void disposeFields(){
        // The flag stops recursion when the area's disposeFields reaches back into this spot; it is
        // cleared at the end so disposal can run again later.
        if(isReleasing)
            return;
        isReleasing = true;
        rootBone = null;
        level = null;
        if(levelSelectArea != null)
            levelSelectArea.disposeFields();
        levelSelectArea = null;
        super.disposeFields();
        isReleasing = false;
    }


    @Override
    public void deallocate() {
        
    }
}
