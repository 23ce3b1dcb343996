/*
 * Represents one purchasable player skin whose Spine skeleton plays the enter animation once, then
 * switches to idle and follows a layout bone through updatePosition. Unlock state is persisted in
 * Storage under "<skinId>_unlocked" and read back at construction, so an unlock survives restarts;
 * skins costing 0 unlock on creation. Selection compares the display name, not skinId, with the
 * profile's selected skin name.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class PlayerSkin implements AnimationEventListener {
    public final String name;
    public String skinId;
    public int cost;
    public boolean unlocked;
    public String skeletonPath;
    public Bone position;
    public SpineSkeleton skeleton;
    public static final int enterAnim = PlatformService.getAnimationId("skinEnter");
    public static final int idleAnim = PlatformService.getAnimationId("skinIdle");

    public PlayerSkin(String tailName, String skinId, int cost, String skeletonPath, Bone skeletonSlot) {
        this.name = tailName;
        this.skinId = skinId;
        this.cost = cost;
        this.skeletonPath = skeletonPath;
        this.position = skeletonSlot;
        this.skeleton = new SpineSkeleton(this, new SkeletonResources(skeletonPath, 0.5f));
        this.skeleton.setAnimation(enterAnim, 1);
        String skinUnlocked = Storage.getString(skinId + "_unlocked", "false");
        // Only the stored text "true", in any case, unlocks; the "false" default and any other
        // value leave the skin locked.
        this.unlocked = Boolean.parseBoolean(skinUnlocked);
        if (cost == 0) {
            unlock();
        }
    }

    public void render(PolygonSpriteBatch graphics) {
        SpineSkeleton.drawSkeleton(graphics, this.skeleton.skeleton);
    }

    public int getCost() {
        return cost;
    }

    public String getName() {
        return name;
    }

    public String getSkinId() {
        return skinId;
    }

    public boolean isSelected() {
        return PlayerProfile.getSelectedSkinName().equals(getName());
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void playEnterAnimation() {
        this.skeleton.setAnimation(enterAnim, 1);
    }

    public void unlock() {
        // Free skins are stored as unlocked without recording a purchase; paid ones record a
        // purchase on every call, even when already unlocked.
        if (cost > 0) ScoreManager.trackPurchase("PlayerProfile", skinId, cost, LevelInfo.getMaxLevelIndex() + "", true);
        unlocked = true;
        Storage.putString(skinId + "_unlocked", "true");
    }

    public void updatePosition() {
        skeleton.skeleton.setPosition(position.getWorldX(), position.getWorldY());
        skeleton.skeleton.getRootBone().setScale(position.getScaleX(), position.getScaleY());
        skeleton.update();
    }


    @Override
    public void onAnimationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void onAnimationSignal(int i, int i2) {

    }

    @Override
    public void onAnimationComplete(int i) {
        // Fires when the enter animation, played with count 1, completes, and switches to idleAnim
        // with count -1.
        this.skeleton.setAnimation(idleAnim, -1);
    }

    public boolean canBuy() {
        int currentChips = PlayerWallet.getBalance(1);
        // For example, cost 500 with a balance of 300 gives false, and an unlocked skin is never
        // buyable even when affordable.
        return currentChips >= getCost() && !unlocked;
    }
}
