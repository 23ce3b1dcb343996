/*
 * Drives one ability slot in a selector: a Spine skeleton placed on a layout bone, a looping
 * animation chosen from the ability's id and unlock state, panel attachments for purchased and
 * selected states, a name label and a hit test. Owners call updatePosition each frame and then
 * render. updatePosition refreshes attachments, moves and scales the skeleton to follow the slot
 * bone, then updates the skeleton and its collision shape. A disabled button skips attachment
 * updates and label drawing; the view-based constructor builds such a blank placeholder with no
 * ability info.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class AbilityButton implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public boolean disabled;
    public Bone position;
    public int lockedAnim;
    public int unlockedAnim;
    public GameView view;
    public AbilityInfo info;
    public Bone notificationBone;
    public Bone infoBone;
    public TextBox infoText;

    /**
     * Animation ids are built as "<id>_locked" and "<id>_unlocked"; for example, an ability with
     * id "dash" that is still locked loops "dash_locked".
     */
    public AbilityButton(AbilityInfo info, Bone position) {
        this.info = info;
        this.position = position;
        BitmapCacher.loadAbilitiesView();
        skeleton = new SpineSkeleton(this, BitmapCacher.abilitiesSelectorSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        boolean isLocked = !info.isUnlocked();
        lockedAnim = PlatformService.getAnimationId(info.id + "_locked");
        unlockedAnim = PlatformService.getAnimationId(info.id + "_unlocked");
        if (isLocked) {
            skeleton.setLooping(lockedAnim, true);
        } else {
            skeleton.setLooping(unlockedAnim, true);
        }
        notificationBone = skeleton.skeleton.findBone("ability_notification");
        infoBone = skeleton.skeleton.findBone("abiltyInfo");
        infoText = new TextBox(Game.abilitiesWhiteFont, 160, info.name + "", 1, 1, 0.67f, 0);


    }

    /**
     * blankId is read here although it is declared at the end of the class, because field
     * initializers run before any constructor body. info and infoText stay null, and disabled is
     * set, which keeps the panel methods and label drawing away from them.
     */
    public AbilityButton(GameView view, Bone position) {
        BitmapCacher.loadAbilitiesView();
        skeleton = new SpineSkeleton(this, BitmapCacher.abilitiesSelectorSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.setLooping(blankId, true);
        this.disabled = true;
        this.position = position;
        this.view = view;
    }

    /**
     * When b is true, both ids name "<id>_unlocked2", so the same animation loops whether or not
     * the ability is unlocked, and the button becomes disabled, so panels and label are neither
     * updated nor drawn.
     */
    public AbilityButton(AbilityInfo abilityInfo, Bone skeletonSlot, boolean b) {

        this.info = abilityInfo;
        this.position = skeletonSlot;
        BitmapCacher.loadAbilitiesView();
        skeleton = new SpineSkeleton(this, BitmapCacher.abilitiesSelectorSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        boolean isLocked = !abilityInfo.isUnlocked();
        if (b) {
            lockedAnim = PlatformService.getAnimationId(abilityInfo.id + "_unlocked2");
            unlockedAnim = PlatformService.getAnimationId(abilityInfo.id + "_unlocked2");
        } else {
            lockedAnim = PlatformService.getAnimationId(abilityInfo.id + "_locked");
            unlockedAnim = PlatformService.getAnimationId(abilityInfo.id + "_unlocked");
        }
        if (isLocked) {
            skeleton.setLooping(lockedAnim, true);
        } else {
            skeleton.setLooping(unlockedAnim, true);
        }
        notificationBone = skeleton.skeleton.findBone("ability_notification");
        infoBone = skeleton.skeleton.findBone("abiltyInfo");
        infoText = new TextBox(Game.abilitiesWhiteFont, 160, abilityInfo.name + "", 1, 1, 0.67f, 0);
        this.disabled = b;
    }

    /**
     * Releases the ability's in-use mark before dropping the reference, then shows the blank
     * animation.
     */
    public void clear() {
        if (info != null) info.clearInUse();
        info = null;
        skeleton.setLooping(blankId, true);
    }

    public boolean isUnlocked() {
        return info.isUnlocked();
    }

    /**
     * Purchased abilities hide activePanel and show the "one" attachment; others hide "one".
     * updatePosition runs updateSelectedPanel after this, so a selected ability then hides "one"
     * again and shows selectedPanel.
     */
    public void updateActivePanel() {
        if (disabled) return;
        if (info.isPurchased()) {
            skeleton.skeleton.setAttachment("activePanel", null);
            skeleton.skeleton.setAttachment("one", "one");
        } else {

            skeleton.skeleton.setAttachment("one", null);
        }
    }

    public void updateSelectedPanel() {
        if (disabled) return;
        if (info.isSelected()) {
            skeleton.skeleton.setAttachment("one", null);
            skeleton.skeleton.setAttachment("activePanel", "selectedPanel");
        } else {
            skeleton.skeleton.setAttachment("activePanel", null);
        }
    }

    public void updatePosition() {
        updateActivePanel();
        updateSelectedPanel();
        if (view == null) {
            skeleton.skeleton.setPosition(position.getWorldX(), position.getWorldY());
        } else {
            // A button owned by a view is shifted on x by that view's getScaledTime value.
            skeleton.skeleton.setPosition(view.getScaledTime() + position.getWorldX(), position.getWorldY());
        }
        skeleton.skeleton.getRootBone().setScale(position.getScaleX(), position.getScaleY());
        if (infoText != null) {
            infoText.setScale(infoBone.getScaleX());
        }
        // The skeleton is updated before the collision shape, so the hit area matches the pose
        // just set.
        skeleton.update();
        collision.updateFromSprite();
    }


    @Override
    public void onAnimationComplete(int animationId) {

    }

    /**
     * Switches to looping "<id>_active" without changing disabled or the panel attachments.
     */
    public void setInfo(AbilityInfo info) {
        this.info = info;
        skeleton.setLooping(PlatformService.getAnimationId(info.id + "_active"), true);
    }

    @Override
    public void onAnimationSignal(int animationId, int value) {

    }

    @Override
    public void onAnimationEvent(int animationId, float time, String data) {

    }

    public boolean isHit(float x, float y) {
        if (collision.getAttachmentNameAt(x, y).equals("boundingbox")) {
            return true;
        }
        return false;
    }

    public void render(PolygonSpriteBatch g) {
        SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
        // The skeleton is drawn even when disabled; only the label is skipped.
        if (disabled) return;
        if (infoText != null) {
            infoText.drawWithColor(g, infoBone.getWorldX(), infoBone.getWorldY(), 1, 255, 255, 255, 255);
        }
    }

    public int blankId = PlatformService.getAnimationId("blank");


}
