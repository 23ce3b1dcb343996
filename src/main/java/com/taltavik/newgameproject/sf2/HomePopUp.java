/*
 * A confirmation dialog, opened from the pause screen, for quitting to the home view or restarting
 * the level; it is drawn from a Spine skeleton. open records the type and replays the enter
 * animation. refresh, when visible, picks the attachment, centers the skeleton and syncs the
 * collision and the ability buttons. render draws the skeleton, the prompt text and the buttons. A
 * tap only starts a press animation; the action itself runs in onAnimationComplete, when that
 * animation finishes.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.sf2.tabbedViews.AbilityButton;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HomePopUp implements AnimationEventListener {

    /**
     * Animation ids are resolved by name once, when the class loads, and compared against the ids
     * reported to onAnimationComplete.
     */
    public static final int ENTER_ANIMATION = PlatformService.getAnimationId("enter");
    public static final int IDLE_ANIMATION = PlatformService.getAnimationId("idle");
    public static final int CONFIRM_PRESSED_ANIMATION = PlatformService.getAnimationId("confirmPressed");
    public static final int CANCEL_PRESSED_ANIMATION = PlatformService.getAnimationId("cancelPressed");

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public boolean visible;
    public ScreenPause pauseScreen;
    public ArrayList<Bone> abilityBones;
    public ArrayList<AbilityButton> abilityButtons;
    public TextBox homeText, restartText;
    public Bone textBone;


    public enum types {
        quit, restart
    }

    public types type = types.quit;

    public HomePopUp(ScreenPause screen) {
        SkeletonResources r = new SkeletonResources("Images\\GUI\\HomePop", 1f);
        skeleton = new SpineSkeleton(this, r);
        collision = new CollisionSpine(skeleton.skeleton);
        // The idle animation starts only when enter completes; onAnimationComplete handles that
        // switch.
        skeleton.setAnimation(ENTER_ANIMATION, 1);
        skeleton.update();
        pauseScreen = screen;

        abilityBones = new ArrayList<>();
        abilityButtons = new ArrayList<>();
        // Bones named "ability1" to "ability12" mark the slots where ability buttons sit.
        for (int i = 0; i < 12; ++i) {
            Bone bone = skeleton.skeleton.findBone("ability" + (i + 1));
            abilityBones.add(bone);
        }
        // The active abilities are read once, here. Later changes appear only in a newly built
        // popup.
        ArrayList<AbilityInfo> abilities = AbilityManager.getActiveAbilities();
        // idx advances together with i, so it acts only as a cap: ability i sits on bone i, and
        // with 15 active abilities only the first 12 get buttons.
        for (int i = 0, idx = 0; i < abilities.size() && idx < 12; ++i, ++idx) {
            AbilityButton abilityButton = new AbilityButton(abilities.get(i), abilityBones.get(i), true);
            abilityButtons.add(abilityButton);
        }
        textBone = skeleton.skeleton.findBone("text");

        homeText = new TextBox(Game.whiteFont, 500, "Return To Home Screen? You will lose these upgrades", 1, 1, 1f, 5);
        restartText = new TextBox(Game.whiteFont, 500, "Restart Level? You will lose these upgrades", 1, 1, 1f, 5);

    }

    public void open(types type) {
        this.type = type;
        visible = true;
        skeleton.update();
        skeleton.setAnimation(ENTER_ANIMATION, 1);
        skeleton.update();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Swaps the "home" slot attachment for the current type and recenters the skeleton.
     */
    public void refresh() {
        if (visible) {
            if (type == types.quit)
                skeleton.skeleton.setAttachment("home", "home");
            else
                skeleton.skeleton.setAttachment("home", "restart");
            // Position is reapplied on every refresh, then the collision is rebuilt from the
            // updated pose, so hit tests and button positions match what is drawn.
            skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
            skeleton.update();
            collision.updateFromSprite();
            for (int i = 0; i < abilityButtons.size(); ++i) {
                abilityButtons.get(i).updatePosition();
            }
        }
    }

    public void close() {
        visible = false;
        // The pause screen is told about the close so it can take input back.
        pauseScreen.onPopUpClosed();
    }

    public void render(PolygonSpriteBatch g) {
        if (visible) {
            SpineSkeleton.drawSkeleton(g, skeleton.skeleton);
            // The prompt text follows the same type as the attachment chosen in refresh, and is
            // drawn at the "text" bone's world position.
            if(type == types.quit)
                homeText.drawWithColor(g, textBone.getWorldX(), textBone.getWorldY(), 1, 255,255,255,255);
            else
                restartText.drawWithColor(g, textBone.getWorldX(), textBone.getWorldY(), 1, 255,255,255,255);
            for (int i = 0; i < abilityButtons.size(); ++i) {
                abilityButtons.get(i).render(g);
            }
        }
    }

    @Override
    public void onAnimationComplete(int animationId) {
        if (animationId == ENTER_ANIMATION) {
            // Idle is set with -1, while one-shot animations such as enter and the presses use 1.
            skeleton.setAnimation(IDLE_ANIMATION, -1);
        }else if(animationId == CONFIRM_PRESSED_ANIMATION){
            // Confirm disposes the bullets and resets the active abilities before leaving; this is
            // the loss of upgrades the prompt warns about.
            CustomBulletManager.getInstance().dispose();
            AbilityManager.resetActiveAbilities();
            if(type == types.quit) {
                Game.enableTabs();
                Game.transitionToView(StackOfViewsEntered.HOME_VIEW);
            }
            else {
                // Lives are restored only when they are at or below zero; otherwise the current
                // count carries into the restarted level.
                if(PlayerProfile.getLives() <= 0)
                    PlayerProfile.restoreLives();
                ViewGameplay.restartLevel(false);
            }
        } else if (animationId == CANCEL_PRESSED_ANIMATION) {
            close();
        }
    }

    public boolean handleTap(float x, float y) {
        // A hit on a box only starts its press animation and reports the tap as consumed. The real
        // action waits for that animation to complete, and any other spot returns false.
        String attachment = collision.getAttachmentNameAt(x, y);
        if (attachment.equals("confirmBox")) {
            Game.playClickSound();
            skeleton.setAnimation(CONFIRM_PRESSED_ANIMATION, 1);
            return true;
        } else if (attachment.equals("cancelBox")) {
            Game.playClickSound();
            skeleton.setAnimation(CANCEL_PRESSED_ANIMATION, 1);
            return true;
        }
        return false;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventData) {

    }

    @Override
    public void onAnimationStateEvent(int trackIndex, int animationId) {

    }

}
